package com.app.realtimetracker;

import static com.app.realtimetracker.FullTimeTrackingTest.IMEI;
import static com.app.realtimetracker.FullTimeTrackingTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.app.rtt.settings.Activity_Settings_File;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.PositionServer;

/** The track file: positions written as GPX, KML, extended KML or PLT while the tracker runs. */
@RunWith(RobolectricTestRunner.class)
public class TrackFileTest {
	private Application app;
	private SharedPreferences settings;
	private File folder;
	/**
	 * The default time zone is global to the JVM. Tests that change it rely on tearDown to restore
	 * it for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		PositionServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		folder = new File(app.getFilesDir(), "track");
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		// The track folder lies under the app's files directory. Collection type "0" is the base
		// case; the cell-tower test sets "10".
		settings.edit().putString("pref_imei", IMEI).putString("track_folder", folder.getPath()).putString("custom_sbor_type", "0").commit();
		// Queued positions left in the shared database by an earlier test would otherwise be
		// written here.
		SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Host.reset();
	}

	@Test
	public void writingTurnedOnInTheSettingsWritesEachPositionUntilTurnedOff() throws Exception {
		Commons.StartTracker(app, "test", 1);
		Host.advance(2);
		Activity_Settings_File screen = Robolectric.setupActivity(Activity_Settings_File.class);
		ListView list = screen.getListView();
		// The first item toggles writing: the first click turns it on, and the second, further
		// down, turns it off.
		list.performItemClick(null, 0, 0);
		assertTrue(settings.getBoolean("pref_file_activate_write", false));
		fix(LocationManager.GPS_PROVIDER, 52.5163, 13.3777);
		Host.advance(10);
		fix(LocationManager.GPS_PROVIDER, 52.5170, 13.3780);
		list.performItemClick(null, 0, 0);
		Host.advance(10);
		// This fix comes after writing was turned off, so only two points are in the file.
		fix(LocationManager.GPS_PROVIDER, 52.5180, 13.3790);

		NodeList points = xml(".gpx").getElementsByTagName("trkpt");
		assertEquals(2, points.getLength());
		assertEquals("52.5163", ((Element) points.item(0)).getAttribute("lat"));
		// 13.3780 is written as "13.378", without the trailing zero.
		assertEquals("13.378", ((Element) points.item(1)).getAttribute("lon"));
	}

	@Test
	public void positionsByCellTowersGoToTheFileOnlyWithTheCellOption() throws Exception {
		settings.edit().putString("custom_sbor_type", "10").putBoolean("pref_file_activate_write", true).commit();
		Commons.StartTracker(app, "test", 1);
		Host.advance(2);
		// This cell-tower fix arrives before the cell option is on and is not written; only the
		// second one is.
		fix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213);
		settings.edit().putBoolean("pref_file_write_lbs", true).commit();
		Host.advance(10);
		fix(LocationManager.NETWORK_PROVIDER, 50.0865, 14.4114);
		Commons.StopTracker(app, true, "test");
		Host.settle();
		NodeList points = xml(".gpx").getElementsByTagName("trkpt");
		assertEquals(1, points.getLength());
		assertEquals("50.0865", ((Element) points.item(0)).getAttribute("lat"));
	}

	/** Two positions in one session and one in the next, into a single file (type 3). */
	private void two_sessions(String format) {
		// Format codes: "0" GPX, "1" KML, "2" extended KML, "3" PLT.
		settings.edit().putBoolean("pref_file_activate_write", true).putString("file_format", format).putString("file_change_type", "3").commit();
		for (int session = 0; session < 2; session++) {
			Commons.StartTracker(app, "test", 1);
			Host.advance(2);
			fix(LocationManager.GPS_PROVIDER, 43.7230, 10.3966);
			Host.advance(10);
			// Only the first session gets a second fix, so the file holds 2 + 1 = 3 points.
			if (session == 0) {
				fix(LocationManager.GPS_PROVIDER, 43.7231, 10.3967);
			}
			Commons.StopTracker(app, true, "test");
			Host.settle();
		}
	}

	@Test
	public void gpxOpensANewSegmentForEachSession() throws Exception {
		// With the +5:30 zone, a time written as local rather than UTC would be off by hours and
		// fail the five-minute check below.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		two_sessions("0");
		Document gpx = xml("track.gpx");
		assertEquals(2, gpx.getElementsByTagName("trkseg").getLength());
		assertEquals(3, gpx.getElementsByTagName("trkpt").getLength());
		// Each point's time is UTC, with the whole year.
		Instant time = Instant.parse(gpx.getElementsByTagName("time").item(0).getTextContent());
		assertTrue(time.toString(), Math.abs(Duration.between(time, Instant.now()).toMinutes()) < 5);
	}

