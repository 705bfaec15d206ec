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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lorvito.sheduler.Alarm_Sheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The system's broadcasts: boot, shutdown, and the power cable plugged in or pulled out, each
 * leaving the tracker started, switched or stopped as the preferences say.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerAndBootTest {

	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The server-command poll is not these jobs: the start armed it, and it stays off here.
		// The main screen stores type 0 when it first opens.
		settings.edit().putString("pref_imei", "356938035643809").putBoolean("pref_server_control", false)
				.putInt("Service_start_type", 0).commit();
		// With the poll stopped, armed(Alarm_Check_Server_Commands) is true only when a broadcast
		// arms it again.
		Commons.StopAlarm(app, Alarm_Check_Server_Commands.class, "test");
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void shutdownRecordsARunningEcoTrackerAndBootRestoresIt() {
		start(true);
		system(Intent.ACTION_SHUTDOWN);
		assertTrue(settings.getBoolean("work_before_reboot", false));
		// Shutdown stores type 0 but keeps the mark. Boot then restores type 2 from it.
		assertEquals(0, type());
		assertFalse(armed(Alarm_OneTimeGpsChecker.class));
		// The schedule is added while nothing is armed, so its alarm after boot comes from the
		// boot itself.
		schedule();

		system(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(2, type());
		assertTrue(armed(Alarm_OneTimeGpsChecker.class));
		assertFalse(settings.contains("work_before_reboot"));
		assertTrue(armed(Alarm_Sheduler.class));
	}

	/** An active schedule, every day at noon, with one active time; a reboot has lost its alarm. */
	private void schedule() {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		ContentValues sc = new ContentValues();
		sc.put("sc_name", "Work");
		sc.put("sc_days", "1111111");
		sc.put("sc_state", 0);
		sc.put("sc_empty", 0);
		ContentValues tm = new ContentValues();
		tm.put("tm_sc_id", db.insert("shedulers", null, sc));
		tm.put("tm_time", "12:00");
		tm.put("tm_action", 3000);
		tm.put("tm_state", 0);
		tm.put("tm_empty", 0);
		db.insert("times", null, tm);
		SQL_DataBaseManager.getInstance().closeDatabase();
		assertFalse(armed(Alarm_Sheduler.class));
	}

	@Test
	public void shutdownMarksOnlyATrackerThatShouldResume() {
		// A full-time tracker whose service is gone (restart_service false) is not resumed.
		settings.edit().putInt("Service_start_type", 4).putBoolean("restart_service", false).commit();
		system(Intent.ACTION_SHUTDOWN);
		assertFalse(settings.getBoolean("work_before_reboot", false));
		assertEquals(0, type());

		// A running one is: its service writes restart_service.
		start(false);
		system(Intent.ACTION_SHUTDOWN);
		assertTrue(settings.getBoolean("work_before_reboot", false));
		// Shutdown also stops the running service.
		assertNull(Host.service(Service_AllTimeGps.class));

		// A stopped tracker clears an earlier mark.
		system(Intent.ACTION_SHUTDOWN);
		// The default of true means false must be stored; a removed key would fail.
		assertFalse(settings.getBoolean("work_before_reboot", true));
	}

	@Test
	public void bootRestartsTheFullTimeTrackerOnlyWithRestartService() {
		settings.edit().putInt("Service_start_type", 4).putBoolean("restart_service", false).commit();
		system(Intent.ACTION_BOOT_COMPLETED);
		// The restart does not come inside the broadcast, so the clock is run before asserting in
		// both steps.
		Host.advance(41);
		assertNull(Host.service(Service_AllTimeGps.class));

		settings.edit().putBoolean("restart_service", true).commit();
		system(Intent.ACTION_BOOT_COMPLETED);
		Host.advance(41);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		assertEquals(4, type());
	}

	@Test
	public void bootAutostartAlwaysStartsAndOffStops() {
		settings.edit().putString("pref_autostart_new", "2").commit();
		system(Intent.ACTION_BOOT_COMPLETED);
		Host.advance(41);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		assertEquals(4, type());

		settings.edit().putString("pref_autostart_new", "0").putBoolean("pref_server_control", true).commit();
		system(Intent.ACTION_BOOT_COMPLETED);
		// With autostart "0", boot stops the tracker. With server control on, it arms the command
		// poll.
		assertNull(Host.service(Service_AllTimeGps.class));
		assertEquals(0, type());
		assertTrue(armed(Alarm_Check_Server_Commands.class));
	}

	@Test
	public void pluggingInStartsStandardModeAndPullingOutStops() {
		// Connect action "2" starts full-time tracking, type 4, even though econom_mode is true.
		settings.edit().putString("power_connected", "2").putString("power_disconnected", "2").putBoolean("econom_mode", true).commit();
		power(true);
		Host.advance(2);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		assertEquals(4, type());

		power(false);
		// No clock advance is needed: the stop happens within the broadcast's settle.
		assertNull(Host.service(Service_AllTimeGps.class));
		assertEquals(0, type());
	}

	@Test
	public void powerSwitchesTheModeOnlyWhileRunning() {
		settings.edit().putString("power_connected", "1").putString("power_disconnected", "1").commit();
		power(true);
		// Action "1" changes nothing while no tracker runs.
		assertEquals(0, type());

		start(false);
		power(false);
		// Unplugging switches full-time to economy: type 2, econom_mode set, the service gone and
		// the checker alarm armed.
		assertEquals(2, type());
		assertTrue(settings.getBoolean("econom_mode", false));
		assertNull(Host.service(Service_AllTimeGps.class));
		assertTrue(armed(Alarm_OneTimeGpsChecker.class));

		// While the switch is in progress a second event changes nothing.
		power(true);
		assertEquals(2, type());
		// The switch leaves switch_mode set. Clearing it lets the next event switch back.
		settings.edit().putBoolean("switch_mode", false).commit();
		power(true);
		Host.advance(2);
		assertEquals(4, type());
		assertNotNull(Host.service(Service_AllTimeGps.class));
	}

	private void start(boolean econom) {
		settings.edit().putBoolean("econom_mode", econom).commit();
		Commons.StartTracker(app, "test", 1);
		// The economy cycle's first alarm is left unfired: it is the tracker's own job.
		if (econom) {
			Host.settle();
		} else {
			Host.advance(2);
		}
	}

	private void power(boolean plugged) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_STATUS, plugged ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The sticky broadcast means a read of the current battery state agrees with the action
		// sent next.
		app.sendStickyBroadcast(battery);
		system(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED);
	}

	private void system(String action) {
		app.sendBroadcast(new Intent(action));
		Host.settle();
	}

	private int type() {
		// -1 tells a missing key apart from a stored 0.
		return settings.getInt("Service_start_type", -1);
	}

	private boolean armed(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms whose intent has no component are skipped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
				return true;
			}
		}
		return false;
	}
}
