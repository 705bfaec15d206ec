package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

/**
 * Alarm target that turns its "intent_command" extra into a broadcast with that action, for the
 * receivers the services register at run time.
 */
public class Alarm_Intent_Sender extends BroadcastReceiver {
	private static final String Tag = "RTT_Intent_Sender";

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra(Constants.INTENT_COMMAND);
		// A missing or empty command sends nothing. Otherwise the broadcast's action is the
		// command itself, with no extras.
		if ((command != null) && (!command.equals(""))) {
			Logger.i(Tag, "send " + command, true);
			context.sendBroadcast(new Intent(command));
		}
	}
}
