/*
 * Receiver that mirrors a tracker start or stop in the UI. It reads the "intent_command" and
 * "tracker_type" extras and passes "start" or "stop" to the activity and widget updaters. On start
 * it also recolours the widget's eco button according to the tracker type.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lib.logger.Logger;

public class Alarm_OnOff_Checker extends BroadcastReceiver {
	private static final String Tag = "RTT_OnOff_Checker";
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "start/stop tracker", true);
		Bundle extras = null;
		// When the intent carries no extras, the reads below throw NullPointerException, which is
		// caught and logged, leaving the command "" and the type 0, so nothing is updated.
		try {extras = intent.getExtras();}catch(NullPointerException e){Logger.e(Tag, "",e, false );}
		String intent_command = "";
		try {intent_command = extras.getString("intent_command");}catch(NullPointerException e){Logger.e(Tag, "",e, false );}
		int type = 0;
		try {type = extras.getInt("tracker_type");}catch(NullPointerException e){Logger.e(Tag, "",e, false );}
		if ((intent_command != null) && (!intent_command.equals(""))) {
			// Commands compare case-insensitively and any other command is ignored. The eco button
			// turns grey for the all-time tracker and green for the one-time tracker, and keeps
			// its drawable for other types.
			if (intent_command.equalsIgnoreCase("start")) {
				Commons.UpdateActivity(context, "start");
				Commons.UpdateWidget(context, "start");
				if (type == Constants.TYPE_ALLTIME_TRACKER) {
					Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_grey);
				} else if (type == Constants.TYPE_ONETIME_TRACKER) {
					Commons.UpdateWidgetButton(context, R.id.widget_btn_eco, R.drawable.wd_battery_green);
				}
			} else if (intent_command.equalsIgnoreCase("stop")) {
				Commons.UpdateActivity(context, "stop");
				Commons.UpdateWidget(context, "stop");
			}
		}
	}
}
