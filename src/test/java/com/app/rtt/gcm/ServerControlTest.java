package com.app.rtt.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.realtimetracker.Activity_OK_Alert;
import com.app.realtimetracker.Alarm_OneTimeGpsChecker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Host;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_CheckPlatform;
import com.app.rtt.settings.Activity_Settings_Server_Control;
import com.app.rtt.settings.views.CustomListPreference;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import standin.Standin;

/** Server control: commands fetched from the command server, the settings screen, platform and fake-location reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusHost.class)
public class ServerControlTest {
	private static final String IMEI = "356938035643809";
	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() {
		Standin.start();
		// Every table is emptied so a test sees no records from the one before.
		for (String table : new String[] {"accounts", "remote", "logs", "fake"}) {
			Standin.table(table).clear();
		}
		// The account's password and login match the stored preferences, and "devices" lists the
		// test IMEI. The platform is the value the platform test expects back.
		Standin.table("accounts").put("walker", Standin.record("password", "pw", "email", "w@mail.example", "platform", "track2.example",
				"confirmed", "1", "devices", IMEI, "free", "1", "month", "300", "day", "15", "code", "1"));
		// AsyncTasks run on the calling thread, so each request has finished when the call that
		// started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", IMEI).putString("pref_lgt_login", "walker").putString("pref_lgt_passwd", "pw").commit();
	}

	@After
	public void tearDown() {
		// File logging is switched off again so later tests write no log.
		Logger.setFileLogging(false);
		Host.reset();
	}

	private static void put(String waiting) {
		// Creates the device's record if it is missing and sets the waiting command. The app
		// clears it to "" once the command is taken.
		Standin.table("remote").computeIfAbsent(IMEI, k -> Standin.record()).put("waiting", waiting);
	}

	@Test
	public void pollStartsTheTrackerAndPushUploadsTheLog() {
		put("start");
		// The periodic poll picks up "start" within the advanced time, starts the tracker and
		// empties "waiting".
		Host.advance(10);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		assertEquals("", Standin.table("remote").get(IMEI).get("waiting"));

		Logger.setFileLogging(true);
		put("getlog");
		// A c2dm RECEIVE broadcast sent to this package makes the app fetch the waiting command at
		// once, without waiting for the next poll.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", "cmd"));
		Host.settle();
		Map<String, String> log = Standin.table("logs").get(IMEI);
		// The log is named after today's date followed by _rtt.log. It holds the line written when
		// the push arrived.
		assertEquals(CustomTools.get_current_date("", 0) + "_rtt.log", log.get("name"));
		assertTrue(log.get("text"), log.get("text").contains("(RTT_GCMIntentService)\tpush notification"));
	}

	@Test
	public void settingsGoToTheServerAndComeBack() throws Exception {
		// On export, send_interval_custom goes out as full_time_mode.sbor_time and the IMEI is
		// left out.
		settings.edit().putString("send_interval_custom", "20").commit();
		put("export");
		app.sendBroadcast(new Intent(app, Alarm_Check_Server_Commands.class));
		Host.settle();
		JSONObject kept = new JSONObject(Standin.table("remote").get(IMEI).get("settings"));
		assertEquals("20", kept.getJSONObject("full_time_mode").getString("sbor_time"));
		assertFalse(kept.has("imei"));

		// Round trip: the settings are changed on the server and the "settings" command is queued,
		// and 45 comes back into send_interval_custom.
		kept.getJSONObject("full_time_mode").put("sbor_time", "45");
		Standin.table("remote").get(IMEI).put("settings", kept.toString());
		put("settings");
		app.sendBroadcast(new Intent(app, Alarm_Check_Server_Commands.class));
		Host.settle();
		assertEquals("45", settings.getString("send_interval_custom", ""));
		assertEquals("", Standin.table("remote").get(IMEI).get("waiting"));
	}

	@Test
	public void screenRegistersForPushAndCheckShowsTheResult() {
		Activity_Settings_Server_Control screen = Robolectric.setupActivity(Activity_Settings_Server_Control.class);
		// Before registering, the state row shows push_error.
		assertEquals(screen.getString(R.string.push_error), screen.findPreference("pref_push_notification_state").getTitle());
		click(screen, "pref_push_notification_update");
		String code = settings.getString("push_code", "");
		assertFalse(code.isEmpty());
		assertEquals(screen.getString(R.string.push_ok), screen.findPreference("pref_push_notification_state").getTitle());
		assertEquals(screen.getString(R.string.push_code_filled), screen.findPreference("pref_push_notification_update").getSummary());
		// Registering arms the server check about 2 s ahead. The last argument allows 1 s of
		// slack.
		assertEquals(2, seconds_to_check(), 1);

		click(screen, "pref_check_on_server");
		Host.settle();
		// A check sends the stored push code to the server and shows the answer push_text_1009.
		assertEquals(code, Standin.table("remote").get(IMEI).get("pushcode"));
		assertEquals(screen.getString(R.string.push_text_1009), alert());

		CustomListPreference updates = (CustomListPreference) screen.findPreference("pref_server_updates");
		assertEquals("Once a day", updates.getSummary());
		// Picking 3600 changes the summary and re-arms the check 3600 s ahead.
		assertTrue(updates.getOnPreferenceChangeListener().onPreferenceChange(updates, "3600"));
		assertEquals("Every hour", updates.getSummary());
		assertEquals(3600, seconds_to_check(), 1);
	}

	@Test
	public void wrongPasswordIsShownAndNoNetworkMarksTheCheckFailed() {
		settings.edit().putString("pref_lgt_passwd", "pw2").commit();
		put("start");
		Activity_Settings_Server_Control screen = Robolectric.setupActivity(Activity_Settings_Server_Control.class);
		click(screen, "pref_check_on_server");
		Host.settle();
		// With the wrong password the check answers push_text_1002, and the waiting "start" is
		// never acted on.
		assertEquals(app.getString(R.string.push_text_1002), alert());
		assertNull(Host.service(Service_AllTimeGps.class));

		settings.edit().putString("pref_lgt_passwd", "pw").putString("pref_server_updates", "1800").commit();
		// Both the active network and the network list are cleared, so the app sees no connection
		// at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
		app.sendBroadcast(new Intent(app, Alarm_Check_Server_Commands.class));
		Host.settle();
		// The check is marked failed and the command stays waiting for a later run.
		assertTrue(settings.getBoolean("pref_server_control_failed", false));
		assertEquals("start", Standin.table("remote").get(IMEI).get("waiting"));
		// A registration that fails for want of network keeps the code stored before.
		settings.edit().putString("push_code", "code1").commit();
		click(screen, "pref_push_notification_update");
		assertEquals("code1", settings.getString("push_code", ""));
		// The alarm keeps the 1800 s stored in pref_server_updates.
		assertEquals(1800, seconds_to_check(), 1);
	}

	@Test
	public void appStartStoresThePlatformOfTheDevice() {
		((App_Application) app).onCreate();
		// App start runs the platform check. It stores the account's platform and marks it
		// confirmed.
		Host.advance(2);
		assertEquals("track2.example", settings.getString("m_platform", ""));
		assertTrue(settings.getBoolean("platform_confirm", false));

		// The confirming code alone confirms no platform of its own, and the service still stops.
		// The request waits here, and the answer is handed over as the task hands it.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Service_CheckPlatform check = Robolectric.buildService(Service_CheckPlatform.class).create().startCommand(0, 1).get();
		check.processFinish("1000");
		// The "-" default tells a stored empty value apart from a missing key.
		assertEquals("", settings.getString("m_platform", "-"));
		assertTrue(shadowOf(check).isStoppedBySelf());
	}

	@Test
	public void fakeCheckerReportsItsLevelOnceADay() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
		String first = "";
		// The same day is run twice. Each run writes a new fake_status ending in "|1", yet the
		// server gets only one report.
		for (int run = 0; run < 2; run++) {
			app.sendBroadcast(new Intent(app, Alarm_OneTimeGpsChecker.class));
			Host.advance(7);
			String status = settings.getString("fake_status", "");
			assertTrue(status, status.endsWith("|1"));
			assertNotEquals(first, status);
			first = status;
		}
		// After both runs date_app holds today's date followed by 1.
		assertEquals(CustomTools.get_current_date(":", 0) + "1", settings.getString("date_app", ""));
		assertEquals("1", Standin.table("fake").get(IMEI).get("level"));
		assertEquals("1", Standin.table("fake").get(IMEI).get("reports"));
	}

	/** Taps the preference of that key on the screen. */
	private static void click(android.preference.PreferenceActivity screen, String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		ListAdapter items = root.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				// There is no break, so every item with the key is clicked.
				root.onItemClick(null, null, i, 0);
			}
		}
		// Settles so that what the click set off has run before the caller checks.
		Host.settle();
	}

	/** The text of the Activity_OK_Alert the app started last, after checking that it opens. */
	private String alert() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_OK_Alert.class.getName(), intent.getComponent().getClassName());
		// The alert is built from the intent the app started. Its close button must finish it, and
		// the text is still read afterwards.
		Activity_OK_Alert alert = Robolectric.buildActivity(Activity_OK_Alert.class, intent).setup().get();
		alert.findViewById(R.id.btn_alert_close).performClick();
		assertTrue(alert.isFinishing());
		return ((TextView) alert.findViewById(R.id.textview_message)).getText().toString();
	}

	/** Seconds from now until the armed Alarm_Check_Server_Commands fires. */
	private long seconds_to_check() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(Alarm_Check_Server_Commands.class.getName())) {
				// Adding 500 rounds to the nearest second. For example, 2,400 ms left gives (2400
				// + 500) / 1000 = 2. When no check alarm is armed the result is -1.
				return (alarm.triggerAtTime - System.currentTimeMillis() + 500) / 1000;
			}
		}
		return -1;
	}
}
