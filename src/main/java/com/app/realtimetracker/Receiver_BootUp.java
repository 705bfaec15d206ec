/*
 * Restores tracker state after a reboot. It first restarts the scheduler's alarms, then uses
 * pref_autostart_new to restore, force-start or stop the tracker. It then schedules the
 * server-command alarm and, on telephony devices below API 23, rebroadcasts the SMS-received
 * action. The restore decision combines TYPE_SETTINGS, RESTART_SERVICE and a one-shot
 * work_before_reboot flag.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class Receiver_BootUp extends BroadcastReceiver {

	private static final String Tag = "RTT_BootUp";

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		int value;

		Logger.i(Tag, "BootUp Started", true);

		com.lorvito.sheduler.Commons.RestartAllAlarms(context);

		// "1" restores the prior state, "2" always starts, and any other number stops; a
		// non-numeric string throws NumberFormatException.
		value = Integer.valueOf(settings.getString("pref_autostart_new", "1")); 

		if(value == 1) {

			int type = settings.getInt(Constants.TYPE_SETTINGS, -1);
			boolean is_restart = settings.getBoolean(Constants.RESTART_SERVICE, false);
			boolean flag = false;
			
			// The default -1 and TYPE_EMPTY both fall back to the work_before_reboot flag; a
			// positive type restarts unless it is TYPE_ALLTIME_TRACKER with RESTART_SERVICE false.
			if (type != Constants.TYPE_EMPTY && type >0) {
				Logger.i(Tag, "type not empty", false);
				if(type == Constants.TYPE_ALLTIME_TRACKER && is_restart){
					flag = true;
					Logger.i(Tag, "full time mode was running before reboot", true);
				} else if (type == Constants.TYPE_ALLTIME_TRACKER && !is_restart) {
					flag = false;
					Logger.i(Tag, "type is full time mode, but not restart", true);
				} else {
					flag = true;
					Logger.i(Tag, "another type of tracker was running before reboot", true);
				}
			} else {
				flag = settings.getBoolean("work_before_reboot", false);
				if (flag) {
					Logger.i(Tag, "Tracker was running before reboot", true);
				} else {
					Logger.i(Tag, "Tracker was not running before reboot", true);
				}

				SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				// Removed so the flag applies to one boot only.
				settings_editor.remove("work_before_reboot");
				settings_editor.commit();	
			}

			if (flag) {
				Logger.i(Tag, "Boot after start ok", true);
				Commons.StartTracker(context,Tag, 40);
			}
		}else if(value == 2){
			Logger.i(Tag, "Preference autostart enabled, mode start always", true);
			Commons.StartTracker(context,Tag, 40);
		} else {
			Logger.i(Tag, "Preference autostart disabled", true);
			Commons.StopTracker(context, true, Tag);
		}

		if (settings.getBoolean(Constants.SERVER_CONTROL, true)) {
			// Runs unless SERVER_CONTROL is false, with a 5-second offset given as
			// Calendar.SECOND.
			Commons.StartAlarm(context, Alarm_Check_Server_Commands.class, "RTT_Application", Calendar.SECOND, 5);
		}

		boolean isSupported =  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		
		
		if(isSupported && Build.VERSION.SDK_INT<23){
			Logger.i(Tag, "SMS_RECEIVED notification", true);
			Intent sms_intent = new Intent(Constants.SMS_RECEIVED);
	        // Lets the broadcast reach receivers of apps that are in the stopped state.
	        sms_intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        context.sendBroadcast(sms_intent);
		} else {
			// This branch only logs the reasons; nothing is broadcast.
			if (!isSupported) {
				Logger.i(Tag, "Not phone module", true);
			}
			if (!CustomTools.check_permission(context, "android.permission.RECEIVE_SMS")) {
				Logger.i(Tag, "SMS permition disabled", true);
			}
			if (Build.VERSION.SDK_INT>=23){
				Logger.i(Tag, "Not actual for Android 6+", true);
			}
		}
		
		
	}

}
