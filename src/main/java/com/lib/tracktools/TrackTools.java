/*
 * Keeps one active GPS track file in GPX, KML, extended KML or PLT form, driven by static state
 * that the setters fill in. A caller sets path, name, prefix, format and change type, then calls
 * start_file_write once to close the newest existing track and reopen or create the current one.
 * Each fix is turned into text with make_coord_string and appended with write_in_file, and
 * stop_file_write finally appends closing tags or, for PLT, rewrites the point count. get_file
 * rebuilds the target path from that state on every call, so changing a setter mid-recording
 * redirects later writes.
 */
package com.lib.tracktools;

import android.location.Location;
import android.os.Environment;

import com.lib.customtools.CustomTools;
import com.lib.gpx.GPX;
import com.lib.kml.ExtKML;
import com.lib.kml.KML;
import com.lib.logger.Logger;
import com.lib.plt.PLT;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;

public final class TrackTools {
	
	/**
	 * Format codes for file_extention; EXT_KML and EXT_EXKML both give a .kml name and are told
	 * apart later by file content.
	 */
	public final static int EXT_GPX = 0;
	public final static int EXT_KML = 1;
	public final static int EXT_EXKML = 2;
	public final static int EXT_PLT = 3;
	
	private static String file_name;
	private static String file_path;
	private static String file_prefix;
	private static int file_extention;
	/**
	 * Naming mode: 1 prefixes the date, 2 the date and file_prefix, 3 nothing; start_file_write
	 * reopens a current file only for these three values.
	 */
	private static int file_change_type;
	/**
	 * Code written into each PLT point; make_coord_string resets a value of 1 to 0 after using it
	 * once.
	 */
	private static int plt_code;
	
	private static final String Tag = "Track_Tools";
	
	private TrackTools()
	{
		
	}
	
	public static void setFileName(String name)
	{
		file_name = name;
	}

	public static void setFilePath(String path)
	{
		file_path = path;
	}

	public static void setFileExtention(int extention_code)
	{
		file_extention = extention_code;
	}
	
	public static void setFileChangeType(int type)
	{
		file_change_type = type;
	}
	
	public static void setFilePrefix(String prefix)
	{
		file_prefix = prefix;
	}

	public static void setPltCode(int code)
	{
		plt_code = code;
	}
	
