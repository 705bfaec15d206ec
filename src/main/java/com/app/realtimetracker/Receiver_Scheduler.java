/*
 * Handles scheduler broadcasts addressed to this package and picks an action from the integer
 * "action_code" extra. 3000 and 3001 restart the tracker in standard or economy mode, and 3002
 * stops it. 3003 starts the sending service, or prods it if it is already running. 3004 asks for a
 * one-time request. A broadcast for another package, or one with any other code, does nothing.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Receiver_Scheduler extends BroadcastReceiver{
	
	private final static String Tag = "RTT_Receiver_Scheduler";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String app_package = intent.getExtras().getString("app_package");
		int sch_action = -1;
		
		// The package match ignores case.
		if("com.app.realtimetracker".equalsIgnoreCase(app_package)){
			
			Logger.i(Tag, "Scheduler event", true);
			
			try {
				// getInt gives 0 when the key is missing, and 0 matches none of the codes below.
				sch_action = intent.getExtras().getInt("action_code");
			} catch (NumberFormatException e) {
				Logger.e(Tag, "", e, false);
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			
			int type = settings.getInt("Service_start_type", 0);
			
			if(sch_action == 3000){
				
				Logger.i(Tag, "start standart", true);
				
				settings_editor.putBoolean("econom_mode", false);
				settings_editor.commit();
				
				// A running tracker is stopped first, so the start that follows uses the mode just
				// committed.
				if(type != Constants.TYPE_EMPTY)
					Commons.StopTracker(context, false, Tag);
				Commons.StartTracker(context, Tag, 1);
				
			}else if(sch_action == 3001){
				
				Logger.i(Tag, "start econom", true);
				
				settings_editor.putBoolean("econom_mode", true);
				settings_editor.commit();
				
				if(type != Constants.TYPE_EMPTY)
					Commons.StopTracker(context, false, Tag);
				Commons.StartTracker(context, Tag, 1);
				
			}else if(sch_action == 3002){
				
				Logger.i(Tag, "stop tracker", true);
				
				Commons.StopTracker(context, true, Tag);
				
			}else if(sch_action == 3003){
				
				// If Service_Send is not running, it is started explicitly with "stopself" and
				// TYPE_JUST_SEND. Otherwise a "send_by_alarm_intent" broadcast is sent so the
				// running instance sends.
				if(!Service_Manager.isServiceRunning(context, "com.app.realtimetracker", Service_Send.class.getName())){

					Logger.i(Tag, "init Send", true);
					
					ComponentName comp = new ComponentName(context.getPackageName(), Service_Send.class.getName());
			        Intent serviceIntent = new Intent();
			        serviceIntent.putExtra("stopself", true);
			        serviceIntent.putExtra("tracker_type", Constants.TYPE_JUST_SEND);
			        serviceIntent.setComponent(comp);
			        context.startService(serviceIntent);
					
			    }else{
			    	
			    	Logger.i(Tag, "Send is already started. Send message.", true);
			    	
			    	Intent send_intent = new Intent();
					send_intent.setAction("send_by_alarm_intent");
					context.sendBroadcast(send_intent);
					
			    }//if(!Service_Manager.isServiceRunning(...)){
				
			}else if(sch_action == 3004){
				
				Logger.i(Tag, "one request", true);
				
				Commons.SetOnetimeRequest(context);
				
			}//if(sch_action == 3000){
			
		}//if("com.app.realtimetracker".equalsIgnoreCase(app_package)){
		
	}//public void onReceive(Context context, Intent intent) {

}//public class Receiver_Scheduler extends BroadcastReceiver{
