/*
 * Alarm receiver that ends switch mode by writing false to the "switch_mode" preference. commit
 * writes synchronously, so the flag is stored before onReceive returns.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.logger.Logger;

public class Alarm_Switch_Checker extends BroadcastReceiver {
	private static final String Tag = "RTT_Switch_Checker";
		 
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "switch mode finished", true);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settings_editor = settings.edit();
		settings_editor.putBoolean("switch_mode", false);
		settings_editor.commit();
	}
}
