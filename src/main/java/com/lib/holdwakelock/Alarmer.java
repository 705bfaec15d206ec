/*
 * Schedules and cancels a single wake-up broadcast to Receiver_Alarm. Both methods build the same
 * action and request code, so their PendingIntents match and the stop method cancels what the
 * start method set.
 */
package com.lib.holdwakelock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarmer {

	public static void startHoldAlarm(Context context, int interval) {
		
		Logger.i("Alarmer", "Alarmer starts", true);
		
		Intent monitoringIntent = new Intent(context, Receiver_Alarm.class);
		monitoringIntent.setAction("get_signal");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, monitoringIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first leaves at most one pending alarm, so repeated calls reschedule instead
		// of stacking.
		am.cancel(pi);
		// Fire once after interval seconds
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.SECOND, interval);
		// RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep; e.g. an interval
		// of 60 fires one minute from now.
		am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

	}

	public static void stopHoldAlarm(Context context) {

		Intent monitoringIntent = new Intent(context, Receiver_Alarm.class);
		monitoringIntent.setAction("get_signal");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, monitoringIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}
}
