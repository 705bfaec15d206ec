/*
 * Receives the alarm set by Alarmer and, for the get_signal action only, starts
 * SignalListenerService as wakeful work so the device stays awake while it runs.
 */
package com.lib.holdwakelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.lib.logger.Logger;

public class Receiver_Alarm extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.i("Alarmer", "Alarmer receive signal", true);
		String action = intent.getAction();
		if ("get_signal".equals(action)) {
			WakefulIntentService.sendWakefulWork(context, SignalListenerService.class);
		}
	}
}