	/** Each start goes on in its own session's file, even when another track file is newer. */
	@Test
	public void aStartReopensItsOwnFileAndLeavesANewerOneAlone() throws Exception {
		String other = "<gpx><trk><trkseg></trkseg></trk></gpx>";
		for (String type : new String[] {"1", "2", "3"}) {
			settings.edit().putBoolean("pref_file_activate_write", true).putString("file_change_type", type).commit();
			for (int session = 0; session < 2; session++) {
				Commons.StartTracker(app, "test", 1);
				Host.advance(2);
				fix(LocationManager.GPS_PROVIDER, 43.7230, 10.3966);
				Commons.StopTracker(app, true, "test");
				Host.settle();
				if (session == 0) {
					File file = new File(folder, "other.gpx");
					Files.write(file.toPath(), other.getBytes(StandardCharsets.UTF_8));
					// Dated a minute ahead, this file is the newest in the folder when the next
					// start looks for one.
					file.setLastModified(System.currentTimeMillis() + 60000);
					// As in a mode switch, the next start keeps the prefix (type 2).
					settings.edit().putBoolean("switch_mode", true).commit();
				}
			}
			assertEquals(other, read("other.gpx"));
			// For every change type, both sessions end in the same track file, one segment each.
			assertEquals(type, 2, xml("track.gpx").getElementsByTagName("trkseg").getLength());
			// The folder is emptied so the next type starts clean, as read() expects exactly one
			// matching file.
			for (File file : folder.listFiles()) {
				file.delete();
			}
			settings.edit().putBoolean("switch_mode", false).commit();
		}
	}

	@Test
	public void kmlOpensANewPlacemarkWithLongitudeFirst() throws Exception {
		two_sessions("1");
		NodeList lines = xml("track.kml").getElementsByTagName("coordinates");
		assertEquals(2, lines.getLength());
		// KML writes longitude first; the second entry of the first placemark is the first
		// session's second fix.
		assertEquals("10.3967,43.7231,0.0", lines.item(0).getTextContent().trim().split("\\s+")[1]);
		assertEquals(1, lines.item(1).getTextContent().trim().split("\\s+").length);
	}

	@Test
	public void extendedKmlGoesOnInOneTimedTrack() throws Exception {
		two_sessions("2");
		Document kml = xml("track.kml");
		String gx = "http://www.google.com/kml/ext/2.2";
		// Extended KML keeps both sessions in one gx:Track, with one when per coord.
		assertEquals(1, kml.getElementsByTagNameNS(gx, "Track").getLength());
		NodeList coords = kml.getElementsByTagNameNS(gx, "coord");
		assertEquals(3, coords.getLength());
		assertEquals(3, kml.getElementsByTagName("when").getLength());
		// A gx:coord is longitude, latitude and altitude, separated by spaces.
		assertEquals("10.3967 43.7231 0.0", coords.item(1).getTextContent());
	}

	@Test
	public void pltCountsItsPointsWhenClosed() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		two_sessions("3");
		// PLT lines end in CRLF.
		String[] lines = read("track.plt").split("\r\n");
		assertEquals("OziExplorer Track Point File Version 2.1", lines[0]);
		assertEquals("3", lines[5]);
		// Six header lines plus three points give 9 lines, and the point count on the sixth line
		// is filled in only when the file is closed.
		assertEquals(9, lines.length);
		// Point fields: latitude, longitude, 0, altitude 0.0, day count, date, time.
		assertTrue(lines[7], lines[7].startsWith("43.7231,10.3967,0,0.0,"));
		// The day count since 1899-12-30 tells the same local time as the date and time fields.
		String[] point = lines[7].split(",");
		LocalDateTime written = LocalDateTime.parse(point[5] + " " + point[6], DateTimeFormatter.ofPattern("dd-MM-yy HH:mm:ss"));
		double days = Duration.between(LocalDateTime.of(1899, 12, 30, 0, 0), written).getSeconds() / 86400.0;
		// The tolerance is two seconds, expressed in days.
		assertEquals(lines[7], days, Double.parseDouble(point[4]), 2 / 86400.0);
	}

	private String read(String name) throws Exception {
		// Names are matched as a suffix, so a prefix on the file name does not matter.
		File[] files = folder.listFiles((dir, file) -> file.endsWith(name));
		assertEquals(1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}

	private Document xml(String name) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the gx element lookups.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(name).getBytes(StandardCharsets.UTF_8)));
	}
}
