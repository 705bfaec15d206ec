/*
 * Settings screen for control through the server. It reports whether push notifications can work,
 * based on the Google Play services state and the stored push_code, and lets the user register for
 * a new code, request server commands at once, or choose how often they are checked. Registration
 * runs in GCMRegistrationTask off the UI thread; its result is saved, both push preferences are
 * redrawn, and the command-check alarm is started. Changing the check interval calls
 * Commons.StartAlarm for that alarm with the new number of seconds.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.rtt.gcm.GCMIntentService;
import com.app.rtt.settings.views.CustomListPreference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lib.logger.Logger;

import java.io.IOException;
import java.util.Calendar;

public class Activity_Settings_Server_Control extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	// set tags for log messages (error, debug, exception)
	private final static String Tag = "RTT_Activity_Settings_SMS";

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);

		addPreferencesFromResource(R.xml.remote_server);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();

		// Both status preferences are filled before any click listener is set; each call queries
		// Google Play services on its own.
		set_push_notification_state();
		set_push_notification_code();

		Preference pref_push_update = findPreference("pref_check_on_server");
		// Unlike the other lookups here, this one is not wrapped in a try block, so the layout
		// must contain pref_check_on_server.
		pref_push_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intentService = new Intent(Activity_Settings_Server_Control.this, GCMIntentService.class);
				intentService.putExtra("message", "cmd");
				intentService.putExtra("show_result", true);
				startService(intentService);
				return true;
			}
		});

		CustomListPreference pref_server_updates = (CustomListPreference) findPreference("pref_server_updates");
		try {
			// With no stored value the interval defaults to "86400", which is shown as the fifth
			// caption.
			int value = Integer.valueOf(preferences.getString("pref_server_updates", "86400"));
			pref_server_updates.setSummary(translate_server_updates(value));
			pref_server_updates.setOnPreferenceChangeListener(this);
		} catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
		}
	}

	/**
	 * Only the five intervals 900, 1800, 3600, 43200 and 86400 have captions, at indices 0 to 4 of
	 * server_updates; e.g. 3600 gives variants[2], and any other value gives an empty string.
	 */
	private String translate_server_updates(int value) {
		String s_value = "";
		String[] variants = getResources().getStringArray(R.array.server_updates);
		try {
			if (value == 900)
				s_value = variants[0];
			else if (value == 1800)
				s_value = variants[1];
			else if (value == 3600)
				s_value = variants[2];
			else if (value == 43200)
				s_value = variants[3];
			else if (value == 86400)
				s_value = variants[4];
		} catch (IndexOutOfBoundsException e) {
		}
		return s_value;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// After the summary is set, Commons.StartAlarm receives Alarm_Check_Server_Commands,
		// Calendar.SECOND and the chosen value, e.g. "1800" passes 1800. Returning true lets the
		// framework store the choice.
		if (preference.getKey().equals("pref_server_updates")) {
			try {
				int value = Integer.valueOf(newValue.toString());
				preference.setSummary(translate_push_update(value));
				Logger.i(Tag, "new value = " + value, false);
				Commons.StartAlarm(getApplicationContext(), Alarm_Check_Server_Commands.class, Tag, Calendar.SECOND, value);
			} catch (NumberFormatException e) {
				Logger.e(Tag, "", e, false);
			}
		}
		return true;
	}

	/**
	 * gp comes from isGooglePlayInstalled. A value of 1 or 2 shows the matching Play services
	 * error. With services available (0), an empty push_code shows an error and a stored one shows
	 * OK. Because the Play services checks come first, their error wins even when a code is
	 * stored.
	 */
	private void set_push_notification_state() {

		int gp = isGooglePlayInstalled(this);
		String code = preferences.getString("push_code", "");

		Preference pref_push_notification_state = findPreference("pref_push_notification_state");

		try {
			String text = "";
			String summary = "";
			if (gp == 1) {
				text = getString(R.string.push_error);
				summary = getString(R.string.push_error1);
			} else if (gp == 2) {
				text = getString(R.string.push_error);
				summary = getString(R.string.push_error2);
			} else if (code.equals("")) {
				text = getString(R.string.push_error);
				summary = getString(R.string.push_error3) + "\r\n" + getString(R.string.push_ok_summary);
			} else if (gp == 0 && !code.equals("")) {
				text = getString(R.string.push_ok);
				summary = getString(R.string.push_ok_summary);
			}
			pref_push_notification_state.setTitle(text);
			pref_push_notification_state.setSummary(summary);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Any Play services problem (gp above 0) disables the registration preference; otherwise its
	 * summary says whether a push_code is stored. The click listener that starts a
	 * GCMRegistrationTask is set in both cases.
	 */
	private void set_push_notification_code() {

		int gp = isGooglePlayInstalled(this);
		String code = preferences.getString("push_code", "");

		Preference pref_push_notification_update = findPreference("pref_push_notification_update");

		try {
			if (gp > 0) {
				pref_push_notification_update.setEnabled(false);
				pref_push_notification_update.setSummary(getString(R.string.push_code_disabled));
			} else {
				if (code != null && !code.equals("")) {
					pref_push_notification_update.setSummary(getString(R.string.push_code_filled));
				} else {
					pref_push_notification_update.setSummary(getString(R.string.push_code_empty));
				}
			}

			pref_push_notification_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					GCMRegistrationTask gcm = new GCMRegistrationTask();
					gcm.execute();

					return true;
				}
			});
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

	}

	private String translate_push_update(int value) {
		String s_value = "";
		String[] variants = getResources().getStringArray(R.array.server_updates);
		try {
			if (value == 900)
				s_value = variants[0];
			else if (value == 1800)
				s_value = variants[1];
			else if (value == 3600)
				s_value = variants[2];
			else if (value == 43200)
				s_value = variants[3];
			else if (value == 86400)
				s_value = variants[4];
		} catch (IndexOutOfBoundsException e) {
		}
		return s_value;
	}

	/**
	 * Reduces the Play services availability result to three states: 0 when available, 1 for an
	 * error the user can resolve, 2 for any other error.
	 */
	public static int isGooglePlayInstalled(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		int state = 0;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				state = 1;
			} else {
				state = 2;
			}
		}
		return state;
	}

	/**
	 * An inner class, so onPostExecute can use the activity's editor and redraw its preferences;
	 * doInBackground makes the network register call away from the UI thread.
	 */
	public class GCMRegistrationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// A failed register call returns null, so onPostExecute keeps the stored code.
			String gcmRegId = null;
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			try {
				gcmRegId = gcm.register("YOUR_GCM_SENDER_ID");
				Logger.i("", "gcmRegId - " + gcmRegId, false);
			} catch (IOException e) {
				Logger.e("", "", e, false);
			}

			return gcmRegId;
		}

		@Override
		protected void onPostExecute(String result) {

			// result is null only when the registration failed; push_code and alarm 13 then stay.
			if (result != null) {
				// Runs on the UI thread. The new code is committed first so the two refresh calls
				// read it; then Commons.StartAlarm is called for Alarm_Check_Server_Commands with
				// 2 and Calendar.SECOND.
				editor.putString("push_code", result);
				editor.commit();

				Logger.i("", "gcmRegId - " + result, false);
				
				set_push_notification_state();
				set_push_notification_code();
				
				Commons.StartAlarm(getApplicationContext(), Alarm_Check_Server_Commands.class, "RTT_Application", Calendar.SECOND, 2);
			}
		}

	}
}
