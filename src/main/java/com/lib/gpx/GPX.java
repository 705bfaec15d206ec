/*
 * Builds GPX 1.0 track text as plain strings for a caller to write in order. The start section
 * already opens the track and its first segment; next come point sections, one per fix, then the
 * end-section and close-file strings. More segments can be added with the begin/end section pair.
 * Arguments are concatenated as given, so callers must pass values that are already valid XML
 * text.
 */
package com.lib.gpx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GPX {
	public static String get_gps_start_section (){
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
							"<gpx xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.0\"\r\n" + 
							"xmlns=\"http://www.topografix.com/GPX/1/0\" creator=\"Polar WebSync 2.3 - www.polar.fi\"\r\n" + 
							"xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\r\n\r\n" + 
							"<metadata>\r\n" + 
							"<link href=\"http://www.garmin.com\">\r\n" + 
							"<text>Garmin International</text>\r\n" +
							"</link>\r\n" + 
							"</metadata>\r\n\r\n" + 
							"<trk>\r\n" + 
							"<name></name>\r\n" + 
							"<extensions>\r\n" + 
							"<gpxx:TrackExtension xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\">\r\n" + 
							"<gpxx:DisplayColor>White</gpxx:DisplayColor>\r\n" + 
							"</gpxx:TrackExtension>\r\n" + 
							"</extensions>\r\n\r\n" + 
							"<trkseg>\r\n\r\n";
	}
	
	public static String get_coords_section (String lat, String lon, String altitude, String speed, String direction, String satellites, String hdop){
		// The current time in UTC, as GPX asks, e.g. "2024-05-01T13:07:42Z".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String timeLog = format.format(new Date());
		
		// Each point is stamped with the current time rather than a time from the caller, so
		// points need building as fixes arrive; fix is always 2d.
		return "<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\">\r\n" + 
								"<time>" + timeLog + "</time>\r\n" + 
								"<ele>" + altitude +"</ele>\r\n" + 
								"<speed>" + speed + "</speed>\r\n" + 
								"<magvar>" + direction + "</magvar>\r\n" + 
								"<sat>" + satellites + "</sat>\r\n" + 
								"<hdop>"+ hdop + "</hdop>\r\n" + 
								"<fix>2d</fix>\r\n" + 
								"</trkpt>\r\n\r\n";
	}
	
	public static String get_close_file (){
		// Closes only trk and gpx; the open trkseg must be ended first with get_end_section.
		return "</trk>\r\n</gpx>";
	}
	
	public static String get_begin_section (){
		return "<trkseg>\r\n\r\n";
	}
	
	public static String get_end_section (){
		return "</trkseg>\r\n";
	}
}
