/*
 * Builds a settings screen from the update_po XML resource and wires two of its entries to click
 * handlers. One handler reads stored preferences to pick the build name and flags, then starts a
 * CheckVersionTask; the other opens Activity_VersionsList. The screen also keeps the
 * shared-preference flag "update_activity" true while it is in the foreground and false after it
 * pauses. onCreate writes the flag and sets is_oncreate, so the first onResume skips a second
 * write. The single editor made in onCreate is reused by onResume and onPause.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Activity_VersionsList;
import com.app.realtimetracker.R;
import com.lorvito.updater.CheckVersionTask;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_Settings_UpdatePO extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private static final String Tag = "RTT_Activity_Settings_Update";
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	/**
	 * Set by onCreate after it has already written "update_activity", so that the onResume that
	 * follows does not write it again.
	 */
	private boolean is_oncreate = false;

	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.update_po);
		is_oncreate = true;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept in a field because onResume and onPause reuse this editor; both run only after
		// onCreate, so it is never null there.
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		settings_editor.putBoolean("update_activity", true);
		// commit writes synchronously, so the flag is stored before the screen is shown.
		settings_editor.commit();

		// //////////////////проверить наличие обновлений
		Preference check_update = findPreference("pref_check_update");
		// findPreference returns null when the key is missing from the resource, so the call below
		// throws; the exception is logged and the entry is left without a handler.
		try {
			check_update
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(
								Preference preference) {

							String app_name = "rtt";
							boolean host_usr = false;
							// Any m_platform other than empty or "platform.example" (compared
							// ignoring case) checks the "hrtt" build with host_usr set; otherwise
							// "rtt" is checked.
							if ((!settings.getString("m_platform", "").equals(""))
									&& (!settings.getString("m_platform", "")
											.equalsIgnoreCase(
													"platform.example"))) {
								app_name = "hrtt";
								host_usr = true;
							}
							// The installed version code is passed to CheckVersionTask together
							// with the stored folder and the notification flag.
							int version_code = CustomTools
									.get_version_code(Activity_Settings_UpdatePO.this);
							String app_folder = settings.getString(
									"app_folder", "");
							boolean upd_notification = settings.getBoolean("pref_update_notification", false);
							// The application context is passed, so the task does not hold a
							// reference to this activity.
							CheckVersionTask tsk = new CheckVersionTask(
									getApplicationContext(), version_code, 0, host_usr,
									app_folder, upd_notification, 0);
							tsk.execute(app_name);

							// Returning true marks the click as handled.
							return true;
						}
					});
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

		// /////////////показать список изменений
		Preference changes_list = findPreference("pref_changes_list");
		// Same null guard as above, for a missing "pref_changes_list" entry.
		try {
			changes_list
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(
								Preference preference) {

							Intent intent = new Intent(
									Activity_Settings_UpdatePO.this,
									Activity_VersionsList.class);
							startActivity(intent);

							return true;
						}
					});
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}
	}

	/**
	 * Returns true for every call, so any change reaching this listener is accepted unchanged.
	 */
	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1) {

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(Tag, "resume", false);

		// Sequence create, resume writes true once in onCreate; a later pause then resume writes
		// false in onPause and true again here.
		if (!is_oncreate) {
			settings_editor.putBoolean("update_activity", true);
			settings_editor.commit();
		} else
			is_oncreate = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(Tag, "pause", false);
		// Cleared on every pause, so the flag is true only between a resume and the next pause.
		settings_editor.putBoolean("update_activity", false);
		settings_editor.commit();
	}
}
