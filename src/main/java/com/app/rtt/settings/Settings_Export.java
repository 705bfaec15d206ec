/*
 * Builds a JSON snapshot of selected app preferences and schedule data, and writes serialized
 * settings text to a file. export takes one flag per section, and each set flag adds one top-level
 * key. The value is read directly from the default SharedPreferences or built by a private helper
 * that returns a nested object. Every put sits in its own try, so a key that fails is logged and
 * left out while the rest still export. Schedules come from SQLite through SQL_DataBaseManager,
 * which is opened and closed within that one helper call. save_settings_in_file is separate from
 * export and takes text that is already serialized.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings_Export {
	/**
	 * Default SharedPreferences for the given context, fetched once in the constructor and read by
	 * every helper below.
	 */
	private SharedPreferences settings;
	private Context context;
	private final static String Tag = "RTT_Settings_Export";

	public Settings_Export(Context context) {
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Each flag controls exactly one top-level key, and keys for false flags are absent rather
	 * than null. For example, with only is_export_imei and is_export_log_mode true, the result is
	 * {"imei": <pref_imei or "">, "log": <pref_log_mode or false>}. The method never throws
	 * JSONException, because each section catches and logs its own failure.
	 */
	public JSONObject export(boolean is_export_imei,
			boolean is_export_authorisation, boolean is_export_schedule,
			boolean is_export_charge, boolean is_export_gps_off_dialog,
			boolean is_export_full_mode, boolean is_export_eco_mode,
			boolean is_export_write_to_file, boolean is_export_sms_control_mode,
			boolean is_export_sos_mode, boolean is_export_settings_password,
			boolean is_export_start_after_reboot,
			boolean is_export_indicator_mode, boolean is_export_log_mode,
			boolean is_export_admin_mode, boolean is_export_widgets,
			boolean is_export_updates, boolean is_export_server_control,
			boolean is_export_accelerometr, boolean is_export_a6settings) {

		// Result object shared by all sections; later puts add keys to it and never replace
		// earlier ones, because each section uses a distinct key.
		JSONObject settings_object = new JSONObject();

		if (is_export_imei) {
			try {
				settings_object.put("imei",
						settings.getString("pref_imei", ""));
			} catch (JSONException e) {
				Logger.e(Tag, "IMEI", e, true);
			}
		}

		// Nested object holding the login, the transformed password with its coded flag, and the
		// server name.
		if (is_export_authorisation) {
			try {
				settings_object.put("authorization", get_authorization_object());
			} catch (JSONException e) {
				Logger.e(Tag, "authorization", e, true);
			}
		}

		// This is the only section that touches the database, so it is the only one whose cost
		// grows with stored data: one query for schedulers plus one query per scheduler row.
		if (is_export_schedule) {
			try {
				settings_object.put("schedule", get_schedule_object());
			} catch (JSONException e) {
				Logger.e(Tag, "schedule", e, true);
			}
		}

		if (is_export_charge) {
			try {
				settings_object.put("charge", get_charge_object());
			} catch (JSONException e) {
				Logger.e(Tag, "charge", e, true);
			}
		}

		if (is_export_gps_off_dialog) {
			try {
				settings_object.put("gps_off_alert",
						settings.getBoolean("notgps_alert", false));
			} catch (JSONException e) {
				Logger.e(Tag, "gps_off_alert", e, true);
			}
		}

		if (is_export_full_mode) {
			try {
				settings_object.put("full_time_mode", get_full_time_mode_object());
			} catch (JSONException e) {
				Logger.e(Tag, "full_time_mode", e, true);
			}
		}

		if (is_export_eco_mode) {
			try {
				settings_object.put("eco_mode", get_eco_mode_object());
			} catch (JSONException e) {
				Logger.e(Tag, "eco_mode", e, true);
			}
		}

		if (is_export_write_to_file) {
			try {
				settings_object.put("write_file_mode", get_write_file_mode());
			} catch (JSONException e) {
				Logger.e(Tag, "write_file_mode", e, true);
			}
		}

		if (is_export_sms_control_mode) {
			try {
				settings_object.put("sms_control", get_sms_control_object());
			} catch (JSONException e) {
				Logger.e(Tag, "write_file_mode", e, true);
			}
		}

		if (is_export_sos_mode) {
			try {
				settings_object.put("sos_mode", get_sos_mode_object());
			} catch (JSONException e) {
				Logger.e(Tag, "sos_mode", e, true);
			}
		}

		if (is_export_settings_password) {
			try {
				settings_object.put("settings_password",
						get_settings_passwd_obj());
			} catch (JSONException e) {
				Logger.e(Tag, "settings_password", e, true);
			}
		}

		// The value is kept as the stored string, default "1", and is not converted to a boolean
		// or number.
		if (is_export_start_after_reboot) {
			try {
				settings_object.put("start_after_reboot", settings.getString(
						"pref_autostart_new", "1"));
			} catch (JSONException e) {
				Logger.e(Tag, "start_after_reboot", e, true);
			}
		}

		if (is_export_indicator_mode) {
			try {
				settings_object.put("indicator",
						settings.getBoolean("pref_notification", false));
			} catch (JSONException e) {
				Logger.e(Tag, "indicator", e, true);
			}
		}

		if (is_export_log_mode) {
			try {
				settings_object.put("log",
						settings.getBoolean("pref_log_mode", false));
			} catch (JSONException e) {
				Logger.e(Tag, "log", e, true);
			}
		}

		if (is_export_admin_mode) {
			try {
				settings_object.put("admin_mode",
						settings.getBoolean("pref_devadmin", false));
			} catch (JSONException e) {
				Logger.e(Tag, "admin_mode", e, true);
			}
		}

		// Widget states are copied as one opaque string, default "11", without being split per
		// widget.
		if (is_export_widgets) {
			try {
				settings_object.put("widgets",settings.getString("widgets_states", "11"));
			} catch (JSONException e) {
				Logger.e(Tag, "widgets_object", e, true);
			}
		}

		if (is_export_updates) {
			try {
				settings_object.put("update_po",get_update_po_object());
			} catch (JSONException e) {
				Logger.e(Tag, "update_po", e, true);
			}
		}
		
		if (is_export_server_control) {
			try {
				settings_object.put("remote",get_remote_object());
			} catch (JSONException e) {
				Logger.e(Tag, "update_po", e, true);
			}
		}
		
		if (is_export_accelerometr) {
			try {
				settings_object.put("accelerometr",get_accelerometr_object());
			} catch (JSONException e) {
				Logger.e(Tag, "accelerometr", e, true);
			}
		}
		
		// The order of these blocks fixes only the order in which puts happen; any key order in
		// the serialized output is up to JSONObject.
		if (is_export_a6settings) {
			try {
				settings_object.put("a6settings",get_a6settings_object());
			} catch (JSONException e) {
				Logger.e(Tag, "a6settings", e, true);
			}
		}
		return settings_object;
	}

	/**
	 * Both values come from string preferences. chargeon stays a string, while chargeoff is parsed
	 * to an Integer. With power_disconnected "5", chargeoff becomes 5. With "abc", Integer.valueOf
	 * throws NumberFormatException, which is logged, and chargeoff is left out while chargeon is
	 * kept.
	 */
	private JSONObject get_charge_object() {
		JSONObject settings_charge = new JSONObject();

		try {
			settings_charge.put("chargeon",
					settings.getString("power_connected", "0"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		} catch (JSONException e) {
			Logger.e(Tag, "chargeon", e, true);
		}

		try {
			settings_charge.put("chargeoff",
					Integer.valueOf(settings.getString("power_disconnected",
							"0")));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		} catch (JSONException e) {
			Logger.e(Tag, "chargeoff", e, true);
		}

		return settings_charge;
	}

	/**
	 * Numeric-looking settings such as sbor_time (default "10") are copied as strings exactly as
	 * stored, so an importer must parse them. The boolean flags are copied as booleans.
	 */
	private JSONObject get_full_time_mode_object() {
		JSONObject full_time_mode = new JSONObject();

		try {
			full_time_mode.put("sbor_time",
					settings.getString("send_interval_custom", "10"));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_time", e, true);
		}

		try {
			full_time_mode.put("sbor_type",
					settings.getString("custom_sbor_type", "2"));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_type", e, true);
		}

		try {
			full_time_mode.put("sbor_and_send",
					settings.getBoolean("custom_send_all", false));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_and_send", e, true);
		}

		try {
			full_time_mode.put("sbor_and_send_time",
					settings.getString("custom_send_time_all", "0"));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_and_send_time", e, true);
		}

		try {
			full_time_mode.put("foreground_mode",
					settings.getBoolean("is_foreground", false));
		} catch (JSONException e) {
			Logger.e(Tag, "foreground_mode", e, true);
		}
		return full_time_mode;
	}

	/**
	 * Same string-copy rule as the full-time mode, with eco defaults: sbor_time "310", wait_time
	 * "180", accuracy "1".
	 */
	private JSONObject get_eco_mode_object() {
		JSONObject eco_mode_object = new JSONObject();

		try {
			eco_mode_object.put("sbor_time",
					settings.getString("send_interval_econom", "310"));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_time", e, true);
		}

		try {
			eco_mode_object.put("sbor_type",
					settings.getString("econom_sbor_type", "2"));
		} catch (JSONException e) {
			Logger.e(Tag, "sbor_type", e, true);
		}

		try {
			eco_mode_object.put("wait_time",
					settings.getString("wait_interval_econom", "180"));
		} catch (JSONException e) {
			Logger.e(Tag, "wait_time", e, true);
		}

		try {
			eco_mode_object.put("accuracy",
					settings.getString("accuracy_econom", "1"));
		} catch (JSONException e) {
			Logger.e(Tag, "accuracy", e, true);
		}

		return eco_mode_object;
	}

	/**
	 * Mixes boolean flags (state, lbs_data, offline_mode) with string choices (create_file,
	 * file_format, both defaulting to "1").
	 */
	private JSONObject get_write_file_mode() {
		JSONObject write_file_mode = new JSONObject();

		try {
			write_file_mode.put("state",
					settings.getBoolean("pref_file_activate_write", false));
		} catch (JSONException e) {
			Logger.e(Tag, "state", e, true);
		}

		try {
			write_file_mode.put("create_file",
					settings.getString("file_change_type", "1"));
		} catch (JSONException e) {
			Logger.e(Tag, "create_file", e, true);
		}

		try {
			write_file_mode.put("file_format",
					settings.getString("file_format", "1"));
		} catch (JSONException e) {
			Logger.e(Tag, "file_format", e, true);
		}

		try {
			write_file_mode.put("lbs_data",
					settings.getBoolean("pref_file_write_lbs", false));
		} catch (JSONException e) {
			Logger.e(Tag, "lbs_data", e, true);
		}

		try {
			write_file_mode.put("offline_mode",
					settings.getBoolean("pref_file_offline", false));
		} catch (JSONException e) {
			Logger.e(Tag, "offline_mode", e, true);
		}

		return write_file_mode;
	}

	/**
	 * The three master numbers default to "", so an unset number exports as an empty string rather
	 * than being left out.
	 */
	private JSONObject get_sms_control_object() {

		JSONObject sms_control_object = new JSONObject();

		try {
			sms_control_object.put("state",
					settings.getBoolean("pref_enable_sms", false));
		} catch (JSONException e) {
			Logger.e(Tag, "state", e, true);
		}

		try {
			sms_control_object.put("number1",
					settings.getString("master_num1", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number1", e, true);
		}

		try {
			sms_control_object.put("number2",
					settings.getString("master_num2", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number2", e, true);
		}

		try {
			sms_control_object.put("number3",
					settings.getString("master_num3", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number3", e, true);
		}

		return sms_control_object;
	}

	/**
	 * Combines three SOS numbers with the nested SMS template object from get_sms_template_object.
	 */
	private JSONObject get_sos_mode_object() {
		JSONObject sos_mode = new JSONObject();

		try {
			sos_mode.put("number1",
					settings.getString("sos_number1", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number1", e, true);
		}

		try {
			sos_mode.put("number2",
					settings.getString("sos_number2", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number2", e, true);
		}

		try {
			sos_mode.put("number3",
					settings.getString("sos_number3", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "number3", e, true);
		}

		// The template object is built before this put, so a failure inside the template helper
		// only drops individual template keys, not sos_sms itself.
		try {
			sos_mode.put("sos_sms", get_sms_template_object());
		} catch (JSONException e) {
			Logger.e(Tag, "sos_sms", e, true);
		}

		return sos_mode;
	}

	/**
	 * Describes how the SOS SMS is composed: flags for saving to outbox, including coordinates and
	 * a map link, the map choice, and optional custom text with its placement string.
	 */
	private JSONObject get_sms_template_object() {
		JSONObject sos_sms_template = new JSONObject();

		try {
			sos_sms_template.put("save_outcome",
					settings.getBoolean("pref_smsedit_saveoutbox", false));
		} catch (JSONException e) {
			Logger.e(Tag, "save_outcome", e, true);
		}

		try {
			sos_sms_template.put("coordinate",
					settings.getBoolean("pref_smsedit_coordinates", false));
		} catch (JSONException e) {
			Logger.e(Tag, "coordinate", e, true);
		}

		try {
			sos_sms_template.put("map_link",
					settings.getBoolean("pref_smsedit_maplink", false));
		} catch (JSONException e) {
			Logger.e(Tag, "map_link", e, true);
		}

		try {
			sos_sms_template.put("map", settings.getString(
					"pref_smsedit_mapslist", "Yandex maps"));
		} catch (JSONException e) {
			Logger.e(Tag, "map", e, true);
		}

		try {
			sos_sms_template.put("custom_text_state", settings.getBoolean(
					"pref_smsedit_text", false));
		} catch (JSONException e) {
			Logger.e(Tag, "map_link", e, true);
		}

		try {
			sos_sms_template.put("custom_text_text",
					settings.getString("pref_editsmstext", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "custom_text_text", e, true);
		}

		try {
			sos_sms_template.put("custom_text_possition",
					settings.getString("pref_smsedit_textplace", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "custom_text_possition", e, true);
		}
		

		return sos_sms_template;
	}
	
	/**
	 * Automatic update checking defaults to true here, unlike most flags in this class, which
	 * default to false.
	 */
	private JSONObject get_update_po_object() {
		JSONObject update_po_object = new JSONObject();

		try {
			update_po_object.put("check_updates",
					settings.getBoolean("pref_auto_check_updates", true));
		} catch (JSONException e) {
			Logger.e(Tag, "check_updates", e, true);
		}

		try {
			update_po_object.put("indicator",
					settings.getBoolean("pref_update_notification", false));
		} catch (JSONException e) {
			Logger.e(Tag, "indicator", e, true);
		}
		
		return update_po_object;
	}
	
	/**
	 * remote_control defaults to true, and update_time is copied as the stored string, default
	 * "86400".
	 */
	private JSONObject get_remote_object() {
		JSONObject remote_object = new JSONObject();

		try {
			remote_object.put("remote_control",
					settings.getBoolean("pref_server_control", true));
		} catch (JSONException e) {
			Logger.e(Tag, "check_updates", e, true);
		}

		try {
			remote_object.put("update_time",
					settings.getString("pref_server_updates", "86400"));
		} catch (JSONException e) {
			Logger.e(Tag, "check_updates", e, true);
		}
		
		return remote_object;
	}


	/**
	 * Produces {"schedules": [ {name, days, status, times: [ {time, event, status}, ... ]}, ...
	 * ]}, with one entry per row of shedulers and its times nested inside it. If a SQLException or
	 * JSONException occurs, the catch logs it and "schedules" may be missing, leaving an empty
	 * object.
	 */
	private JSONObject get_schedule_object() {
		JSONObject schedule_object = new JSONObject();
		JSONArray schedule_array = new JSONArray();
		// The database handle comes from the shared manager and must be released through
		// closeDatabase at the end of this method.
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor schedule_cursor = db.rawQuery("SELECT * FROM shedulers", null);
		try {
			while (schedule_cursor.moveToNext()) {
				JSONObject object = new JSONObject();
				object.put("name", schedule_cursor.getString(schedule_cursor
						.getColumnIndex("sc_name")));
				object.put("days", schedule_cursor.getString(schedule_cursor
						.getColumnIndex("sc_days")));
				object.put("status", schedule_cursor.getInt(schedule_cursor
						.getColumnIndex("sc_state")));
				// The row's integer _id links the scheduler to its times. For example, _id 3 makes
				// the inner query filter on tm_sc_id = '3'.
				String _id = String.valueOf(schedule_cursor
						.getInt(schedule_cursor.getColumnIndexOrThrow("_id")));
				// A new inner cursor is opened for each scheduler row while the outer cursor is
				// still open. Each inner cursor is closed before moving on to the next outer row.
				Cursor times_cursor = db.rawQuery(
						"SELECT * FROM times WHERE tm_sc_id= '" + _id + "'",
						null);
				JSONArray times_array = new JSONArray();
				while (times_cursor.moveToNext()) {
					JSONObject times_object = new JSONObject();
					times_object.put("time", times_cursor
							.getString(times_cursor
									.getColumnIndex("tm_time")));
					times_object.put("event", times_cursor
							.getInt(times_cursor.getColumnIndex("tm_action")));
					times_object.put("status", times_cursor
							.getInt(times_cursor.getColumnIndex("tm_state")));
					times_array.put(times_object);
				}
				times_cursor.close();
				object.put("times", times_array);
				schedule_array.put(object);
			}
			// This put runs only after every row has been read, so a failure part way through
			// leaves out the whole schedules array rather than a partial list.
			schedule_object.put("schedules", schedule_array);
		} catch (SQLException e) {
			Logger.e(Tag, "", e, true);
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}

		// These closes come after the catch blocks, so they also run when a SQLException or
		// JSONException was logged. The cursor is closed before the database is released.
		schedule_cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();

		return schedule_object;
	}

	/**
	 * A non-empty password is passed through CustomTools.Code with a fixed key, and coded is set
	 * to true. An empty password is exported as "" with coded false, so whatever reads the file
	 * can tell which form it received.
	 */
	private JSONObject get_settings_passwd_obj() {
		JSONObject passwd_obj = new JSONObject();
		String passwd = settings.getString("pref_passwd", "");
		boolean coded = false;

		if (!passwd.equals("")) {
			coded = true;
			passwd = CustomTools.Code(passwd, "hgjflsmcngisofmvhekd");
		}

		try {
			passwd_obj.put("password", passwd);
		} catch (JSONException e) {
			Logger.e(Tag, "password", e, true);
		}

		try {
			passwd_obj.put("coded", coded);
		} catch (JSONException e) {
			Logger.e(Tag, "coded", e, true);
		}

		return passwd_obj;
	}

	/**
	 * Uses the same password handling as get_settings_passwd_obj, but with a different fixed key
	 * and the pref_lgt_passwd preference. Login and server are copied as plain strings.
	 */
	private JSONObject get_authorization_object() {
		JSONObject auth_object = new JSONObject();

		try {
			auth_object.put("login",
					settings.getString("pref_lgt_login", ""));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}

		String passwd = settings.getString("pref_lgt_passwd", "");
		boolean coded = false;

		if (!passwd.equals("")) {
			coded = true;
			passwd = CustomTools.Code(passwd, "kehvmyjsbbdrkp");
		}

		try {
			auth_object.put("password", passwd);
		} catch (JSONException e) {
			Logger.e(Tag, "password", e, true);
		}

		try {
			auth_object.put("coded", coded);
		} catch (JSONException e) {
			Logger.e(Tag, "coded", e, true);
		}
		
		try {
			auth_object.put("server", settings.getString("m_platform", "platform.example"));
		} catch (JSONException e) {
			Logger.e(Tag, "coded", e, true);
		}

		return auth_object;
	}
	
	/**
	 * Every value except screen_on_state is copied as the stored string, for example sense "1.0"
	 * and time "60", with no numeric parsing.
	 */
	private JSONObject get_accelerometr_object() {
		JSONObject acc_object = new JSONObject();

		try {
			acc_object.put("sense",settings.getString("pref_acc_sense","1.0"));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		try {
			acc_object.put("time",settings.getString("pref_acc_time_sense","60"));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		try {
			acc_object.put("acc_mode",settings.getString("pref_acc_mode","0"));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		try {
			acc_object.put("acc_shake",settings.getString("pref_acc_shake","0"));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		try {
			acc_object.put("acc_sleep",settings.getString("pref_acc_sleep","0"));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		try {
			acc_object.put("screen_on_state",settings.getBoolean("pref_acc_screen",false));
		} catch (JSONException e) {
			Logger.e(Tag, "login", e, true);
		}
		
		return acc_object;
	}
	
	/**
	 * Brightness is the only value in this class read with getFloat, default 0.1f. The others are
	 * a boolean and two strings.
	 */
	private JSONObject get_a6settings_object() {
		JSONObject a6_object = new JSONObject();

		try {
			a6_object.put("wakeup",settings.getBoolean("pref_wakeup_device",false));
		} catch (JSONException e) {
			Logger.e(Tag, "wakeup", e, true);
		}
		
		try {
			// The float is widened to double by JSONObject.put, which throws JSONException for NaN
			// or infinite values. That exception is caught here.
			a6_object.put("brightness",settings.getFloat("pref_brightness",0.1f));
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}
		
		try {
			a6_object.put("screen_on_time",settings.getString("pref_time_screenon","0.5"));
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}
		
		try {
			a6_object.put("modes",settings.getString("pref_wakeup_mode","1"));
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}
		return a6_object;
	}

	/**
	 * Writes the given text to file_path, or to a default location when file_path is empty.
	 * file_path must not be null, because equals is called on it.
	 */
	public void save_settings_in_file(String settings_json, String file_path) {

		// An empty path falls back to the app_folder preference, or to external storage plus
		// "/rtt" when that preference is unset, and then "/settings.conf" is appended. For
		// example, an app_folder of "/sdcard/rtt" gives "/sdcard/rtt/settings.conf".
		if (file_path.equals("")) {
			String app_folder = settings.getString("app_folder", Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/rtt");
			file_path = app_folder + "/settings.conf";
		}

		// The stream is opened, written and closed in this order through the Commons helpers; this
		// method does not check whether the write succeeded.
		FileOutputStream writer = Commons.GetFile(file_path, true);
		Commons.WriteToFile(writer, settings_json);
		Commons.CloseFile(writer);
	}

}
