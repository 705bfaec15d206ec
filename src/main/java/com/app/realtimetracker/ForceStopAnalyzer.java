/*
 * Probes the two GPS tracker services through Service_Manager.isServiceRunning by fully qualified
 * class name and turns the result into Constants state codes. check_empty_state records which
 * service was running in TYPE_SETTINGS and stops the tracker, and get_alltime_state reports
 * running or not. get_eco_state also weighs elapsed seconds against intervals held in the default
 * SharedPreferences, refreshing LIVE_TIMESTAMP while the service waits.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class ForceStopAnalyzer {

	private static final String Tag = "RTT_ForceStopAnalyzer"; 

	/**
	 * If both services are running, both branches run: the stored type ends as
	 * TYPE_ONETIME_TRACKER and StopTracker is called twice.
	 */
	public static void check_empty_state(Context context) {
		SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		if (Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_AllTimeGps")){ 
			settings_editor.putInt(Constants.TYPE_SETTINGS, Constants.TYPE_ALLTIME_TRACKER);
			// commit writes synchronously, so the type is stored before the tracker is stopped.
			settings_editor.commit();
			Commons.StopTracker(context, true, Tag);
		} 

		if (Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_OneTimeGps")) {
			settings_editor.putInt(Constants.TYPE_SETTINGS, Constants.TYPE_ONETIME_TRACKER);
			settings_editor.commit();
			Commons.StopTracker(context, true, Tag);
		}

	}

	public static int get_alltime_state(Context context){
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(context);

		if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_AllTimeGps")) {
			Logger.i(Tag, "Service is not running.", true);
			return Constants.NOT_RUNNING;
			
		} else { 
			Logger.i(Tag, "Service is running.", true);
			return Constants.RUNNING_SUCCESSFULLY;
		}
	}

	public static int get_eco_state(Context context){

		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_OneTimeGps")) {
			Logger.i(Tag, "Service is not running.", true);

			// A missing timestamp defaults to now, so diff is 0 and the result is SLEEP_MODE.
			long last_start_timestamp = settings.getLong(Constants.LIVE_TIMESTAMP, System.currentTimeMillis());

			int send_interval = Commons.GetSendTime(context, settings, "310");
			// Whole seconds since the last live mark; for example, a mark 400000 ms ago gives 400,
			// which is above the 310 default, so the result is FORCE_STOPPED.
			long diff = (System.currentTimeMillis() - last_start_timestamp)/1000;
			if(diff > send_interval){
				Logger.i(Tag, "state = FORCE_STOPPED", true);
				return Constants.FORCE_STOPPED;
			} else {
				Logger.i(Tag, "state = SLEEP_MODE", true);
				return Constants.SLEEP_MODE;
			}
		} else { 
			Logger.i(Tag, "Service is running.", true);

			// A default of 0 makes diff the seconds since the epoch, larger than any wait, so the
			// result is NEED_RESTART.
			long activate_time = settings.getLong(Constants.ECONOM_WAIT_START, 0);
			long diff = (System.currentTimeMillis() - activate_time)/1000;

			int wait_interval = Integer.valueOf(settings.getString(Constants.WAIT_INTERVAL_ECONOM, "310"));

			// With a wait of 310, a diff of 200 means waiting and a diff of 400 means restart; a
			// diff of exactly 310 passes all three checks and reaches ALL_GOOD unless both are 0.
			if(wait_interval < diff){
				Logger.i(Tag, "Service works too long. Restart", true);
				return Constants.NEED_RESTART;
			} else if(wait_interval > diff) {

				Logger.i(Tag, "Service wait coordinates.", true);

				settings_editor.putLong(Constants.LIVE_TIMESTAMP, System.currentTimeMillis());
				settings_editor.commit();

				return Constants.RUNNING_SUCCESSFULLY;

			} else if (diff == 0){

				Logger.i(Tag, "Service not responding. Restart.", true);
				return Constants.NEED_RESTART;
			}
		}
		return Constants.ALL_GOOD;
	}
}
