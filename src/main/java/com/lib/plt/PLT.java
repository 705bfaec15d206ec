/*
 * Produces the text of an OziExplorer-style track point file: a six-line CRLF header, one CRLF
 * line per point stamped with the current time, and a rewrite that puts the number of point lines
 * into the header's sixth line once recording ends. The header and point builders only return
 * strings; reculc_points_count reads and replaces the whole file through TrackTools.
 */
package com.lib.plt;

import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PLT {
	
	public static String get_gps_start_section()
	{
		StringBuilder temp_sb = new StringBuilder();
		temp_sb.append("OziExplorer Track Point File Version 2.1\r\n");
		temp_sb.append("WGS 84\r\n");
		temp_sb.append("Altitude is in Feet\r\n");
		temp_sb.append("Reserved 3\r\n");
		temp_sb.append("0,2,255,LiveGPStracks.com,1,0,0,255\r\n");	
		// Sixth header line, the point-count placeholder that reculc_points_count overwrites.
		temp_sb.append("0\r\n");
		
		return temp_sb.toString();
	}
	
	public static String get_coords_section(String lat, String longt, String altitude, String code)
	{
		// Date and time text use the device's default zone, matching the offset added to the
		// fractional-day value below.
		String date = new SimpleDateFormat("dd-MM-yy").format(new Date());
		String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
	    
	    double d_time = 0.0;	    
	    Date myDate = new Date();		
		Calendar c = Calendar.getInstance();
	    long epoch = System.currentTimeMillis();
	    TimeZone tz = c.getTimeZone();
	    // The zone offset in seconds, e.g. 5h30m gives 19800.
	    int ofset = tz.getOffset(epoch)/1000;
	    // 2209161600 seconds (25569 days) shifted from the Unix epoch to the 1899-12-30 day count;
	    // this field holds local time in fractional days.
	    long summ = myDate.getTime()/1000+ofset+2209161600L;        	    
	    // For example, a summ of 2209161600 gives 25569.0, and adding half a day of seconds gives
	    // 25569.5.
	    d_time = summ/86400.0;	

	    StringBuilder temp_sb = new StringBuilder();
		

		temp_sb.append(lat).append(",");
		temp_sb.append(longt).append(",");
		temp_sb.append(code).append(",");
		temp_sb.append(altitude);
		temp_sb.append(",").append(String.valueOf(d_time));
		temp_sb.append(",").append(date).append(",").append(time).append("\r\n");
		
		return temp_sb.toString();
	}
	
	public static void reculc_points_count(File f)
	{
		String filecontent = "";
		int rn_index = 0;

        try {
			filecontent = TrackTools.read_file_as_string(f.getPath());
		} catch (IOException e1) {
			Logger.e("reculc_points_count", "", e1, false);
		}
		
        // Every line ends in CRLF, so six header lines plus three points give 9 matches and a
        // count of 3; the count is clamped at 0.
        int count = strings_count(filecontent) - 6; 
        if(count<0)
        	count=0;
        
        // Five passes leave rn_index at the CRLF that ends line five; a search that finds nothing
        // keeps the previous position.
        for(int i = 0; i<=4; i++)
        {
        	int index = filecontent.indexOf("\r\n", rn_index+2);
        	if(index>0)
        		rn_index=index;
        }

        // End of line six, the line being replaced.
        int count_index = filecontent.indexOf("\r\n", rn_index+2);
        
        //split file
        String before = "";
        try {
        	before = filecontent.substring(0, rn_index);
        } catch(StringIndexOutOfBoundsException e)
        {
        	Logger.e("reculc_points_count", "", e, true);
        } catch(NullPointerException ne)
        {
        	Logger.e("reculc_points_count", "", ne, true);
        }

        String after = "";
        try {
        	after = filecontent.substring(count_index+2, filecontent.length());
        } catch(StringIndexOutOfBoundsException e)
        {
        	Logger.e("reculc_points_count", "", e, true);
        } catch(NullPointerException ne)
        {
        	Logger.e("reculc_points_count", "", ne, true);
        }
        
        
        // An unread file, or one with nothing after its header, leaves one side empty, and the
        // file is then left unchanged.
        if(!before.equals("") && !after.equals(""))
        {
        	String new_content = before + "\r\n" + String.valueOf(count) + "\r\n" + after;
        	TrackTools.replace_file(new_content, f.getAbsolutePath());
        } else
        	Logger.i("reculc_points_count", "new content fail", true);
	}
	
	/**
	 * Counts non-overlapping CRLF pairs; a lone LF or a final line without CRLF is not counted.
	 */
	private static int strings_count(String line)
	{
		int count = 0;
		Pattern p = Pattern.compile("\r\n");
		Matcher m = p.matcher(line);
		
		while(m.find())
		{
			count++;
		}
		
		return count;
	}
}
