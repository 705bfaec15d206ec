/*
 * Shared helpers for the scheduler. They map action codes to and from names using a JSON list kept
 * in default shared preferences, and map state codes to and from the status string array. They
 * also arm alarms with AlarmManager. SetAlarmUpdate turns a times row's HH:MM and its schedule's
 * seven-character day mask into the next firing time, then calls SetAlarm. The resulting
 * PendingIntent reaches Alarm_Sheduler, which calls SetAlarmUpdate again. RestartAllAlarms
 * rebuilds alarms for every active time of every active schedule.
 */
package com.lorvito.sheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commons {
	/**
	 * Pairs a day label with a checked flag.
	 */
	public static class DayInfo{
		private String day;
		private boolean checked;
		public void setDay(String day){
			this.day = day;
		}
		public void setChecked(boolean checked){
			this.checked = checked;
		}
		public String getDay(){
			return day;
		}
		
		public boolean getChecked(){
			return checked;
		}
	}

	/**
	 * Long toast shown centered on screen.
	 */
	public static void ShowToast(Context context,String text){
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static String[] getActions(JSONArray actions){
		return null;
	}

	/**
	 * Scans the JSON array stored under ACTIONS and returns the action_name of the first entry
	 * whose action_code equals code. It returns "" when the preference is absent, fails to parse,
	 * or has no match.
	 */
	public static String getTextAction(Context context, int code){
		String text_action = "";
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(context);

		JSONArray actions_list = null;
		try {
			// A missing preference yields "", which fails to parse, so actions_list stays null and
			// the loop is skipped.
			actions_list = new JSONArray(settings.getString(Constants.ACTIONS, ""));
		} catch (JSONException e) {}

		if(actions_list != null){
			for(int i = 0; i < actions_list.length(); i++){
				JSONObject obj = new JSONObject();
				String obj_action_name = "";
				int obj_action_code = -1;
				try {
					obj = actions_list.getJSONObject(i);
					obj_action_name = obj.getString("action_name");
					obj_action_code = obj.getInt("action_code");
				} catch (JSONException e) {}
				if(obj_action_code == code){
					text_action = obj_action_name;
					break;
				}
			}
		}
		return text_action;
	}

	/**
	 * Index 0 of the status array is the active label and index 1 the pause label. Any other code
	 * gives "".
	 */
	public static String getTextState(Context context, int status){
		String text_status = "";
		final String[] state_arr = context.getResources().getStringArray(R.array.status);

		if(status == Constants.STATE_ACTIVE){
			text_status = state_arr[0];
		}else if(status == Constants.STATE_PAUSE){
			text_status = state_arr[1];
		}

		return text_status;
	}

	/**
	 * Reverse of getTextAction. Names match case-insensitively, the first match wins, and -1 means
	 * no entry matched.
	 */
	public static int getIntAction(Context context, String action_name){
		int int_action = -1;
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(context);

		JSONArray actions_list = null;
		try {
			actions_list = new JSONArray(settings.getString(Constants.ACTIONS, ""));
		} catch (JSONException e) {}

		if(actions_list != null){
			for(int i = 0; i < actions_list.length(); i++){
				JSONObject obj = new JSONObject();
				String obj_action_name = "";
				int obj_action_code = -1;
				try {
					obj = actions_list.getJSONObject(i);
					obj_action_name = obj.getString("action_name");
					obj_action_code = obj.getInt("action_code");
				} catch (JSONException e) {}
				if(obj_action_name.equalsIgnoreCase(action_name)){
					int_action = obj_action_code;
					break;
				}
			}
		}
		return int_action;
	}
	
	/**
	 * Inverse of getTextState. A string matching neither label falls back to STATE_PAUSE.
	 */
	public static int getIntState(Context context, String state){
		final String[] state_arr = context.getResources().getStringArray(R.array.status);
		
		int int_state = Constants.STATE_PAUSE;
		
		if(state.equals(state_arr[0])){
			int_state = Constants.STATE_ACTIVE;
		}else if(state.equals(state_arr[1])){
			int_state = Constants.STATE_PAUSE;
		}
		
		return int_state;
	}

	/**
	 * The times row id is the request code, so each row owns one PendingIntent.
	 * FLAG_CANCEL_CURRENT replaces the old extras. Cancelling before set replaces any pending
	 * alarm for the same id. RTC_WAKEUP uses wall-clock time and wakes the device.
	 */
	public static void SetAlarm(Context context,int id, Calendar cals, int action)
	{
		Intent intent = new Intent(context,	Alarm_Sheduler.class);
		Bundle extras = new Bundle();
		extras.putInt("alarm_id", id);
		if(action >= 0){
			extras.putInt("action", action);
		}
		intent.putExtras(extras);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cals.getTimeInMillis(), pendingIntent);
	}

	/**
	 * PendingIntent matching ignores extras, so a bare intent for the same receiver and request
	 * code finds and cancels the alarm set by SetAlarm.
	 */
	public static void RemoveAlarm(Context context,int id){
		Intent intent = new Intent(context,	Alarm_Sheduler.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Computes the next firing for times row _id and arms it. It fires today if the time is still
	 * ahead and today is flagged in the mask. Otherwise it fires on the first flagged day after
	 * today.
	 */
	public static void SetAlarmUpdate(Context context, String _id, String _id_schedule){
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		String time = "";
		int action = -1;

		Cursor time_cursor = db.rawQuery("SELECT "+Constants.TM_TIME+","+Constants.TM_ACTION
				+" FROM "+Constants.TABLE_TIMES+""
				+" WHERE _id = ?",new String[]{_id});
		if (time_cursor.moveToFirst()) {
			time = time_cursor.getString(0);
			action = time_cursor.getInt(1);
		}
		time_cursor.close();
		// tm_time is stored as "HH:MM". For example, "07:30" splits into hour 7 and minute 30.
		String[] time_arr = time.split(":");

		Date dat = new Date();
		Calendar cal_now = Calendar.getInstance();
		cal_now.setTime(dat);
		// cals starts as today at the stored time with seconds and milliseconds cleared. cal_now
		// keeps the current instant for comparison.
		Calendar cals = Calendar.getInstance();
		cals.setTime(dat);
		cals.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time_arr[0]));
		cals.set(Calendar.MINUTE, Integer.valueOf(time_arr[1]));
		cals.set(Calendar.SECOND, 0);
		cals.set(Calendar.MILLISECOND, 0);

		String days_string = "";
		Cursor cursor = db.rawQuery("SELECT "+Constants.SC_DAYS
				+" FROM "+Constants.TABLE_SHEDULERS
				+" WHERE _id = ?",new String[]{_id_schedule});
		if (cursor.moveToFirst()) {
			days_string = cursor.getString(0);
		}
		cursor.close();

		// Days are stored Monday first; move Sunday to the front to match Calendar.DAY_OF_WEEK
		if(days_string != null && !days_string.equals("") && days_string.length() == 7){
			// Example: "1000001" (Monday and Sunday) becomes "1100000". Index DAY_OF_WEEK-1 then
			// lines up, since Sunday is 1 in Calendar.
			String sunday = String.valueOf(days_string.charAt(6));
			String sub_days_string = days_string.substring(0, 6);
			days_string = sunday + sub_days_string;
		}

		int current_day = cals.get(Calendar.DAY_OF_WEEK);
		boolean is_start_today = false;
		String day_state = String.valueOf(days_string.charAt(current_day-1));
		// A time equal to now does not count, because the time must be strictly after the current
		// instant.
		if(cals.after(cal_now) && day_state.equals("1")){
			is_start_today = true;
		}

		if(!is_start_today){
			if(days_string != null && !days_string.equals("") && days_string.length() == 7){
				// The search starts from tomorrow and wraps 7 back to 1. It checks at most seven
				// days, so the last candidate is today one week later.
				int next_day_index = current_day+1;
				if(next_day_index > 7){
					next_day_index = 1;
				}
				boolean is_active_day = false;

				for(int i=0;i<7;i++){
					String next_day = String.valueOf(days_string.charAt(next_day_index-1));
					if(next_day.equals("1")){
						is_active_day = true;
						break;
					}

					++next_day_index;
					if(next_day_index > 7){
						next_day_index = 1;
					}
				}

				// If no day is flagged, nothing is armed.
				if(is_active_day){
					// Example: today is Tuesday (3) and the next flagged day is Friday (6), so 3
					// days are added. If today is Friday (6) and the next is Monday (2), 7-6+2
					// gives 3. If only today is flagged and its time has passed, the index lands
					// on today, giving 7 days.
					if(current_day < next_day_index){
						int days_before = next_day_index-current_day;
						cals.add(Calendar.DATE, days_before);
					}else{
						int days_before = 7 - current_day + next_day_index;
						cals.add(Calendar.DATE, days_before);
					}

					SimpleDateFormat next_date_format = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
					Logger.i("Set alarm","next start: "+next_date_format.format(cals.getTime()),true);
					Commons.SetAlarm(context, Integer.valueOf(_id), cals, action);
				}

			}
		}else{
			SimpleDateFormat next_date_format = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
			Logger.i("Set alarm","next start: "+next_date_format.format(cals.getTime()),true);
			Commons.SetAlarm(context, Integer.valueOf(_id), cals, action);
		}

		SQL_DataBaseManager.getInstance().closeDatabase();
	}

	/**
	 * Outer cursor reads active schedules and the inner one reads that schedule's active times.
	 * SetAlarmUpdate is called for each pair, so every matching alarm is re-armed from the
	 * database.
	 */
	public static void RestartAllAlarms(Context context){
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

		Cursor sc_cursor = db.rawQuery("SELECT _id FROM "+Constants.TABLE_SHEDULERS
				+" WHERE "+Constants.SC_STATE+" = '"+Constants.STATE_ACTIVE+"'",null);
		while(sc_cursor.moveToNext()){
			int sc_id = sc_cursor.getInt(0);

			Cursor tm_cursor = db.rawQuery("SELECT _id FROM "+Constants.TABLE_TIMES
					+" WHERE "+Constants.TM_STATE+" = '"+Constants.STATE_ACTIVE+"'"
					+" AND "+Constants.TM_SC_ID+"='"+String.valueOf(sc_id)+"'",null);

			while(tm_cursor.moveToNext()){
				int tm_id = tm_cursor.getInt(0);
				Commons.SetAlarmUpdate(context, String.valueOf(tm_id), String.valueOf(sc_id));
			}
			tm_cursor.close();
		}
		sc_cursor.close();

		SQL_DataBaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns state_field for the row with this _id. It returns -1 when the row is missing or the
	 * query throws SQLiteException. Table and field names are concatenated into the SQL, while
	 * only _id is bound.
	 */
	public static int getStateCode(String table, String _id, String state_field){
		SQLiteDatabase db;
		db = SQL_DataBaseManager.getInstance().openDatabase();
		int state_code = -1;

		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT "+state_field
					+" FROM "+table
					+" WHERE _id = ?",new String[]{_id});
		}catch(SQLiteException e){
			Logger.e("getStateCode","",e,false);
		}

		if (cursor != null){
			if (cursor.moveToFirst()) {
				state_code = cursor.getInt(cursor.getColumnIndexOrThrow(state_field));
			}
			cursor.close();
		}
		SQL_DataBaseManager.getInstance().closeDatabase();

		return state_code;
	}
}
