/*
 * Reacts to a power-status broadcast by reading the current battery status and two stored
 * settings: one for when power is connected and one for when it is disconnected. A battery that is
 * charging or full counts as connected. Setting 1 calls switch_mode when a start type is stored.
 * On connect, setting 2 starts the tracker in standard mode if no start type is stored and
 * otherwise calls switch_mode. On disconnect, setting 2 stops the tracker. switch_mode relies on
 * the preferences and editor fields that onReceive fills first, and its "switch_mode" flag
 * prevents overlapping switches.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.util.Calendar;

public class Receiver_PowerConnection extends BroadcastReceiver{

	private static final String Tag = "RTT_Power_Connection";
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "Power status changed", true);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    editor = preferences.edit();
		boolean bCharging;
		int state_connected = 0, state_disconnected = 0;
		
		try {
			// A stored value that is not a number is logged and leaves the setting at 0, which
			// reaches the "wrong state" branch below.
			state_connected = Integer.valueOf(preferences.getString("power_connected", "0"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		
		try {
			state_disconnected = Integer.valueOf(preferences.getString("power_disconnected", "0"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		
		int type = preferences.getInt("Service_start_type", 0);
		Intent intent_power = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A missing status extra gives -1, which counts as not charging.
		int status = intent_power.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		//health, icon-small, invalid_charger, level, online, plugged, present, scale, status, technology, temperature, voltage	
		if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL){
			
			bCharging = true;
			
		}else{
			
			bCharging = false;
			
		}//if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL){
		
		Logger.i(Tag, "is charging - " + String.valueOf(bCharging), true);
		
		if(bCharging){
			
			//заряжается
			
			if(state_connected == 1 && type != Constants.TYPE_EMPTY){
				
				Logger.i(Tag, "Switch mode to standart", true);
				
				switch_mode(context, true);
				
			}else if(state_connected == 2){
				
				if(type == Constants.TYPE_EMPTY){
					
					Logger.i(Tag, "Start tracker", true);
					
					//запустим стандартный режим
					editor.putBoolean("econom_mode", false);
					editor.commit();
					
					Commons.StartTracker(context, Tag, 1);
					
				}else{
					
					Logger.i(Tag, "Tracker is already started. Switch mode to standart", true);
					
					switch_mode(context, true);
				
				}//if(type == Constants.TYPE_EMPTY){
				
			}else{
				
				Logger.i(Tag, "wrong state", true);
				
			}//if(state_connected == 1 && type != Constants.TYPE_EMPTY){
			
		}else{
			
			//не заряжается
			
			if(state_disconnected == 1 && type != Constants.TYPE_EMPTY){
				
				Logger.i(Tag, "Switch mode to econom", true);
				
				switch_mode(context, false);
				
			}else if(state_disconnected == 2){
				
				Logger.i(Tag, "Stop tracker", true);
				
				//остановить трекер
				Commons.StopTracker(context, true, Tag);
				
			}else{
				
				Logger.i(Tag, "wrong state", true);
				
			}//if(state_disconnected == 1 && type != Constants.TYPE_EMPTY){
			
		}//if(bCharging){
		
	}//public void onReceive(Context context, Intent intent)
	
	/**
	 * Needs the preferences and editor fields set by onReceive, which writes them before any call
	 * here. Stores is_eco as "econom_mode", raises the "switch_mode" flag, arms
	 * Alarm_Switch_Checker two seconds out and then asks Commons to switch mode. While the flag is
	 * true, later calls only log, and nothing in this class clears it.
	 */
	private void switch_mode(Context context, boolean is_eco){
		
		boolean is_switch_mode = preferences.getBoolean("switch_mode", false);
		
		if(!is_switch_mode){
		
			editor.putBoolean("econom_mode", is_eco);
			editor.commit();		

			// The flag is committed before the alarm and the switch start, so a second broadcast
			// arriving meanwhile sees the switch as in progress.
			editor.putBoolean("switch_mode", true);
			editor.commit();
			
			// Arms Alarm_Switch_Checker for 2 seconds before starting the switch.
			Commons.StartAlarm(context, Alarm_Switch_Checker.class, Tag, Calendar.SECOND, 2);
			Commons.SwitchEcoMode(context, Tag);
			
		}else{
			
			Logger.i(Tag, "switch mode is already in progress", true);
			
		}//if(!is_switch_mode){
		
	}//private void switch_mode(Context context, boolean is_eco){

}//public class Receiver_PowerConnection extends BroadcastReceiver{
