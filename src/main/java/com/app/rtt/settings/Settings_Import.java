/*
 * Imports tracker settings from a JSON document into the app's default SharedPreferences, the
 * schedule tables in SQLite, widget component states, server-check alarms and the accelerometer
 * service. import_settings parses the text once. For each section whose boolean flag is true, it
 * either writes preferences directly or passes the sub-object to a private load_ helper;
 * load_from_file reads a file and forwards to it. All writers share one SharedPreferences.Editor
 * made in the constructor and commit after every value, so each value that succeeds is kept even
 * when later ones fail. Each read sits in its own try block, so a missing or mistyped key is
 * logged and skipped rather than ending the import.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only the context and the preference handles, so one instance can run several imports;
 * nothing is returned and failures show up only in the log.
 */
public class Settings_Import {
	
	private final static String Tag = "RTT_Settings_Import";
//======================================================================================================================
	
	private Context context;
	/**
	 * Read only by load_accelerometr, which checks Service_start_type when the imported
	 * accelerometer mode is 2.
	 */
	private SharedPreferences settings;
	/**
	 * Shared by every writer in the class; each put is followed by its own commit, which writes to
	 * storage synchronously.
	 */
	private SharedPreferences.Editor editor;
//=======================================================================================================================
	public Settings_Import(Context context){
		// The context is used for widget component changes, alarms, starting and stopping the
		// accelerometer service, and restarting scheduler alarms.
		this.context = context;
		settings =  PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
	}
//=======================================================================================================================
	public void import_settings(String settings_json, boolean imei, boolean authorization, boolean schedule, boolean charge,
			boolean gps_off_alert, boolean full_mode, boolean eco_mode, boolean write_file, boolean sms_control, boolean sos, boolean settings_password,
			boolean start_after_reboot, boolean indicator, boolean log, boolean dev_admin, boolean widgets, boolean update_po, boolean remote, boolean accelerometr, boolean a6settings){
		// If parsing fails, settings_obj stays null and the error is logged. Every enabled section
		// below then throws NullPointerException inside its own try, which is caught and logged,
		// so nothing is imported.
		JSONObject settings_obj = null;
		try {
			settings_obj = new JSONObject(settings_json);
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}
		//IMEI
		if(imei){
			// Every section follows the same pattern: it is read only when its flag is true. A
			// JSONException (key missing or wrong type) or a NullPointerException (document not
			// parsed) is logged with the true flag, and the next section still runs.
			try {
				editor.putString("pref_imei", settings_obj.getString("imei"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//AUTHORIZATION
		if(authorization){
			try {
				load_authorization(settings_obj.getJSONObject("authorization"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//SCHEDULE
		if(schedule){
			try {
				load_schedule(settings_obj.getJSONObject("schedule"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}	
	   //CHARGE MODE
		if(charge){
			try {
				load_charge(settings_obj.getJSONObject("charge"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//GPS OFF ALERT
		if(gps_off_alert){
			try {
				// The JSON key gps_off_alert is stored as notgps_alert; getBoolean also accepts
				// the strings "true" and "false".
				editor.putBoolean("notgps_alert", settings_obj.getBoolean("gps_off_alert"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//FULL MODE
		if(full_mode){
			try {
				load_fulltimemode(settings_obj.getJSONObject("full_time_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//ECO MODE
		if(eco_mode){
			try {
				load_ecomode(settings_obj.getJSONObject("eco_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//WRITE TO FILE
		if(write_file){
			try {
				load_write_file_mode(settings_obj.getJSONObject("write_file_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//SMS CONTROL
		if(sms_control){
			try {
				load_sms_control(settings_obj.getJSONObject("sms_control"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//SOS
		if(sos){
			try {
				load_sos_mode(settings_obj.getJSONObject("sos_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//SETTINGS_PASSWORD
		if(settings_password){
			try {
				load_settings_password(settings_obj.getJSONObject("settings_password"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//AUTOSTART
		if(start_after_reboot){
			try {
				// Stored as a string, not a boolean, under pref_autostart_new; getString also
				// turns a JSON number or boolean into its text form.
				editor.putString("pref_autostart_new", settings_obj.getString("start_after_reboot"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//INDICATOR
		if(indicator){
			try {
				editor.putBoolean("pref_notification", settings_obj.getBoolean("indicator"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//LOG
		if(log){
			try {
				// Besides storing pref_log_mode, the value is handed to Logger at once, so file
				// logging follows the imported setting right away.
				boolean new_value = settings_obj.getBoolean("log");
				editor.putBoolean("pref_log_mode", new_value);
				editor.commit();
				Logger.setFileLogging(new_value);
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//DEVICE ADMIN
		if(dev_admin){
			try {
				// The JSON key admin_mode maps to pref_devadmin; only the preference is written
				// here.
				editor.putBoolean("pref_devadmin", settings_obj.getBoolean("admin_mode"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//WIDGETS
		if(widgets){
			try {
				// The raw string is stored first. Then character 0 controls the Buttons widget
				// component and character 1 the SOS one: '0' disables, '1' enables, and any other
				// character leaves that component as it is. For "10", Buttons is enabled and SOS
				// is disabled.
				String widgets_states = settings_obj.getString("widgets");
				editor.putString("widgets_states", widgets_states);
				editor.commit();
				// A string shorter than two characters throws here. With "1", the Buttons widget
				// is still enabled before charAt(1) fails and is caught below.
				try{
					if(widgets_states.charAt(0) == '0'){// Buttons
						Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
					}else if (widgets_states.charAt(0) == '1'){
						Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
					}
					if(widgets_states.charAt(1) == '0'){// SOS
						Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
					}else if (widgets_states.charAt(1) == '1'){
						Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
					}
				}catch (StringIndexOutOfBoundsException e){
					// Unlike the other handlers this one logs with the false flag; the stored
					// widgets_states string is kept.
					Logger.e(Tag, "", e, false);
				}
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//UPDATE PO
		if(update_po){
			try {
				load_update_po(settings_obj.getJSONObject("update_po"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//REMOTE CONTROL
		if(remote){
			boolean is_remote = true;
			JSONObject remote_setting = null;
			// The remote object is read once. remote_control and update_time are then read in
			// separate try blocks, so either can be stored without the other.
			try {
				remote_setting = settings_obj.getJSONObject("remote");
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}//remote
			try {
				is_remote = remote_setting.getBoolean("remote_control");
				editor.putBoolean("pref_server_control", is_remote);
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}//remote control
			try {
				String time = remote_setting.getString("update_time");
				editor.putString("pref_server_updates", time);
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}//update time
			//Start server check
			if(is_remote) {
				// With remote control on, the Alarm_Check_Server_Commands alarm is started through
				// Commons.StartAlarm with Calendar.SECOND and 5; otherwise it is stopped. The same
				// tag string is passed to both calls.
				Commons.StartAlarm(context, Alarm_Check_Server_Commands.class, "RTT_Settings_Import", Calendar.SECOND, 5);
			}else {
				Commons.StopAlarm(context, Alarm_Check_Server_Commands.class, "RTT_Settings_Import");
			}
		}
		//Accelerometr
		if(accelerometr){
			try {
				load_accelerometr(settings_obj.getJSONObject("accelerometr"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
		}
		//AARM6 Settings
		if(a6settings){
				try {
					// The sub-object is always read here, but load_a6settings writes nothing on
					// Android versions below M.
					load_a6settings(settings_obj.getJSONObject("a6settings"));
				} catch (JSONException e) {
					Logger.e(Tag, "", e, true);
				}catch (NullPointerException e) {
					Logger.e(Tag, "", e, true);
				}	
		}
	}
//=======================================================================================================================	
//=======================================================================================================================	
//=======================================================================================================================	
	private void load_authorization(JSONObject obj){
		//login
		try {
			// The login is stored on its own, so it is kept even if the password or server read
			// below fails.
			editor.putString("pref_lgt_login", obj.getString("login"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
		//password
		try {
			// Both password and coded are read before anything is written, so if coded is missing
			// no password is stored. When coded is true, the text goes through CustomTools.Decode
			// with a fixed key before it is saved; otherwise it is saved as given.
			String passwd = obj.getString("password");
			boolean coded = obj.getBoolean("coded");
			if(coded){
				String real_passwd = CustomTools.Decode(passwd, "kehvmyjsbbdrkp");
				editor.putString("pref_lgt_passwd", real_passwd);
			    editor.commit();
			}else{
				editor.putString("pref_lgt_passwd", passwd);
				editor.commit();
			}
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//server
		try {
			// The JSON key server is stored under m_platform.
			editor.putString("m_platform", obj.getString("server"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_schedule(JSONObject obj){
		// The handle is used only for the last_insert_rowid query; the matching closeDatabase runs
		// after the try, including after a JSONException.
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			JSONArray schedulers_arr = obj.getJSONArray("schedules");
			String str;
			// Old schedules are wiped only when the import has at least one entry, so an empty
			// array leaves the tables as they were. A missing schedules key is a JSONException and
			// is handled below.
			if(schedulers_arr.length() > 0){
				recreate_schedule();
			}
			for(int i = 0; i < schedulers_arr.length(); i++){
				JSONObject sc_obj = schedulers_arr.getJSONObject(i);
				// Single quotes are doubled so imported text cannot break out of the SQL literal
				str = "REPLACE INTO shedulers (sc_name,sc_days,sc_state,sc_empty)" +
						" VALUES ('"+sc_obj.getString("name").replace("'", "''")+"','"+sc_obj.getString("days").replace("'", "''")+"','"+sc_obj.getInt("status")+"','1')";
				// The tables were just rebuilt by recreate_schedule, where _id is the only key and
				// is not supplied, so REPLACE works as a plain insert. sc_empty is always written
				// as 1.
				SQL_DataBaseWrapper.ExecuteQuery(str);
				JSONArray sc_times = sc_obj.getJSONArray("times");
				if(sc_times.length() > 0){// If scheduler has events
					String _id = "";
					// last_insert_rowid() gives the rowid of the latest insert on this connection
					// and is used as the id of the scheduler just written. It must be read before
					// any times row is inserted, because those inserts change it. Each times row
					// stores the id in tm_sc_id, which links it to its scheduler.
					Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);
					if (cursor.moveToFirst())
					_id = String.valueOf(cursor.getInt(0));
					cursor.close();
					for(int j = 0; j < sc_times.length(); j++) {
						JSONObject tm_obj = sc_times.getJSONObject(j);
						str = "REPLACE INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty)" +
								" VALUES ('"+_id+"','"+tm_obj.getString("time").replace("'", "''")+"','"+tm_obj.getInt("event")+"','"+tm_obj.getInt("status")+"', '1')";
						// Each times row holds the time text, the integer event as tm_action and
						// the integer status as tm_state; a missing field throws JSONException and
						// stops the whole loop.
						SQL_DataBaseWrapper.ExecuteQuery(str);
					}
				}
				
			}
		} catch (JSONException e) {
			// On any JSON error the tables are dropped and rebuilt empty, so a half-imported
			// schedule is not kept. An error before the loop starts, such as a missing schedules
			// key, also removes the old schedules.
			Logger.e(Tag, "", e, true);
			recreate_schedule();
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
		// Runs after the tables are rewritten or cleared, so scheduler alarms are restarted
		// against the new contents.
		com.lorvito.sheduler.Commons.RestartAllAlarms(context);
	}
	private void load_charge(JSONObject obj){
		//power on
		try {
			// chargeon maps to power_connected and chargeoff to power_disconnected, both as
			// strings.
			editor.putString("power_connected", obj.getString("chargeon"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
		//power off
		try {
			editor.putString("power_disconnected", obj.getString("chargeoff"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_fulltimemode(JSONObject obj){
		//sbor
		try {
			// sbor_time, sbor_type, sbor_and_send, sbor_and_send_time and foreground_mode map to
			// the custom_* preferences and is_foreground. Each is independent, so one bad key does
			// not block the rest.
			editor.putString("send_interval_custom", obj.getString("sbor_time"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
		//sbor type
		try {
			editor.putString("custom_sbor_type", obj.getString("sbor_type"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//sbor and send cheek
		try {
			editor.putBoolean("custom_send_all", obj.getBoolean("sbor_and_send"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//time
		try {
			editor.putString("custom_send_time_all", obj.getString("sbor_and_send_time"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//foreground mode
	   try {
			editor.putBoolean("is_foreground", obj.getBoolean("foreground_mode"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_ecomode(JSONObject obj){
		//sbor
		try {
			// Economy mode keeps its own keys (send_interval_econom, econom_sbor_type,
			// wait_interval_econom, accuracy_econom), separate from the full-time mode values even
			// where the JSON field names match.
			editor.putString("send_interval_econom", obj.getString("sbor_time"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//sbor type
		try {
			editor.putString("econom_sbor_type", obj.getString("sbor_type"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//wait time
		try {
			editor.putString("wait_interval_econom", obj.getString("wait_time"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//accuracy
		try {
			editor.putString("accuracy_econom", obj.getString("accuracy"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_write_file_mode(JSONObject obj){
		try {
			// state, create_file, file_format, lbs_data and offline_mode map to the file-writing
			// preferences; the two flags are booleans and the other three are strings.
			editor.putBoolean("pref_file_activate_write", obj.getBoolean("state"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		
		try {
			editor.putString("file_change_type", obj.getString("create_file"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		
		try {
			editor.putString("file_format", obj.getString("file_format"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//lbs
		try {
			editor.putBoolean("pref_file_write_lbs", obj.getBoolean("lbs_data"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//offline mode
		try {
			editor.putBoolean("pref_file_offline", obj.getBoolean("offline_mode"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_sms_control(JSONObject obj){
		//state
		try {
			// The on/off state is a boolean, and the three master numbers are stored as strings in
			// separate blocks.
			editor.putBoolean("pref_enable_sms", obj.getBoolean("state"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//number1
		try {
			editor.putString("master_num1", obj.getString("number1"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//number2
		try {
			editor.putString("master_num2", obj.getString("number2"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//number3
		try {
			editor.putString("master_num3", obj.getString("number3"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}

	}
	private void load_sos_mode(JSONObject obj){
		//sos numbers
		//number1
		try {
			// The three SOS numbers are written before the template, so they are kept even when
			// sos_sms is missing.
			editor.putString("sos_number1", obj.getString("number1"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//number2
		try {
			editor.putString("sos_number2", obj.getString("number2"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//number3
		try {
			editor.putString("sos_number3", obj.getString("number3"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		// If sos_sms is missing, sms_template_obj stays null and each template field below throws
		// NullPointerException, which is caught and logged.
		JSONObject sms_template_obj = null;
		try {
			sms_template_obj = obj.getJSONObject("sos_sms");
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
		//save outcome
		try {
			editor.putBoolean("pref_smsedit_saveoutbox", sms_template_obj.getBoolean("save_outcome"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//coordinate
		try {
			editor.putBoolean("pref_smsedit_coordinates", sms_template_obj.getBoolean("coordinate"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//use map
		try {
			editor.putBoolean("pref_smsedit_maplink", sms_template_obj.getBoolean("map_link"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//map
		try {
			editor.putString("pref_smsedit_mapslist", sms_template_obj.getString("map"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//custom text
		try {
			editor.putBoolean("pref_smsedit_text", sms_template_obj.getBoolean("custom_text_state"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//text
		try {
			editor.putString("pref_editsmstext", sms_template_obj.getString("custom_text_text"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//position
		try {
			// The JSON key is read as spelled, custom_text_possition; a file using any other
			// spelling leaves pref_smsedit_textplace unchanged.
			editor.putString("pref_smsedit_textplace", sms_template_obj.getString("custom_text_possition"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_settings_password(JSONObject obj){
		try {
			// Same decode rule as the login password, but with a different fixed key and the
			// pref_passwd preference.
			String passwd = obj.getString("password");
			boolean coded = obj.getBoolean("coded");
			if(coded){
				String real_passwd = CustomTools.Decode(passwd, "hgjflsmcngisofmvhekd");
				editor.putString("pref_passwd", real_passwd);
			    editor.commit();
			}else{
				editor.putString("pref_passwd", passwd);
				editor.commit();
			}
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}
	private void load_update_po(JSONObject obj){
		try {
			editor.putBoolean("pref_auto_check_updates", obj.getBoolean("check_updates"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
		try {
			// The indicator key inside update_po maps to pref_update_notification, not to the
			// top-level pref_notification.
			editor.putBoolean("pref_update_notification", obj.getBoolean("indicator"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}	
	}
	private void load_accelerometr(JSONObject obj){
		try {
			// Sensitivity, time, mode, shake and sleep values are stored as strings; only
			// screen_on_state is a boolean.
			String sense = obj.getString("sense");
			editor.putString("pref_acc_sense", sense);
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String time = obj.getString("time");
			editor.putString("pref_acc_time_sense", time);
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		// acc_mode defaults to "0", so when the key is missing or unreadable the service is
		// stopped below if it is listening.
		String acc_mode = "0";
		try {
			acc_mode = obj.getString("acc_mode");
			editor.putString("pref_acc_mode", acc_mode);
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String acc_shake = obj.getString("acc_shake");
			editor.putString("pref_acc_shake", acc_shake);
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String acc_sleep = obj.getString("acc_sleep");
			editor.putString("pref_acc_sleep", acc_sleep);
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			editor.putBoolean("pref_acc_screen", obj.getBoolean("screen_on_state"));
			editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		//turn on/off accelerometr
		if(acc_mode.equalsIgnoreCase("0")){
			// Mode 0 stops AccelerometerService only when AccelerometerManager reports it is
			// listening; mode 1 starts it only when it is not.
			if(AccelerometerManager.isListening())
			{
				context.stopService(new Intent(context, AccelerometerService.class));
			}
		}
		if(acc_mode.equalsIgnoreCase("1")){
			if(!AccelerometerManager.isListening())
			{
				// Only mode 1 calls configure_first_run(true) before starting the service; mode 2
				// below starts it without that call.
				AccelerometerManager.configure_first_run(true);
				Commons.StartService(context, AccelerometerService.class, 1);
			}
		}
		//если режим старта переключениея - Запускаем в зависимости от скорости шедулера
		if(acc_mode.equalsIgnoreCase("2")){
			// Mode 2 reads Service_start_type: 0 stops the service, TYPE_ALLTIME_TRACKER or
			// TYPE_ONETIME_TRACKER start it, and any other value leaves it alone. An acc_mode
			// other than 0, 1 or 2 changes nothing.
			int type = settings.getInt("Service_start_type", 0);	
			  if(type == 0){	   
				  if(AccelerometerManager.isListening())
				  {
					  context.stopService(new Intent(context, AccelerometerService.class));
				  }
			  }else if (type == Constants.TYPE_ALLTIME_TRACKER || type == Constants.TYPE_ONETIME_TRACKER){
				  if(!AccelerometerManager.isListening()){
				        Commons.StartService(context, AccelerometerService.class, 1);
				  }
			  }
		}
	}
	private void load_a6settings(JSONObject obj){
		// Every setting here is applied only on API 23 (M) or later; on older devices the section
		// is skipped without a log entry.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			try {
				editor.putBoolean("pref_wakeup_device", obj.getBoolean("wakeup"));
				editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}	
			try {
				// Parsed from a string and clamped to (0, 1]: "1.5" becomes 1.0, "0" or "-3"
				// becomes 0.01, and "0.4" stays 0.4. A non-numeric value throws
				// NumberFormatException, which is logged, and nothing is stored.
				String s_brightness = obj.getString("brightness");
				float brightness = Float.valueOf(s_brightness);
				if(brightness <= 0){brightness = 0.01f;}
				if(brightness > 1){brightness = 1f;}
				editor.putFloat("pref_brightness", brightness);
				editor.commit();
				} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException | NumberFormatException e) {
				Logger.e(Tag, "", e, true);}
					//Screen on periodically
			try {
				// screen_on_time and modes are stored as strings under pref_time_screenon and
				// pref_wakeup_mode.
				editor.putString("pref_time_screenon", obj.getString("screen_on_time"));
				editor.commit();
				} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);}
					//Wake up device mode
			try {
				editor.putString("pref_wakeup_mode", obj.getString("modes"));
				editor.commit();
				} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}
	}
//=======================================================================================================================
	public void load_from_file(String file_path, boolean imei, boolean authorization, boolean schedule, boolean charge,
			boolean gps_off_alert, boolean full_mode, boolean eco_mode, boolean write_file, boolean sms_control, boolean sos,
			boolean settings_password, boolean start_after_reboot, boolean indicator, boolean log, boolean dev_admin,
			boolean widgets, boolean update_po, boolean remote, boolean accelerometr, boolean a6settings){
		String file;
		try {
			// The whole file is read into one string and passed on with every flag unchanged; an
			// IOException is logged and no import happens.
			file = TrackTools.read_file_as_string(file_path);
			import_settings(file, imei, authorization, schedule, charge, gps_off_alert, full_mode, eco_mode, write_file,
					sms_control, sos, settings_password, start_after_reboot, indicator, log, dev_admin, widgets, update_po, remote, accelerometr, a6settings);
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
		}
	}
//=======================================================================================================================
	private void recreate_schedule() {
		String drop_table_times = "DROP TABLE IF EXISTS times";
		String drop_table_time_schedulers = "DROP TABLE IF EXISTS shedulers";
		// times is dropped before shedulers, and both are then recreated empty with the columns
		// that load_schedule inserts into.
		SQL_DataBaseWrapper.ExecuteQuery(drop_table_times);
		SQL_DataBaseWrapper.ExecuteQuery(drop_table_time_schedulers);

		String shedulers_fields = "( _id integer primary key autoincrement, sc_name text not null, sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);";
		String times_fields = "( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null," +
				" tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);";
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS times" + times_fields);
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS shedulers" + shedulers_fields);
	}
}
