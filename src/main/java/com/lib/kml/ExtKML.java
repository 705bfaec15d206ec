package com.lib.kml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds extended KML (gx:Track) text in pieces: the start section opens the track, each point is
 * a timestamp and a coordinate inside it, and get_close_file closes everything. Lines end with
 * "\n" only, because TrackTools looks for "</gx:Track>\n".
 */
public class ExtKML {

	/**
	 * Header of a track file; it ends with the opened <gx:Track>.
	 */
	public static String get_gps_start_section() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n" +
				"<Document>\n" +
				"<name>LGT</name>\n" +
				"<Placemark>\n" +
				"<name>Tracklogs</name>\n" +
				"<gx:Track>\n";
	}

	/**
	 * One point stamped with the current time in UTC. gx:coord is "longitude latitude altitude",
	 * so lon comes first even though lat is the first parameter.
	 */
	public static String get_coords_section(String lat, String lon, String altitude) {
		// A new formatter on each call; Locale.US keeps the digits ASCII whatever the device
		// language.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		// lat, lon and altitude are inserted as given, without escaping or formatting.
		return "<when>" + format.format(new Date()) + "</when>\n" +
				"<gx:coord>" + lon + " " + lat + " " + altitude + "</gx:coord>\n";
	}

	/**
	 * Closes every tag opened by get_gps_start_section; it starts with "</gx:Track>\n", where
	 * TrackTools cuts the file to reopen it.
	 */
	public static String get_close_file() {
		return "</gx:Track>\n" +
				"</Placemark>\n" +
				"</Document>\n" +
				"</kml>\n";
	}
}
