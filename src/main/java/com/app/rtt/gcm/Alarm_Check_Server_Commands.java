/*
 * Runs on each alarm: with a network connection it clears pref_server_control_failed and starts
 * GCMIntentService to fetch a server command without on-screen results, otherwise it sets that
 * flag. Either way it then asks Commons.StartAlarm to schedule this same receiver again.
 */
package com.app.rtt.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarm_Check_Server_Commands extends BroadcastReceiver  {
	private final static String Tag = "RTT_Alarm_Check_Server_Commands";
	private SharedPreferences settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(CustomTools.haveNetworkConnection(context,Tag)){
			settings.edit().putBoolean("pref_server_control_failed", false).commit();
			Intent serv_intent = new Intent(context, GCMIntentService.class);
			serv_intent.putExtra("message", "cmd");
			serv_intent.putExtra("show_result", false);
			context.startService(serv_intent);
		}else{
			Logger.i(Tag, "not internet.", true);
			settings.edit().putBoolean("pref_server_control_failed", true).commit();
		}
		
		// Interval in seconds read from pref_server_updates; 86400, one day, stays in force when
		// the stored text is not a whole number, while "3600" gives an hour.
		int next_start = 86400;
		try {
			next_start = Integer.valueOf(settings.getString("pref_server_updates", "86400"));
		} catch (NumberFormatException e) {}

		Logger.i(Tag, "next check - "+String.valueOf(next_start), true);
		
		Commons.StartAlarm(context, Alarm_Check_Server_Commands.class, Tag, 
				Calendar.SECOND, next_start);
	}
}
