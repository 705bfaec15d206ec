/*
 * Application entry point that prepares shared infrastructure before any component runs. onCreate
 * configures the Logger from preferences and the debuggable flag, fixes the app folder, registers
 * the SQLite table schemas, and then runs UpdateVersions. UpdateVersions rewrites fixed values on
 * every start, imports default settings on first run, and walks stored settings forward through a
 * chain of version migrations. Afterwards onCreate arms or cancels the server-command alarm and
 * starts the platform-check and accelerometer services when their preferences call for them.
 * super.onCreate() runs only after all of this.
 */
package com.app.realtimetracker;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.Settings_Import;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class App_Application extends Application {
	@Override
	public void onCreate() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor settings_editor = settings.edit();
		boolean is_log_mode = settings.getBoolean("pref_log_mode", false);
		// Debug logging follows FLAG_DEBUGGABLE of the installed app, independently of
		// pref_log_mode, which controls only file logging.
		boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		Logger.setDebugLogging(isDebuggable);
		Logger.setFileLogging(is_log_mode);
		Logger.setFileName("rtt");
		String app_version="";
		try {
			// The version name is handed to the Logger; if the package lookup fails, "n/a" is used
			// instead.
			app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("Create string", "", e, false);
			app_version = "n/a";
		}
		Logger.setAppVersion(app_version);
		Logger.setContext(getApplicationContext());
		String app_folder_path = settings.getString("app_folder", "");
		// A missing or empty app_folder is replaced by an "rtt" folder under external storage and
		// persisted, so later starts reuse it.
		if ((app_folder_path == null) || (app_folder_path.equals(""))) {
			app_folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rtt";
			settings_editor.putString("app_folder", app_folder_path);
			settings_editor.commit();
		}
		// The "/Log" suffix goes only to the logger path; the stored app_folder stays without it.
		app_folder_path = app_folder_path  + "/Log";
	    Logger.setFilePath(app_folder_path);
	    // ExceptionHandler becomes the default uncaught-exception handler only in log mode;
	    // otherwise the platform default stays.
	    if (is_log_mode) {
	    	Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this));
	    }
		// Maps each table name to a parenthesised SQLite column list, and each of the four tables
		// has an autoincrement _id.
		Map<String, String> tables = new HashMap<String, String>();
    	String coords_queue = "( _id integer primary key autoincrement, coord_string text not null);";
    	String links = "( _id integer primary key autoincrement, link_address text not null, link_name " +
				"text not null, link_password text not null, link_date_from text not null, link_date_to text not null, link_time_from text not null, link_time_to text not null);";
    	String shedulers_fields = "( _id integer primary key autoincrement, sc_name text not null, sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);";
    	String times_fields = "( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null, tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);";
    	tables.put("coords_queue", coords_queue);
    	tables.put("link_table", links);
    	tables.put("shedulers", shedulers_fields);
    	tables.put("times", times_fields);
		// Initialised before UpdateVersions and before any service is started from this method.
		SQL_DataBaseManager.initialize(getApplicationContext(), "rtt_queue.db", tables, 4);
		UpdateVersions(settings);
		// pref_server_control defaults to true, so a fresh install arms
		// Alarm_Check_Server_Commands with 5 in Calendar.SECOND units. Turning the preference off
		// cancels the alarm at the next start.
		if (settings.getBoolean("pref_server_control", true)) {
			Commons.StartAlarm(getApplicationContext(), Alarm_Check_Server_Commands.class, "RTT_Application", Calendar.SECOND, 5);
		} else {
			Commons.StopAlarm(getApplicationContext(), Alarm_Check_Server_Commands.class, "RTT_Application");
		}
		// Skipped until an IMEI is stored; on first run before Android M, UpdateVersions stores
		// one just above.
		if (!settings.getString("pref_imei", "").equals("")) {
			// Service_CheckPlatform asks once per start of the app which platform the device is on.
			Commons.StartService(this, Service_CheckPlatform.class, 1);
		}
		int acc_mode = 0;
		try {
			// pref_acc_mode is stored as a string; a non-numeric value falls back to 0, which
			// leaves the accelerometer service off.
			acc_mode = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
		} catch (NumberFormatException e) {
			Logger.e("", "", e, false);
			acc_mode = 0;
		}
		if (acc_mode == 1) {
			Commons.StartService(this, AccelerometerService.class, 1);
		}
		Logger.i("app_application", "onCreate", false);
		super.onCreate();
	}
	
	/**
	 * Runs on every start in three phases. It first rewrites values that must hold each time, then
	 * handles first run, then migrates settings saved by older versions step by step. Each step
	 * leaves old_version at the version its settings now match.
	 */
	private void UpdateVersions(SharedPreferences settings) {
		//получаем последнюю и сохраненную версии приложени¤
		SharedPreferences.Editor settings_editor = settings.edit();
		int app_version = -1;
		try {
			// versionCode of the installed package, or -1 if the lookup fails.
			app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		// A switch mode left on when the process ended is cleared at every start.
		settings_editor.putBoolean("switch_mode", false);
		settings_editor.commit();
		Logger.i("main", "Swith mode = false", false);
		String snd_interval_default = settings.getString("send_interval", "");
		// send_interval is set to "10" only when it is empty, so a user's choice survives.
		if ("".equals(snd_interval_default)) {
			settings_editor.putString("send_interval", "10");
			settings_editor.commit();
		}
		// Server address and port are overwritten on every start, so any other stored value lasts
		// only until the next restart.
		settings_editor.putString("server_ip", "srv1.tracker.example");
		settings_editor.putInt("server_port", 3349);
		settings_editor.commit();
		int old_version;
		// first_run defaults to true, so this block runs once on a fresh install.
		if (settings.getBoolean("first_run", true)) {
			old_version = settings.getInt("old_version", 0);
			// On a fresh install old_version is unset (0) and receives the current versionCode.
			// The migration chain below then finds nothing older and is skipped.
			if (old_version == 0) {
				settings_editor.putInt("old_version", app_version);
				settings_editor.commit();
			}
			// Imports the built-in default settings as a JSON string, with all twenty boolean
			// arguments true.
			new Settings_Import(this).import_settings("{\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"11\",\"indicator\": true,\"imei\": \"\",\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"sos_mode\": {\"number3\": \"\",\"sos_sms\": {\"map\": \"10\",\"custom_text_possition\": \"0\",\"custom_text_text\": \"\",\"custom_text_state\": true,\"map_link\": true,\"coordinate\": true,\"save_outcome\": false },\"number2\": \"\",\"number1\": \"\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"sms_control\": {\"state\": false,\"number3\": \"\",\"number2\": \"\",\"number1\": \"\"},\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":true,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"}}",
					true, true, true, true,
					true, true, true, true,
					true, true, true, true,
					true, true, true, true,
					true, true, true, true);
			//до Android M считываем имей сразу
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				String phone_imei = Commons.getImei(this);
				if ((phone_imei != null) && (!phone_imei.equals(""))) {
					settings_editor.putString("pref_imei", phone_imei);
					settings_editor.commit();
				}
			}
			
			// first_run is cleared only after the import and the IMEI read; on Android M and later
			// the permissions screen opens next.
			settings_editor.putBoolean("first_run", false);
			settings_editor.commit();
			set_permissions();
		}
		// Installs that lack the old_version key read as 9, the oldest version the chain handles.
		old_version = settings.getInt("old_version", 9);
		// Each step either matches one exact version and raises it, or catches any version below
		// the next known one. Example: a stored 22 fails the 9 and 19 checks and is raised to 25
		// by the below-25 step. It then passes 25→26, 26→27, 27→28 and 28→29, and finally jumps to
		// app_version if that is higher.
		if (old_version < app_version){
			//проверяем версию сохраненную и переписываем настройки
			if (old_version == 9) {
				// Version 9 settings get the GPS-off alert on, and both collection types become
				// "1".
				settings_editor.putBoolean("notgps_alert", true);
				settings_editor.putString("custom_sbor_type", String.valueOf(1));
				settings_editor.putString("econom_sbor_type", String.valueOf(1));
				settings_editor.putInt("old_version", 19);
				settings_editor.commit();
			}
			// Re-read after every step, because the previous step may have just changed it.
			old_version = settings.getInt("old_version", 9);
			if (old_version < 19) {
				settings_editor.putInt("old_version", 19);
				settings_editor.commit();
			}
			old_version = settings.getInt("old_version", 9);
			if (old_version == 19) {
				settings_editor.putBoolean("pref_update_notification", false);
				settings_editor.putBoolean("pref_auto_check_updates", true);
				settings_editor.putBoolean("pref_devadmin", false);
				settings_editor.putInt("old_version", 25);
				settings_editor.commit();
			}
			old_version = settings.getInt("old_version", 9);
			if (old_version < 25) {
				settings_editor.putInt("old_version", 25);
				settings_editor.commit();
			}
			//названия карт и положение текста переводим в индексы
			old_version = settings.getInt("old_version", 9);
			if (old_version == 25) {
				// The map choice was stored as a display name and becomes the index of that name
				// in R.array.mmaps. It is left as is when no entry matches.
				String selected_map = settings.getString("pref_smsedit_mapslist", "Yandex maps");
				Resources r = this.getResources();
				String[] variants = r.getStringArray(R.array.mmaps);
				for (int i = 0; i < variants.length; i++) {
					if (selected_map.equals(variants[i])) {
						settings_editor.putString("pref_smsedit_mapslist", String.valueOf(i));
						settings_editor.commit();
						break;
					}
				}
				String[] variants_text = r.getStringArray(R.array.text_place);
				String selected_text_pos = settings.getString("pref_smsedit_textplace", "");
				// For the text position, empty or the first entry becomes "0" and the second entry
				// becomes "1"; anything else stays unchanged.
				if (selected_text_pos.equals(""))  {
					settings_editor.putString("pref_smsedit_textplace", "0");
				} else {
					if (selected_text_pos.equals(variants_text[0])) {
						settings_editor.putString("pref_smsedit_textplace", "0");
					} else if (selected_text_pos.equals(variants_text[1])) {
						settings_editor.putString("pref_smsedit_textplace", "1");
					}
				}
				settings_editor.putInt("old_version", 26);
				settings_editor.commit();
			}
			old_version = settings.getInt("old_version", 9);
			if (old_version == 26) {
				settings_editor.putBoolean("pref_server_control", true);
				settings_editor.putString("pref_server_updates", "86400");
				settings_editor.putInt("old_version", 27);
				settings_editor.commit();
			}
			old_version = settings.getInt("old_version", 9);
			if (old_version == 27) {
				settings_editor.putString("pref_acc_sense", "1.0");
				settings_editor.putString("pref_acc_time_sense", "60");
				settings_editor.putString("pref_acc_mode", "0");
				settings_editor.putString("pref_acc_shake", "0");
				settings_editor.putString("pref_acc_sleep", "0");
				settings_editor.putInt("old_version", 28);
				settings_editor.commit();
			}
			old_version = settings.getInt("old_version", 9);
			if (old_version == 28) {
				settings_editor.putString("accuracy_econom", "1");
				settings_editor.putBoolean("pref_acc_screen", false);
				settings_editor.putBoolean("pref_wakeup_device", false);
				settings_editor.putFloat("pref_brightness", 0.1f);
				settings_editor.putString("pref_time_screenon", "0.5");
				settings_editor.putString("pref_wakeup_mode", "0");
				settings_editor.putInt("old_version", 29);
				settings_editor.commit();
				// Moving to 29 also clears any stored update offer and marks changes to be shown.
				reset_update(settings, true);
			}
			old_version = settings.getInt("old_version", 9);
			// Catches every version past 29 that is still below the installed one: stored update
			// state is reset and old_version becomes the current versionCode.
			if (old_version < app_version) {
				reset_update(settings, true);
				settings_editor.putInt("old_version", app_version);
				settings_editor.commit();
			}
		}
	}
	
	/**
	 * Clears the stored update availability, parameters and timestamp, and saves show_changes
	 * under show_update_changes.
	 */
	private void reset_update(SharedPreferences settings, boolean show_changes) {
		SharedPreferences.Editor settings_editor = settings.edit();
		settings_editor.putBoolean("update_available", false);
		settings_editor.putString("update_params", "");
		settings_editor.putLong("update_timestamp", 0);
		settings_editor.putBoolean("show_update_changes", show_changes);
		settings_editor.commit();
	}
	
	private void set_permissions() {
		// Runs only on Android M and later. FLAG_ACTIVITY_NEW_TASK is required because the
		// activity is started from the application context rather than from an Activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent permissions = new Intent(getApplicationContext(), Activity_Permissions_List.class);
			permissions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(permissions);
		}
	}

}
