/*
 * Alarm receiver that sends an "lbs_check_intent" broadcast when the all-time collection type
 * includes LBS and the service for the stored start mode is running. The collection type always
 * comes from custom_sbor_type, even when the one-time tracker is active, and nothing is logged
 * when that first check fails.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Alarm_LBS_Checker extends BroadcastReceiver {
	private SharedPreferences settings;
	private static final String Tag = "RTT_LBSAlarmChecker";
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "LBS check activate", true);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Read before the mode is known; "2" applies when the preference is unset, and a
		// non-numeric value makes Integer.valueOf throw.
		int sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", "2"));
		int service_start_type=0;
		if ((sbor_type == Constants.SBOR_LBS) || (sbor_type == Constants.SBOR_GPS_LBS)) {
			service_start_type = settings.getInt("Service_start_type", 0);
			if (service_start_type != Constants.TYPE_EMPTY) {
				String service_class = "";
				if (service_start_type == Constants.TYPE_ALLTIME_TRACKER) {
					service_class = "com.app.realtimetracker.Service_AllTimeGps";
				} else if (service_start_type == Constants.TYPE_ONETIME_TRACKER) {
					service_class = "com.app.realtimetracker.Service_OneTimeGps";
				}
				// A stopped service is only logged; the check goes only to a running one.
				if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", service_class)) {
					Logger.i(Tag,"Service not running.", true);
				} else {
					Logger.i(Tag,"Service is already started. Send message.", true);
					Intent lbs_check_intent = new Intent();
					lbs_check_intent.setAction("lbs_check_intent");
					context.sendBroadcast(lbs_check_intent);
				}
			}
		}
	}
}
