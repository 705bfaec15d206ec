/*
 * Keeps the pref_devadmin preference in step with whether the app is an active device
 * administrator: the system calls onEnabled and onDisabled, and each writes the flag.
 * onDisableRequested returns the text the system shows the user before admin rights are removed.
 */
package com.app.rtt.devadmin;

import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

@SuppressLint("NewApi")
public class DeviceAdminReceiverImpl extends DeviceAdminReceiver{
	private final static String Tag = "RTT_DeviceAdminReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent){
		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent){
		Logger.i(Tag, "onEnabled", false);
		SharedPreferences.Editor settings_editor = PreferenceManager.
				getDefaultSharedPreferences(context).edit();

		// Written with commit, which stores the value synchronously before the callback returns.
		settings_editor.putBoolean("pref_devadmin", true);
	    settings_editor.commit();
	}

	@Override
	public void onDisabled(Context context, Intent intent){
		Logger.i(Tag, "onDisabled", false);
		SharedPreferences.Editor settings_editor = PreferenceManager.
				getDefaultSharedPreferences(context).edit();

		settings_editor.putBoolean("pref_devadmin", false);
	    settings_editor.commit();
	}

	@Override
	public String onDisableRequested(Context context, Intent intent) {
		Logger.i(Tag, "onDisableRequested", false);
	    return context.getString(R.string.pref_devadmin_off_alert);
	}
}
