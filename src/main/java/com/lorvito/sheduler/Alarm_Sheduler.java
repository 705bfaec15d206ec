/*
 * Handles the broadcast that an armed alarm delivers. It logs the action's text and forwards the
 * action code to the app package stored in settings. It then reads the times row's state and
 * schedule id. If both the time and its schedule are active, it arms the next occurrence through
 * Commons.SetAlarmUpdate, so each firing schedules the one after it.
 */
package com.lorvito.sheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

public class Alarm_Sheduler extends BroadcastReceiver {
	private static final String Tag = "Sheduler";

	@Override
	public void onReceive(Context context, Intent intent){
		// These extras come from Commons.SetAlarm. "action" is only put there when it is 0 or
		// more, so both keys fall back to -1 when they are absent.
		int alarm_id = intent.getExtras().getInt("alarm_id",-1);
		int action_code = intent.getExtras().getInt("action",-1);
		String action = Commons.getTextAction(context, action_code);

		String alarm_text = "Action = " + action;
		Logger.i(Tag,alarm_text,true);
		
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String app_package = settings.getString(Constants.APP_PACKAGE, "");
		Intent to_app = new Intent();
		to_app.putExtra("action_code", action_code);
		to_app.putExtra("app_package", app_package);
		to_app.setAction(Constants.INTENT_SCHEDULER);
		// An empty stored package leaves the broadcast open to any receiver of INTENT_SCHEDULER.
		// Otherwise only that package receives it.
		if(!app_package.equals("")){
			to_app.setPackage(app_package);
		}
		context.sendBroadcast(to_app);

		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		int schedule_id = -1;
		int time_state = -1;
		Cursor cursor = db.rawQuery("SELECT "+Constants.TM_STATE +","+Constants.TM_SC_ID
				+" FROM "+Constants.TABLE_TIMES
				+" WHERE _id = '"+String.valueOf(alarm_id)+"'",null);
		if (cursor.moveToFirst()) {
			time_state = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.TM_STATE));
			schedule_id = cursor.getInt(cursor.getColumnIndexOrThrow(Constants.TM_SC_ID));
		}
		cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();

		int schedule_state = Commons.getStateCode(Constants.TABLE_SHEDULERS, String.valueOf(schedule_id), Constants.SC_STATE);
		// A missing times row leaves -1 in both values. -1 matches no state, so no further alarm
		// is armed for this id.
		if (time_state == Constants.STATE_ACTIVE && schedule_state == Constants.STATE_ACTIVE) {
			Commons.SetAlarmUpdate(context, String.valueOf(alarm_id), String.valueOf(schedule_id));
		}

	}
}
