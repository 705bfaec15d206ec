/*
 * On a power-off broadcast, records in "work_before_reboot" whether the tracker was working and
 * stops it if one is running. A one-time tracker, or an all-time tracker with "restart_service"
 * set, stores true. No start type stores false. An all-time tracker without the restart flag
 * leaves the stored value unchanged.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Receiver_PowerOff extends BroadcastReceiver{

	private static final String Tag = "RTT_PowerOff";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "Power off", true);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		int type = settings.getInt("Service_start_type", 0);
		
		if(type != Constants.TYPE_EMPTY){
			
			boolean isRestart = settings.getBoolean("restart_service", false);
			
			// For example, TYPE_ALLTIME_TRACKER with "restart_service" false skips this write but
			// still reaches the stop call below.
			if(type == Constants.TYPE_ONETIME_TRACKER || (type == Constants.TYPE_ALLTIME_TRACKER && isRestart)){

				Logger.i(Tag, "state runing", true);
				
				settings_editor.putBoolean("work_before_reboot", true);
				settings_editor.commit();
				
			}//if(type == Constants.TYPE_ONETIME_TRACKER || (type == Constants.TYPE_ALLTIME_TRACKER && isRestart)){
			
			// Runs for every stored start type other than TYPE_EMPTY, whether or not the flag was
			// written.
			Commons.StopTracker(context, true, Tag);
			
		}else{

			Logger.i(Tag, "state stopped", true);
			
			settings_editor.putBoolean("work_before_reboot", false);
			settings_editor.commit();				
			
		}//if(type != Constants.TYPE_EMPTY){
		
	}//public void onReceive(Context context, Intent intent){

}//public class Receiver_PowerOff extends BroadcastReceiver{
