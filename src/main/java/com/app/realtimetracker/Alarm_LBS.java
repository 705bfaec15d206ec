/*
 * Alarm receiver that forwards an LBS tick to the tracking service already running for the stored
 * start mode. It reads Service_start_type and that mode's collection type from the default shared
 * preferences, then picks the matching service class. If that service is running, it sends an
 * "lbs_intent" action broadcast. It never starts a service itself and only logs when none is
 * running.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Alarm_LBS extends BroadcastReceiver {
	private SharedPreferences settings;
	private static final String Tag = "RTT_LBSAlarm";
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "LBS activate", true);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		int sbor_type = -1, service_start_type=0;
		service_start_type = settings.getInt("Service_start_type", 0);
		if (service_start_type == Constants.TYPE_ALLTIME_TRACKER) {
			// All-time mode reads custom_sbor_type and the one-time modes read econom_sbor_type,
			// both defaulting to "2"; any other mode leaves sbor_type at -1. The value is stored
			// as a string, so a non-numeric entry makes Integer.valueOf throw
			// NumberFormatException.
			sbor_type = Integer.valueOf(settings.getString("custom_sbor_type", "2"));
		} else if ((service_start_type == Constants.TYPE_ONETIME_TRACKER) || (service_start_type == Constants.TYPE_ONETIME_REQUEST)) {
			sbor_type = Integer.valueOf(settings.getString("econom_sbor_type", "2"));
		}
		// The one-time tracker and one-time request pass this gate whatever their collection type.
		// All-time mode passes only with SBOR_LBS or SBOR_GPS_LBS; otherwise the alarm is logged
		// as a wrong mode.
		if (sbor_type == Constants.SBOR_LBS || sbor_type == Constants.SBOR_GPS_LBS || service_start_type == Constants.TYPE_ONETIME_TRACKER || service_start_type == Constants.TYPE_ONETIME_REQUEST) {
			if (service_start_type != Constants.TYPE_EMPTY) {
				String service_class = "";
				if (service_start_type == Constants.TYPE_ALLTIME_TRACKER) {
					service_class = "com.app.realtimetracker.Service_AllTimeGps";
				} else if ((service_start_type == Constants.TYPE_ONETIME_TRACKER) || (service_start_type == Constants.TYPE_ONETIME_REQUEST)) {
					service_class = "com.app.realtimetracker.Service_OneTimeGps";
				}
				// Only a running service gets the broadcast; a stopped one is not restarted from
				// here.
				if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", service_class)) {
					Logger.i(Tag,"Service not running.", true);
				} else {
					Logger.i(Tag,"Service is already started. Send message.", true);
					Intent lbs_intent = new Intent();
					lbs_intent.setAction("lbs_intent");
					context.sendBroadcast(lbs_intent);
				}
			} else {
				Logger.i(Tag, "Tracker not started.", true);
			}
		} else {
			Logger.e(Tag, "wrong mode", true);
		}
	}
}
