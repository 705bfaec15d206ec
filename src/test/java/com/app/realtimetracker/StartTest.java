package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: on a fresh install the host creates App_Application, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensMainScreenStopped() {
		// The runner creates the application class named in the manifest, so App_Application's
		// start-up runs before any screen.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App_Application);
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertTrue(((ImageButton) activity.findViewById(R.id.btn_start)).isEnabled());
		assertFalse(((ImageButton) activity.findViewById(R.id.btn_stop)).isEnabled());
		// A fresh install stores 0 rather than leaving the key absent, which would read as -1.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Service_start_type", -1));
	}
}
