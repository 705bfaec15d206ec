package com.app.realtimetracker;

import static com.app.realtimetracker.FullTimeTrackingTest.IMEI;
import static com.app.realtimetracker.FullTimeTrackingTest.fix;
import static com.app.realtimetracker.FullTimeTrackingTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ImageView;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PositionServer;

/** ECO on the main screen, the economy cycle, and one-time position requests. */
@RunWith(RobolectricTestRunner.class)
public class EcoModeTest {
	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		PositionServer.start();
		PositionServer.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", IMEI).commit();
		// The queue is emptied so sent counts and GetCount start from zero.
		SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue");
		// Each cycle starts Service_FakeChecker too, whose GpsStatus listener Robolectric refuses on
		// API 35; its check is not part of these jobs.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, Service_FakeChecker.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void ecoTakesOnePositionPerCycleAndEcoAgainReturnsToFullTime() {
		// Makes each cycle take the "rtt:wakeup" wake lock checked below.
		settings.edit().putBoolean("pref_wakeup_device", true).commit();
		Activity_RealTimeTracker screen = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		ImageView icon = screen.findViewById(R.id.view_gps_state);
		ImageView eco = screen.findViewById(R.id.btn_eco_mode);
		screen.findViewById(R.id.btn_start).performClick();
		Host.advance(2);
		eco.performClick();
		Host.settle();
		// Service_start_type is 2 in economy, 4 back in full time, 1 during a one-time request and
		// 0 when stopped.
		assertEquals(2, settings.getInt("Service_start_type", 0));
		assertEquals(app.getString(R.string.mainscreen_eco_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_eco_active, shadowOf(eco.getDrawable()).getCreatedFromResId());
		// Switching to economy stops the full-time GPS service.
		assertNull(Host.service(Service_AllTimeGps.class));

		for (int cycle = 1; cycle <= 2; cycle++) {
			// The first cycle starts within 7 s of ECO; later ones come 310 s apart.
			Host.advance(cycle == 1 ? 7 : 310);
			assertNotNull("cycle " + cycle, Host.service(Service_OneTimeGps.class));
			assertTrue(icon.getDrawable() instanceof AnimationDrawable);
			assertEquals("rtt:wakeup", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
			assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
			fix(LocationManager.GPS_PROVIDER, cycle == 1 ? 51.5007 : 51.5014, -0.1246);
			// Only the first fix of a cycle is sent: row 1 holds the second cycle's first fix, not
			// this one.
			fix(LocationManager.GPS_PROVIDER, 51.6007, -0.1246);
			// The lambda needs an effectively final copy of the loop counter.
			final int count = cycle;
			assertTrue(Host.await(() -> sent(count) && Host.service(Service_OneTimeGps.class) == null, 10));
			assertEquals("gps_state_grey", icon.getTag());
		}
		List<String> rows = PositionServer.list(IMEI);
		assertTrue(rows.get(0), rows.get(0).contains(",51.5007,-0.1246,"));
		assertTrue(rows.get(1), rows.get(1).contains(",51.5014,-0.1246,"));

		// A screen opened while the cycle sleeps shows the running economy mode.
		Activity_RealTimeTracker again = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertEquals("gps_state_grey", again.findViewById(R.id.view_gps_state).getTag());
		// Start stays disabled while the economy cycle runs.
		assertFalse(again.findViewById(R.id.btn_start).isEnabled());

		// ECO is pressed on the first screen again, not on the one opened above.
		eco.performClick();
		Host.advance(2);
		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertEquals(app.getString(R.string.mainscreen_eco_off), ShadowToast.getTextOfLatestToast());
		assertNotNull(Host.service(Service_AllTimeGps.class));
		// After a full cycle interval no one-time service appears, so the economy cycle is no
		// longer scheduled.
		Host.advance(310);
		assertNull(Host.service(Service_OneTimeGps.class));
	}

	@Test
	public void oneTimeRequestWhileStoppedDeliversExactlyOnePosition() {
		Intent request = new Intent("scheduler_event");
		request.putExtra("app_package", "com.app.realtimetracker");
		request.putExtra("action_code", 3004);
		// This broadcast makes the stopped tracker take a single position.
		app.sendBroadcast(request);
		Host.advance(2);
		assertEquals(1, settings.getInt("Service_start_type", 0));
		fix(LocationManager.GPS_PROVIDER, 41.8902, 12.4922);
		fix(LocationManager.GPS_PROVIDER, 41.8903, 12.4923);
		assertTrue(Host.await(() -> sent(1) && Host.service(Service_OneTimeGps.class) == null, 10));
		// 400 s later there is still one row and the start type is back to 0, so no cycle follows.
		Host.advance(400);
		assertEquals(1, PositionServer.list(IMEI).size());
		assertEquals(0, settings.getInt("Service_start_type", -1));
	}

	@Test
	public void cellOnlyCycleTakesTheNetworkPositionWithTheCellAndSleepsWithoutOne() {
		settings.edit().putBoolean("econom_mode", true).putString("econom_sbor_type", "10").putString("accuracy_econom", "2").commit();
		GsmCellLocation cell = new GsmCellLocation();
		// LAC 7033 and CID 45102 must show up in the sent row as ",7033,45102,".
		cell.setLacAndCid(7033, 45102);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		Commons.StartTracker(app, "test", 1);
		Host.advance(8);
		// accuracy_econom 2: the second fix of the wait is taken.
		fix(LocationManager.NETWORK_PROVIDER, 59.9398, 30.3146);
		// After the first fix nothing is queued or sent yet.
		assertEquals(0, SQL_DataBaseWrapper.GetCount("coords_queue") + PositionServer.list(IMEI).size());
		fix(LocationManager.NETWORK_PROVIDER, 59.9399, 30.3147);
		assertTrue(Host.await(() -> sent(1), 10));
		assertTrue(PositionServer.list(IMEI).get(0), PositionServer.list(IMEI).get(0).contains(",59.9399,30.3147,") && PositionServer.list(IMEI).get(0).contains(",7033,45102,"));

		// No position in the wait time (wait_interval_econom 180 s): the cycle ends with nothing.
		Host.advance(310);
		// After 310 s the next cycle has started and waits for a fix.
		assertNotNull(Host.service(Service_OneTimeGps.class));
		// 181 s goes past the 180 s wait, so the cycle ends with no new row.
		Host.advance(181);
		assertNull(Host.service(Service_OneTimeGps.class));
		assertEquals(1, PositionServer.list(IMEI).size());
	}
}
