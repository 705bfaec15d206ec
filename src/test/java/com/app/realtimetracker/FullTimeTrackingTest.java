package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import standin.PositionServer;

/** Full-time tracking: Start on the main screen, positions to the position server, Stop. */
@RunWith(RobolectricTestRunner.class)
public class FullTimeTrackingTest {
	/**
	 * The tracker reports under this IMEI, stored as pref_imei in setUp. Each row the server holds
	 * for it starts with it.
	 */
	static final String IMEI = "356938035643809";

	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		// The server is started in every test because one test stops it. Clearing it keeps rows
		// from an earlier test out of the counts in sent.
		PositionServer.start();
		PositionServer.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", IMEI).commit();
		// The queue is emptied so that queue counts below start from zero.
		SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue");
	}

	@After
	public void tearDown() {
		// Host holds services and alarm due times in static fields, which would otherwise carry
		// into the next test.
		Host.reset();
	}

	/** The GPS provider gives a position, as the phone's GPS would. */
	static void fix(String provider, double lat, double lon) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(6);
		// Both clocks are set from now, so the fix is current by wall time and by elapsed
		// realtime.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// The location listener's work, and any service it starts, runs before the caller asserts.
		Host.settle();
	}

	/**
	 * Holds only when the server has exactly count rows, Service_Send has stopped and the queue is
	 * empty. That means every queued row went out and was removed; an extra row fails it too.
	 */
	static boolean sent(int count) {
		return PositionServer.list(IMEI).size() == count && Host.service(Service_Send.class) == null
				&& SQL_DataBaseWrapper.GetCount("coords_queue") == 0;
	}

	@Test
	public void startSendsEachPositionAndStopEndsTracking() {
		Activity_RealTimeTracker screen = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		View start = screen.findViewById(R.id.btn_start);
		View stop = screen.findViewById(R.id.btn_stop);
		start.performClick();
		// The service is asserted only after the clock has run, because the start alone does not
		// create it.
		Host.advance(2);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		// 4 is the start type stored while full-time tracking runs, and 0 is stored after Stop.
		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertFalse(start.isEnabled());

		fix(LocationManager.GPS_PROVIDER, 55.7512, 37.6184);
		Host.advance(10);
		fix(LocationManager.GPS_PROVIDER, 55.7520, 37.6200);
		// Sending runs on other threads and sockets, so this polls in real time and does not move
		// the looper's clock.
		assertTrue(Host.await(() -> sent(2), 10));
		List<String> rows = PositionServer.list(IMEI);
		assertTrue(rows.get(0), rows.get(0).startsWith(IMEI + ",") && rows.get(0).contains(",55.7512,37.6184,"));
		// 55.7520 and 37.6200 appear as 55.752 and 37.62: the row carries the number without
		// trailing zeros.
		assertTrue(rows.get(1), rows.get(1).contains(",55.752,37.62,"));
		assertEquals("gps_state_green", screen.findViewById(R.id.view_gps_state).getTag());

		stop.performClick();
		Host.settle();
		assertNull(Host.service(Service_AllTimeGps.class));
		assertTrue(start.isEnabled());
		assertFalse(stop.isEnabled());
		assertEquals(0, settings.getInt("Service_start_type", -1));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// After Stop, only the server-command poll may stay armed. Any other alarm left behind
		// fails here, and an empty list passes.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
			assertTrue(target, target.endsWith("Alarm_Check_Server_Commands"));
		}
	}

	@Test
	public void rowsWaitWhileTheServerIsDownAndGoWhenTheNetworkReturns() throws Exception {
		// The server is down before the start, so the first send fails and the row stays queued.
		PositionServer.stop();
		Commons.StartTracker(app, "test", 1);
		Host.advance(2);
		fix(LocationManager.GPS_PROVIDER, 48.8584, 2.2945);
		// The failed attempt ends with Service_Send stopped. That is waited for before send_failed
		// and the queue are checked.
		assertTrue(Host.await(() -> Host.service(Service_Send.class) == null, 20));
		assertTrue(settings.getBoolean("send_failed", false));
		assertEquals(1, SQL_DataBaseWrapper.GetCount("coords_queue"));

		PositionServer.start();
		// With the server back, the connectivity broadcast alone is enough to send the waiting
		// row.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.await(() -> sent(1), 10));
		// The default of true means the flag must be stored as false; a flag that was merely
		// absent would fail.
		assertFalse(settings.getBoolean("send_failed", true));
	}

	@Test
	public void delayedSendingKeepsPositionsUntilTheSendTime() {
		// Positions are held for 30 s after the start before they go out.
		settings.edit().putBoolean("custom_send_all", true).putString("custom_send_time_all", "30").commit();
		Commons.StartTracker(app, "test", 1);
		Host.advance(2);
		fix(LocationManager.GPS_PROVIDER, 40.6892, -74.0445);
		Host.advance(10);
		fix(LocationManager.GPS_PROVIDER, 40.6893, -74.0446);
		// At 12 s after the start, both rows are still queued and nothing is sending.
		assertNull(Host.service(Service_Send.class));
		assertEquals(2, SQL_DataBaseWrapper.GetCount("coords_queue"));
		// 2 + 10 + 20 = 32 s since the start, which is past the 30 s set above, so the send
		// happens within this advance.
		Host.advance(20);
		assertTrue(Host.await(() -> sent(2), 10));
	}

	@Test
	public void trayNotificationFollowsTheGpsStateAndGoesWithStop() {
		settings.edit().putBoolean("pref_notification", true).commit();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Commons.StartTracker(app, "test", 1);
		Host.advance(2);
		// Before any fix the tray shows yellow; the first fix turns it green.
		assertEquals(R.drawable.gps_indicator_yellow, icon(notifications));
		fix(LocationManager.GPS_PROVIDER, 35.6586, 139.7454);
		assertEquals(R.drawable.gps_indicator_green, icon(notifications));
		Commons.StopTracker(app, true, "test");
		Host.settle();
		// Stop cancels notification 100005, the same id that icon reads.
		assertNull(shadowOf(notifications).getNotification(100005));
	}

	/**
	 * Throws a NullPointerException when notification 100005 is not posted, so it is called only
	 * while one must be.
	 */
	private static int icon(NotificationManager notifications) {
		return shadowOf(notifications).getNotification(100005).getSmallIcon().getResId();
	}
}
