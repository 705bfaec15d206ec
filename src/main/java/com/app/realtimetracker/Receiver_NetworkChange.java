/*
 * Reacts to connectivity broadcasts only while TYPE_SETTINGS holds TYPE_ALLTIME_TRACKER or
 * TYPE_ONETIME_TRACKER. Once mobile data or wifi reports connected, it retries failed sends,
 * either by starting Service_Send as a standalone sender or by broadcasting INET_CONNECTED_INTENT
 * to the running one. It also reruns a failed server-command check through GCMIntentService.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.app.rtt.gcm.GCMIntentService;
import com.lib.logger.Logger;

public class Receiver_NetworkChange extends BroadcastReceiver {

	private static final String Tag = "RTT_NetworkChange"; 

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent inet_intent;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The default 0 is TYPE_EMPTY, so with no saved type nothing happens.
		int type = settings.getInt(Constants.TYPE_SETTINGS, 0);
		
		if(type == Constants.TYPE_ALLTIME_TRACKER || type == Constants.TYPE_ONETIME_TRACKER){
		
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		NetworkInfo mobNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// The active network is only logged; the decision below rests on the mobile and wifi
		// entries.
		if(activeNetwork!=null){	
			Logger.i(Tag, "Active Network Type : " + activeNetwork.getTypeName(), true);
		}

		boolean isMobileConnected = false;
		boolean isWiFiConnected = false;

		if(mobNetwork!=null){
			Logger.i(Tag, "Mobile Network Type : " + mobNetwork.getTypeName(), true);
			isMobileConnected = mobNetwork.isConnected();
		}

		if(wifiNetwork!=null){
			Logger.i(Tag, "Mobile Network Type : " + wifiNetwork.getTypeName(), true);
			isWiFiConnected = wifiNetwork.isConnected();
		}

		if(isWiFiConnected||isMobileConnected) {

			boolean is_send_failed = settings.getBoolean(Constants.SEND_FAILED, false); 

			if(is_send_failed) {
				// Start the service if it is absent, otherwise notify it, so a running instance
				// gets the broadcast instead of a second start command.
				if (!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", "com.app.realtimetracker.Service_Send")) {
					Logger.i(Tag, "Send module was not started. Start", true);

					ComponentName comp = new ComponentName(context.getPackageName(),  Service_Send.class.getName());				
					Intent i = new Intent();
					i.putExtra(Constants.STOPSELF, true);
					i.putExtra(Constants.TRACKER_TYPE, Constants.TYPE_JUST_SEND);
					i.setComponent(comp);

					context.startService(i);
				} else {
					Logger.i(Tag, "Send module is already started. Send message.", true);
					inet_intent = new Intent();
					inet_intent.setAction(Constants.INET_CONNECTED_INTENT);
					context.sendBroadcast(inet_intent);
				}
			}

			boolean is_update_failed = settings.getBoolean(Constants.SERVER_CONTROL_FAILED, false);

			
			if (is_update_failed) {
				// Cleared before the retry starts, so another failure must set it again to be
				// retried on the next connection.
				settings.edit().putBoolean(Constants.SERVER_CONTROL_FAILED, false).commit();
				Intent serv_intent = new Intent(context, GCMIntentService.class);
				serv_intent.putExtra("message", "cmd");
				serv_intent.putExtra("show_result", false);
				context.startService(serv_intent);
			}			
		}
	
		}
		
		
	}

}