	public static void start_file_write()
    {
    	// An empty path is replaced by the external storage root and kept in file_path, so
    	// get_file and create_new_file use the same directory.
    	if((file_path == null) || (file_path.equals("")))
    	{
			// Get sdcard root directory
			File sdcard_dir = Environment.getExternalStorageDirectory();																	  
			
			// Use its path as the track directory
			file_path = sdcard_dir.getAbsolutePath();
			
			
    	}

    	//Check access on sdcard
    	if(CustomTools.is_write_access(file_path))
    	{
			//Get dir
			File track_dir = new File(file_path);
			// A failed mkdirs is only logged; listFiles on a missing directory then returns null
			// and the branch below logs instead of writing.
			if(!track_dir.exists())
			{
				if(track_dir.mkdirs())
				{
					Logger.i(Tag, "directory was created", true);
				} else
				{
					Logger.i(Tag, "directory not created", true);
				}
			}
			
			//Check files
			File[] files = track_dir.listFiles(new FileFilterImpl(new String[]{"kml", "gpx", "plt"}));
			// With no track files a new one is created with its header. Otherwise the newest file
			// is closed first; for types 1 and 2 the current file then has its closing tags cut,
			// or is created if missing, while type 3 cuts tags without an existence check, so a
			// missing file is only logged and left for write_in_file to create. When newest and
			// current are the same file, tags are added and then removed again. PLT files have
			// nothing cut, and later points follow the existing lines.
			if(files != null)
			{
				//If not files
				if(files.length<=0)
				{
					//Get file name
					File gps_file = get_file();

					//Create new file
					create_new_file(gps_file, false);
				} else
				{
					//Get last file from array
					File current_track = get_last_modified(files);
		
					//Close last file
					check_last_file(current_track);


					//Depend on type
					if(file_change_type == 1)
					{
						//Get file by date = now
						File gps_file = get_file();
						// Daily mode: today's file is reopened when it exists, even if another
						// file was written more recently.
						if(gps_file.exists()) 
						{
							//Close
							if(file_extention == EXT_GPX)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</trk>");
				        	} else if(file_extention == EXT_KML)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</Folder>\r\n");
				        	} else if(file_extention == EXT_EXKML)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</gx:Track>\n");
				        	}
						} else
						{
							//Create new
							create_new_file(gps_file, false);
						}
					} else if(file_change_type == 2)
					{
						//Get the track file. If not create him
						File gps_file = get_file();
						// Same as type 1 except that get_file puts file_prefix in the name, so
						// each prefix gets its own file per date.
						if(gps_file.exists())
						{
							//Close
							if(file_extention == EXT_GPX)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</trk>");
				        	} else if(file_extention == EXT_KML)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</Folder>\r\n");
				        	} else if(file_extention == EXT_EXKML)
				        	{
								/**Remove old end section**/
								remove_end_section(gps_file, "</gx:Track>\n");
				        	}
						} else
						{
							//Create
							create_new_file(gps_file, false);
						}
						
					} else if(file_change_type == 3)
					{
						//Close
						if(file_extention == EXT_GPX)
			        	{
							/**Remove old end section**/
							remove_end_section(get_file(), "</trk>");
			        	} else if(file_extention == EXT_KML)
			        	{
							/**Remove old end section**/
							remove_end_section(get_file(), "</Folder>\r\n");
			        	} else if(file_extention == EXT_EXKML)
			        	{
							/**Remove old end section**/
							remove_end_section(get_file(), "</gx:Track>\n");
			        	}
					}
				}
			} else
				Logger.i(Tag, "files list null", true);
		} else
			Logger.i(Tag, "Write error.", true);
    	
    
    }
    
    public static void stop_file_write()
    {
    	// GPX and KML get their closing sections appended through write_in_file, extended KML only
    	// its file close, and PLT has its header count rewritten instead.
    	File current_file = get_file();
    	if(current_file.length()>=0)
    	{
        	if(file_extention == EXT_GPX)
        	{
        		write_in_file(GPX.get_end_section());
        		write_in_file(GPX.get_close_file());
        	} else if(file_extention == EXT_KML)
        	{
        		write_in_file(KML.close_section());
        		write_in_file(KML.get_close_file());
        	} else if(file_extention == EXT_EXKML)
        	{
        		write_in_file(ExtKML.get_close_file());
        	} else if(file_extention == EXT_PLT)
        	{
        		PLT.reculc_points_count(current_file);
        	}
    	}
    	
    	
    	
    }
    
    /**
     * Appends text to the file get_file names now and returns 1 on success or 0 on failure.
     * Because the path is rebuilt on each call, a new date in modes 1 and 2 yields a new file;
     * create_new_file then closes the newest existing track and writes the new file's header
     * before this text is appended.
     */
    public static int write_in_file(String track_part)
    {
    	int result = 0;
    	
		File track_file = get_file();
		try
		{
			//Create new track file if not exists
			if(!track_file.exists())
			{
				// create_new_file writes the header by calling back into this method; the file
				// exists by then, so the recursion stops after one level.
				create_new_file(track_file, true);
			}
			
			if(track_file.exists()) 
			{
				//Open
				BufferedWriter track_writer = new BufferedWriter(new FileWriter(track_file, true));
				// The writer is opened in append mode and closed on every call, so no handle stays
				// open between points.
				try {
					//Append
					track_writer.append(track_part);
				} finally {
					//Close
					track_writer.close();
				}
				

				result = 1;
				
				
			} else
				Logger.i(Tag, "file not exists", true);
			
		} catch (IOException e) {
			Logger.e(Tag, "", e, false);
			Logger.i(Tag, "IOException. Write error.", true);
		} catch (NullPointerException npe)
		{
			Logger.e(Tag, "", npe, false);
			Logger.i(Tag, "NullPointerException. Write error.", true);
		}    
    	return result;
    }
    
	// file_path - путь к файлу, который хотим заменить
	public static boolean replace_file(String new_content, String file_path)
	{
		// Deletes the file and writes new_content to a fresh one at the same path; returns true
		// only if the write finished without an IOException.
		boolean result = false;
    	
		File track_file = new File(file_path);
		try
		{
			//Delete old file
			if(track_file.exists())
			{
				track_file.delete();
				track_file = new File(file_path);
			}
			
			//Open
			BufferedWriter track_writer = new BufferedWriter(new FileWriter(track_file, true));
			try {
				//Append
				track_writer.append(new_content);
			} finally {
				//Close
				track_writer.close();
			}
			
			result = true;
			
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
		}    
    	return result;
	}
	
	public static String read_file_as_string(String filePath) throws java.io.IOException
	{
		// The buffer is sized from File.length, which is 0 for a missing file; FileInputStream
		// then throws and the caller gets the IOException.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		BufferedInputStream f = null;
		try 
		{
			f = new BufferedInputStream(new FileInputStream(filePath));
			f.read(buffer);
		} finally {
			if(f != null) try { f.close(); } catch (IOException ignored) { }
		}
		// Bytes are decoded with the platform default charset.
		return new String(buffer);
	}
	
	private static void create_new_file(File file, boolean check_last)
	{
    	// With check_last the newest existing track is closed before the new file is made, which
    	// write_in_file relies on when the date changes.
    	if(check_last)
    	{
    		//Get dir
    		File track_dir = new File(file_path);
    		
    		//Check files
    		File[] files = track_dir.listFiles(new FileFilterImpl(new String[]{"kml", "gpx", "plt"}));
    		if((files != null) && (files.length > 0))
    		{
           		//Get last file
    			File current_track = get_last_modified(files);

    			try
    			{
    				//Close section on last file
    				check_last_file(current_track);
    			} catch(NullPointerException ne){Logger.e(Tag, "", ne, true);}
    		}
    	}
    	
		boolean file_created = false;
		// An existing file is left as it is with no header written; KML gets both its header and
		// an opening section.
		if (!file.exists()) {
			try {
				file_created = file.createNewFile();
			} catch (IOException e) {
				Logger.e(Tag, "", e, true);
			}
			
			if(file_created)
			{
				Logger.i(Tag, "New track file was created. Path - "+file.getPath(), true);

				//Open section on new file
		    	if(file_extention == EXT_GPX)
				{
		    		write_in_file(GPX.get_gps_start_section());
				} else if(file_extention == EXT_KML)
				{
					write_in_file(KML.get_gps_start_section());
					write_in_file(KML.open_section()); 
				} else if(file_extention == EXT_EXKML)
				{
					write_in_file(ExtKML.get_gps_start_section()); 
				} else if(file_extention == EXT_PLT)
				{
					write_in_file(PLT.get_gps_start_section());
				}

			} else
				Logger.i(Tag, "New track file was not created. Path - "+file.getPath(), true);
		}
	}

	/**
	 * Builds the path from the static state: type 2 with prefix car, name trip and GPX gives
	 * file_path/DATE_car_trip.gpx, DATE being what get_current_date returns. An empty name becomes
	 * default and is stored; an empty path falls back to the external storage root without being
	 * stored.
	 */
	private static File get_file()
	{
		String date = "";
		if(file_change_type == 1)
		{
			date = CustomTools.get_current_date("", 0)+"_";
		} else if(file_change_type == 2)
		{
			date = CustomTools.get_current_date("", 0)+"_"+file_prefix+"_";
		} else if(file_change_type == 3)
		{
			date = "";
		}
		
		if((file_name == null) || (file_name.equals("")))
			file_name = "default";
    	
    	String absolutPath = "";
		if((file_path != null) && (!file_path.equals("")))
		{
	    	//Get dir
			File gps_dir = new File(file_path);
		
			//If not - create directory
			if(gps_dir.exists() != true)
			{
				// Creating the directory here happens as a side effect of every path lookup.
				if(gps_dir.mkdirs())
					Logger.i(Tag, "directory was created", true);
				else
					Logger.i(Tag, "directory not created", true);
			}

			absolutPath = file_path + "/"+date+file_name+"."+get_extention();
		} else
		{
			// Get sdcard root directory
			File sdcard_dir = Environment.getExternalStorageDirectory();																	  
			
			// Build the track file path in it
			absolutPath = sdcard_dir.getAbsolutePath()+"/"+date+file_name+"."+get_extention();
		}
		
		// Return file
		return new File(absolutPath);
	}
	
	/**
	 * Accepts either one Location or two Doubles for latitude and longitude; with plain
	 * coordinates, altitude, speed, bearing and HDOP stay 0.0. Returns one point line in the
	 * current format, or an empty string when latitude or longitude is exactly 0, which includes
	 * any argument mix it does not recognise.
	 */
	public static String make_coord_string(int satellites, Object... location_obj)
	{
		double lat = 0.0;
		double lon = 0.0;
		Location location = null;
		
		if(location_obj.length == 1)
		{
			if(location_obj[0] instanceof Location)
				location = (Location) location_obj[0];			
		} else if(location_obj.length == 2)
		{
			if(location_obj[0] instanceof Double)
				lat = (Double) location_obj[0];
			if(location_obj[1] instanceof Double)
				lon = (Double) location_obj[1];
		}
    	
		String altitude = "0.0";
		String direction = "0.0";
		String speed = "0.0";
		String HDOP = "0.0";
    	//Try to get data from Location obj
		if(location != null)
		{
			lat = location.getLatitude();
			lon = location.getLongitude();
			altitude = String.valueOf(location.getAltitude());
			direction = String.valueOf(location.getBearing());
			
			//Location math
			//1.Speed. Now m/s convert in kmh
			double spd_in_km = new BigDecimal(location.getSpeed()*3.6).setScale(3,RoundingMode.UP).doubleValue();
			// Speed is m/s times 3.6 rounded up to three decimals, except for GPX, which keeps
			// m/s: 10 m/s gives 36.0 here and 10.0 for GPX.
			if(file_extention == EXT_GPX)
				spd_in_km = new BigDecimal(location.getSpeed()).setScale(3,RoundingMode.UP).doubleValue();
			speed = String.valueOf(spd_in_km);

			//2.HDOP
			double dhdop = location.getAccuracy();
			// HDOP is the reported accuracy divided by 8, rounded up to two decimals: an accuracy
			// of 10 gives 1.25.
			double short_hdop = new BigDecimal(dhdop/8).setScale(2,RoundingMode.UP).doubleValue();
			HDOP = String.valueOf(short_hdop);
		}
		
	    String coord_string = "";
	    if((lat != 0.0)&&(lon != 0.0))
	    {
	    	if(file_extention == EXT_GPX)
			{
	    		// The satellite count and HDOP reach only the GPX line.
	    		coord_string = GPX.get_coords_section(String.valueOf(lat), String.valueOf(lon), altitude, speed, direction, String.valueOf(satellites), HDOP);
	    	} else if(file_extention == EXT_KML)
	    	{
	    		coord_string = KML.get_coords_section(String.valueOf(lat), String.valueOf(lon), altitude);
	    	} else if(file_extention == EXT_EXKML)
	    	{
	    		coord_string = ExtKML.get_coords_section(String.valueOf(lat), String.valueOf(lon), altitude);
	    	} else if(file_extention == EXT_PLT)
	    	{
	    		// plt_code goes into the PLT line, and a 1 is then reset to 0, so only the first
	    		// point after setPltCode(1) carries it.
	    		coord_string = PLT.get_coords_section(String.valueOf(lat), String.valueOf(lon), altitude, String.valueOf(plt_code));
				if(plt_code==1)	//Только если отключили, то меняем на продолжение
					plt_code = 0;
	    	}
	    }
	    
	    return coord_string;
	}	
	
	/**
	 * Appends file_end_sections only when end_tag is absent, so closing a file twice adds nothing;
	 * an empty or unreadable file is left alone.
	 */
	public static void add_end_section(File f, String end_tag, String file_end_sections)
	{
		String filecontent = "";
		
        try {
			filecontent = read_file_as_string(f.getPath());
		} catch (IOException e1) {
			Logger.e("add_end_section", "", e1, false);
		}
		
        if(filecontent.length()>0)
        {
        	int index_end_section = filecontent.indexOf(end_tag, 0);
        	if(index_end_section < 0)
        	{
        		//Add end section
        		String new_content = filecontent + file_end_sections;
        		replace_file(new_content, f.getAbsolutePath());
        	}
        }
	}
	
	/**
	 * Reopens a closed track: everything from the first end_string on is dropped and the current
	 * format's opening section is appended, so later points land in a new segment.
	 */
	public static void remove_end_section(File f, String end_string)
	{
		String filecontent = "";
        try {
			filecontent = read_file_as_string(f.getPath());
		} catch (IOException e1) {
			Logger.e("remove_end_section", "", e1, false);
		}
		
        if(filecontent.length()>0)
        {

        	String open_section = "";
        	// The opening section follows file_extention, not the file's own format; extended KML
        	// and PLT get none.
        	if(file_extention == EXT_GPX)
        	{
        		open_section = GPX.get_begin_section();
			} else if(file_extention == EXT_KML)
			{
				open_section = KML.open_section();
			} else if(file_extention == EXT_EXKML)
			{
				open_section = "";			}
        	
        	
        	int index_end_section = filecontent.indexOf(end_string, 0);
        	// A tag found at position 0, or not found, leaves the file unchanged.
        	if(index_end_section > 0)
        	{
	        	//Cut end section and reopen
	        	String new_content = filecontent.substring(0, index_end_section);
	        	new_content = new_content + open_section;
	        	replace_file(new_content, f.getAbsolutePath());
        	}
        }
	}
	
	/**
	 * An unknown format code gives an empty extension, so the name ends in a bare dot.
	 */
	private static String get_extention()
	{
		String str_ext = "";
        if(file_extention == EXT_GPX)
		{
        	str_ext = "gpx";
		} else if(file_extention == EXT_KML)
		{
			str_ext = "kml";
		} else if(file_extention == EXT_EXKML)
		{
			str_ext = "kml";
		} else if(file_extention == EXT_PLT)
		{
			str_ext = "plt";
		}

		return  str_ext;
	}
	
	/**
	 * Closes a track in whatever format its own name shows, independent of file_extention; a .kml
	 * containing <gx:Track> counts as extended KML. Names with none of the three endings, and an
	 * empty or unreadable .kml, are left as they are.
	 */
	private static void check_last_file(File current_track)
	{
		int last_file_extention = -1;
		
        if(current_track.getName().toLowerCase().endsWith("gpx")){
        	last_file_extention = EXT_GPX;
        } else if(current_track.getName().toLowerCase().endsWith("kml")){
        	String filecontent = "";
    		
            try {
    			filecontent = read_file_as_string(current_track.getPath());
    		} catch (IOException e1) {
    			Logger.e("remove_end_section", "", e1, false);
    		}
    		
            if(filecontent.length()>0)
            {
        		/**Extended KML contains gx:Track**/
        		int index = filecontent.indexOf("<gx:Track>");
        		if(index < 0)
        		{
        			last_file_extention = EXT_KML;
        		} else
        		{
        			last_file_extention = EXT_EXKML;
        		}

            }
        } else if(current_track.getName().toLowerCase().endsWith("plt")){
        	last_file_extention = EXT_PLT;
        }
        
        /**Close section**/
		if(last_file_extention == EXT_GPX)
		{
			//Add end section to file
			add_end_section(current_track, "</gpx>", GPX.get_end_section()+GPX.get_close_file());
		} else if(last_file_extention == EXT_KML)
		{
			//Add end section to file
			add_end_section(current_track, "</coordinates>\r\n", KML.close_section()+KML.get_close_file());
		} else if(last_file_extention == EXT_EXKML)
		{
			//Add end section to file
			add_end_section(current_track, "</gx:Track>\n", ExtKML.get_close_file());			
			} else if(last_file_extention == EXT_PLT)
		{
			PLT.reculc_points_count(current_track);
		}

	}
	
	/**
	 * Sorts the given array in place by modification time, oldest first, and returns the newest;
	 * callers pass only non-empty arrays.
	 */
	private static File get_last_modified(File[] arr)
	{
		Arrays.sort(arr, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.lastModified() > o2.lastModified() ? 1
                 : (o1.lastModified() < o2.lastModified() ? -1 : 0); 
            }
        });
		
		return arr[arr.length-1];
	}

}
