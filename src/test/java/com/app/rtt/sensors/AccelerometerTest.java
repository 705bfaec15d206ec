package com.app.rtt.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Host;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.rtt.settings.Activity_Settings_Accelerometer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Settings, events, accelerometer: the service acts on the sensor's shakes and stillness, and the
 * test screen returns the sensitivity. The manager times readings by the wall clock, so the test
 * waits between them (more than the 100 ms the manager needs, and the time set for stillness).
 */
@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {
	/**
	 * Still: near gravity on z alone. Shaken: every axis well away from it.
	 */
	private static final float[] STILL = {0f, 0f, 9.5f};
	private static final float[] SHAKEN = {6f, 6f, 15f};

	private Application app;
	private SharedPreferences settings;
	private Activity_Settings_Accelerometer screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
		// Without an accelerometer registered, getDefaultSensor finds none and no reading can be
		// sent.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		screen = Robolectric.setupActivity(Activity_Settings_Accelerometer.class);
	}

	@After
	public void tearDown() {
		Host.reset();
		// The manager is static: a test screen left open keeps it for the next test.
		AccelerometerManager.stopListening();
	}

	@Test
	public void shakeStartsTrackerAndStillnessSwitchesToEconomy() throws Exception {
		// The screen only warns below 30 s and stores what is typed.
		click("pref_acc_time_sense");
		((EditTextPreference) screen.findPreference("pref_acc_time_sense")).getEditText().setText("1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		// "1" is stored although it is under 30, so stillness here takes just over a second.
		assertEquals("1", settings.getString("pref_acc_time_sense", ""));
		choose("pref_acc_shake", "1");
		choose("pref_acc_sleep", "1");
		choose("pref_acc_mode", "1");
		// Mode 1 starts AccelerometerService once time moves on.
		Host.advance(2);
		assertNotNull(Host.service(AccelerometerService.class));

		// A still reading first gives the shaken one something to differ from.
		read(STILL);
		read(SHAKEN);
		Host.advance(2);
		// A shake with shake setting 1 starts the all-time tracker, which stores start type 4.
		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertNotNull(Host.service(Service_AllTimeGps.class));

		read(STILL);
		read(STILL);
		// Waits past the 1 s of stillness set above, so the next still reading ends it.
		Thread.sleep(1100);
		read(STILL);
		Host.settle();
		// Stillness with sleep setting 1 switches to economy: start type 2, econom_mode set, the
		// tracker stopped.
		assertEquals(2, settings.getInt("Service_start_type", 0));
		assertTrue(settings.getBoolean("econom_mode", false));
		assertNull(Host.service(Service_AllTimeGps.class));
	}

	@Test
	public void screenOnlyShakeCountsWhileScreenIsOff() throws Exception {
		click("pref_acc_screen");
		assertTrue(settings.getBoolean("pref_acc_screen", false));
		choose("pref_acc_shake", "2");
		choose("pref_acc_mode", "1");
		Host.advance(2);

		read(STILL);
		read(SHAKEN);
		read(STILL);
		Host.advance(11);
		// While the screen is on, the shake is ignored.
		assertEquals(0, settings.getInt("Service_start_type", 0));

		// Both the power manager and the broadcast say the screen is off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.advance(11);
		read(SHAKEN);
		read(STILL);
		Host.advance(11);
		// Shake setting 2 starts a one-time request, which stores start type 1.
		assertEquals(1, settings.getInt("Service_start_type", 0));
		assertNotNull(Host.service(Service_OneTimeGps.class));
	}

	@Test
	public void whileTrackingRunsWithTheTrackerOnly() {
		choose("pref_acc_mode", "2");
		Host.advance(2);
		// Mode 2 runs the service only while the tracker runs.
		assertNull(Host.service(AccelerometerService.class));

		Robolectric.setupActivity(Activity_RealTimeTracker.class).findViewById(R.id.btn_start).performClick();
		Host.advance(2);
		assertNotNull(Host.service(AccelerometerService.class));

		choose("pref_acc_mode", "0");
		Host.settle();
		assertNull(Host.service(AccelerometerService.class));
		assertFalse(AccelerometerManager.isListening());
	}

	@Test
	public void testScreenShowsReadingsAndReturnsSensitivity() throws Exception {
		settings.edit().putString("pref_acc_sense", "1.5").commit();
		click("pref_acc_test");
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		ActivityController<AccelerometerDemo> controller = Robolectric.buildActivity(AccelerometerDemo.class, started).setup();
		AccelerometerDemo demo = controller.get();
		SeekBar bar = (SeekBar) demo.findViewById(R.id.sense_seekbar);
		// The bar shows the sensitivity in tenths: 1.5 is 15, and 37 is 3.7.
		assertEquals(15, bar.getProgress());

		read(STILL);
		read(STILL);
		read(SHAKEN);
		assertEquals("x : 6.0", ((TextView) demo.findViewById(R.id.force_x)).getText().toString());
		// 17.5 is (6 + 6 + 15) minus (0 + 0 + 9.5), the reading before it.
		assertEquals("17.5", ((TextView) demo.findViewById(R.id.textview_force_summ)).getText().toString());

		bar.setProgress(37);
		assertEquals("3.7", ((TextView) demo.findViewById(R.id.sense_value)).getText().toString());
		// The bar is set back to 15 before closing, so the stored 1.5 must come back unchanged.
		bar.setProgress(15);
		demo.findViewById(R.id.acc_close_test).performClick();
		assertTrue(demo.isFinishing());
		controller.pause().stop().destroy();
		shadowOf(screen).receiveResult(started, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
		assertEquals("1.5", settings.getString("pref_acc_sense", ""));
	}

	/** Picks a value of a list, as its row in the list's dialog does. */
	private void choose(String key, String value) {
		ListPreference pref = (ListPreference) screen.findPreference(key);
		// The value is stored only if the listener accepts it.
		if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
			pref.setValue(value);
		}
		idle();
	}

	private void click(String key) {
		Host.click(screen, key);
	}

	/** One reading of the sensor, a little later than the one before. */
	private void read(float[] values) throws InterruptedException {
		// 150 ms keeps each reading past the manager's minimum spacing.
		Thread.sleep(150);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values.clone())
				.setTimestamp(System.nanoTime()).build());
		idle();
	}

	private SensorManager sensors() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
