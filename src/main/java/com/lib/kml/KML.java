/*
 * Builds KML track files from text pieces and checks or repairs a written track file. A file is
 * started with get_gps_start_section, then each track segment gets open_section, one
 * get_coords_section line per point, and close_section, and the file ends with get_close_file.
 * CheckFileCorrectness reads the file back, scans each coordinates block, and rewrites or appends
 * to the file when a block was left unclosed. It returns false when no block holds any coordinate
 * text. The closing strings must nest inside the opening strings for the repaired file to stay
 * well formed.
 */
package com.lib.kml;

import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KML {


    /**
     * Returns false for an unreadable or empty file, and for a file whose coordinates blocks are
     * all empty, including a file with no blocks at all. As a side effect it may write a repaired
     * copy over the file, or append closing tags to it. A read failure is logged to Logcat only,
     * and the content stays empty.
     */
    public static boolean CheckFileCorrectness(File f) {
        boolean result = true;
        String filecontent = "";
        try {
            filecontent = TrackTools.read_file_as_string(f.getPath());
        } catch (IOException e1) {
            Logger.e("CheckFileCorrectness", "", e1, false);
        }
        if (filecontent.length()<=0) {
            result = false;
        }
        if (result) {
            int nextindex = 0;
            int blockscount = 0;
            int emptyblocks = 0;
            boolean iscorrectblock = true;
            int index;
            // At the start of each pass iscorrectblock is true, because the repair branch resets
            // it. nextindex always moves past the tag just found, so the loop ends.
            while ((index = filecontent.indexOf("<coordinates>", nextindex))!=-1) {
                blockscount++;
                nextindex = index + 12; //<coordinates> = 13 char in length
                int backindex = filecontent.indexOf("</coordinates>", nextindex);
                int newblockindex = filecontent.indexOf("<coordinates>", nextindex);
                // A block is well closed only when its closing tag comes before the next opening
                // tag. With no later opening tag the flag stays true, and the close may be
                // missing.
                if (newblockindex!=-1) {
                    if ((backindex<newblockindex) && (backindex!=-1)) {
                        iscorrectblock = true;
                    } else {
                        iscorrectblock = false;
                    }
                }
                if ((backindex!=-1) && (iscorrectblock)) {
                    // nextindex points at the tag's own '>', so text starts at nextindex+1. For a
                    // tag at 100, text starts at 101+12 = 113, and a close at 113 means an empty
                    // block.
                    if (nextindex+1!=backindex) {
                        String str = filecontent.substring(nextindex+1, backindex);
                        // Text of only spaces, CR or LF counts as empty. A tab counts as content.
                        if ("".equals(str) || (!CheckonSpace(str))) {
                            emptyblocks++;
                        }
                    } else {
                        emptyblocks++;
                    }
                } else {
                    // The next block opened before this one closed. close_section is inserted just
                    // before the next Placemark tag, the whole file is rewritten, and the scan
                    // carries on over the repaired text. The inserted text holds no opening tag,
                    // so it is never counted as a block.
                    if (!iscorrectblock) {
                        int newindex = filecontent.indexOf("<Placemark>", nextindex);
                        String str = filecontent.substring(nextindex+1, newindex);
                        int coordlength;
                        if (str.length()==0) {
                            coordlength = 1;
                        } else {
                            coordlength = str.length()+1;
                        }
                        // coordlength counts the '>' of the tag and str, so firstpart ends where
                        // str ends and endpart starts there too; nothing is lost or repeated. The
                        // tags spliced in are the ones close_section gives for open_section.
                        String firstpart = filecontent.substring(0, nextindex+coordlength);
                        String endpart = filecontent.substring(str.length() + nextindex + 1, filecontent.length());
                        String body = firstpart + close_section() + endpart;
                        try {
                            FileOutputStream newstream = new FileOutputStream(f, false);
                            newstream.write(body.getBytes());
                        } catch (IOException e) {
                        }
                        // The repair is done, so the next block starts from a clean flag.
                        iscorrectblock = true;
                        filecontent = body;
                        if ("".equals(str) || (!CheckonSpace(str))) {
                            emptyblocks++;
                        }

                    } else {
                        // This is the last block and it has no closing tag. Its text runs to the
                        // first closing Folder tag, or to the end of the file when there is none.
                        int endindex = filecontent.indexOf("</Folder>", nextindex);
                        String str;
                        if (endindex==-1) {
                            str = filecontent.substring(nextindex+1, filecontent.length());
                        } else {
                            str = filecontent.substring(nextindex+1, endindex);
                        }
                        // Only a block that holds coordinates is closed. A blank one is just
                        // counted as empty, and the file is left as it is.
                        if ((!"".equals(str)) && (CheckonSpace(str))) {
                            String body;
                            if (endindex==-1) {
                                // With no Folder close, the section and the whole document are
                                // closed by appending to the file. filecontent is not updated, but
                                // no further opening tag exists, so the loop ends.
                                body = close_section() + get_close_file();
                                try {
                                    FileOutputStream newstream = new FileOutputStream(f, true);
                                    newstream.write(body.getBytes());
                                } catch (IOException e) {
                                }
                            } else {
                                int coordlength;
                                if (str.length()==0) {
                                    coordlength = 1;
                                } else {
                                    coordlength = str.length()+1;
                                }
                                String firstpart = filecontent.substring(0, nextindex+coordlength);
                                String endpart = filecontent.substring(str.length() + nextindex + 1, filecontent.length());
                                // The section close goes right before the closing Folder tag.
                                body = firstpart + close_section() + endpart;
                                try {
                                    FileOutputStream newstream = new FileOutputStream(f, false);
                                    newstream.write(body.getBytes());
                                } catch (IOException e) {
                                }
                            }

                        } else {
                            emptyblocks++;
                        }
                    }

                }

            }
            // With zero blocks both counters are 0, so a file without coordinates also fails.
            if (blockscount==emptyblocks) {
                result=false;
            }
        }


        return result;
    }


    /**
     * Returns true as soon as one character is not a space, CR or LF. An empty string returns
     * false.
     */
    public static boolean CheckonSpace(String str) {
        boolean result=false;
        for (int i=0;i<str.length();i++) {
            if ((str.charAt(i)!=' ') && (str.charAt(i)!='\n') && (str.charAt(i)!='\r')) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Opens two nested Folder elements, and get_close_file closes both of them along with kml.
     */
    public static String get_gps_start_section(){
        return  
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"+
                "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\r\n"+
                "<Folder>\r\n"+
                "<name>LGT</name>\r\n"+    
                "<Folder>\r\n"+
                "<name>Tracks</name>\r\n"+
                "<description>trail-log.example</description>\r\n";
    }

    public static String get_close_file() {
                return "</Folder>\r\n"+
                       "</Folder>\r\n"+
                       "</kml>\r\n";
    }

    /**
     * Closes, from inside out, what open_section left open. Style is already closed within
     * open_section.
     */
    public static  String close_section() {


       return "</coordinates>\r\n"+
              "</LineString>\r\n"+
              "</MultiGeometry>\r\n"+
              "</Placemark>\r\n";
    }


    public static String open_section(){

               return "<Placemark>\r\n"+
               "<name>Tracklogs</name>\r\n"+
               "<Style>\r\n"+
                      "<LineStyle>\r\n"+
                         "<color>FF0000FF</color>\r\n"+
                         "<width>2</width>\r\n"+
                      "</LineStyle>\r\n"+
               "</Style>\r\n"+
               "<MultiGeometry>\r\n"+
                  "<LineString>\r\n"+
                     "<coordinates>\r\n" ; 

    }
    /**
     * KML orders a coordinate tuple as longitude, latitude, altitude, so lon comes first even
     * though lat is the first parameter.
     */
    public static String  get_coords_section(String lat,String lon,String altitude){


        return lon +"," +lat+","+altitude+"\r\n";

    }

}
