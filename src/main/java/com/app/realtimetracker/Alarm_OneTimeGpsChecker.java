/*
 * Self-rescheduling alarm that keeps Service_OneTimeGps running. Each run starts
 * Service_FakeChecker, then starts or restarts Service_OneTimeGps according to econom_sbor_type,
 * and finally schedules itself again. The chain therefore continues only while each run reaches
 * its last line.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarm_OneTimeGpsChecker extends WakefulBroadcastReceiver {
	private SharedPreferences settings;
	private static final String Tag = "RTT_OneTimeGpsChecker";
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "OneTimeGpsChecker start", true);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		int sbor_type = Integer.valueOf(settings.getString("econom_sbor_type", "1"));
		Commons.StartService(context, Service_FakeChecker.class, 1);
		if (sbor_type == Constants.SBOR_LBS) {
			//мод Network
			Logger.i(Tag, "Mode LBS.", true);
			// In LBS mode the service is always launched, and a running instance is stopped first
			// so it starts fresh.
			if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_OneTimeGps")) {
				Logger.i(Tag, "Service was not running. Start.", true);
				Commons.StartService(context, Service_OneTimeGps.class, 5);
			} else {
				Logger.i(Tag, "Service is running.", true);
				context.stopService(new Intent(context, Service_OneTimeGps.class));
				Commons.StartService(context, Service_OneTimeGps.class, 5);
			}
		} else if ((sbor_type == Constants.SBOR_GPS) || (sbor_type == Constants.SBOR_GPS_LBS)) {
			Logger.i(Tag, "Mode with GPS.", true);
			// In the GPS modes the device is woken first, and then the eco state decides.
			// SLEEP_MODE only starts the service, NEED_RESTART and FORCE_STOPPED stop and then
			// start it, and any other state leaves it alone.
			Commons.wake_up_from_idle(context, 2);
			int service_state = ForceStopAnalyzer.get_eco_state(context);
			if (service_state == Constants.SLEEP_MODE) {
				Commons.StartService(context, Service_OneTimeGps.class, 5);
			} else if ((service_state == Constants.NEED_RESTART) || (service_state == Constants.FORCE_STOPPED)) {
				context.stopService(new Intent(context, Service_OneTimeGps.class));
				Commons.StartService(context, Service_OneTimeGps.class, 5);
			}
		}
		Logger.i(Tag, "Set restart myself", true);
		// The fallback "310" is handed to GetSendTime, and the resulting interval is scheduled in
		// Calendar.SECOND units.
		int send_interval = Commons.GetSendTime(context, settings, "310");
		Commons.StartAlarm(context, Alarm_OneTimeGpsChecker.class,Tag, Calendar.SECOND, send_interval);
	}
}
