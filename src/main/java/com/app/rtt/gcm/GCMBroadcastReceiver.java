package com.app.rtt.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lib.logger.Logger;

/**
 * Receives a push message and hands it to GCMIntentService under a wake lock; the service
 * releases the lock with completeWakefulIntent when it is done.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	private final static String Tag = "RTT_GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(Tag, "push message received", false);
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// The explicit component sends the intent to GCMIntentService in this package; the wake
		// lock taken here stays held until the service calls completeWakefulIntent.
		startWakefulService(context, intent.setComponent(comp));
		// Tells the sender of an ordered broadcast that the message was handled.
		setResultCode(Activity.RESULT_OK);
	}
}
