package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.lib.logger.Logger;

/**
 * Remote control by SMS: while pref_enable_sms is on, an SMS from one of the master numbers
 * carries out its command word (start, stop, econom on/off, restart, get, sos, zone) and the main
 * screen is told of it. Other messages and words are left alone.
 */
public class Receiver_SMS extends BroadcastReceiver {

	private static final String Tag = "RTT_Receiver_SMS";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Bundle extras = intent.getExtras();
		// The boot receiver's broadcast carries no message.
		Object[] pdus = (extras == null) ? null : (Object[]) extras.get("pdus");
		if (pdus == null || !settings.getBoolean(Constants.PREF_ENABLE_SMS, false)) {
			return;
		}
		String sender = "";
		StringBuilder text = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = (Build.VERSION.SDK_INT >= 23) ? SmsMessage.createFromPdu((byte[]) pdu, extras.getString("format"))
					: SmsMessage.createFromPdu((byte[]) pdu);
			if (sms == null) {
				return;
			}
			sender = sms.getOriginatingAddress();
			text.append(sms.getMessageBody());
		}
		if (!is_master(settings, sender)) {
			Logger.i(Tag, "SMS not from a master number", false);
			return;
		}
		String[] words = text.toString().trim().split("\\s+", 2);
		String param = (words.length > 1) ? words[1].trim() : "";
		Logger.i(Tag, "SMS command: " + words[0] + " " + param, true);
		run_command(context, settings, words[0], param, sender);
	}

	private static boolean is_master(SharedPreferences settings, String sender) {
		for (String key : new String[] {Constants.MASTER_NUM1, Constants.MASTER_NUM2, Constants.MASTER_NUM3}) {
			String number = settings.getString(key, "");
			if (!number.equals("") && PhoneNumberUtils.compare(number, sender)) {
				return true;
			}
		}
		return false;
	}

	private static void run_command(Context context, SharedPreferences settings, String command, String param, String sender) {
		if (command.equalsIgnoreCase(Constants.COMMAND_START)) {
			Commons.StartTracker(context, Tag, 1);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_STOP)) {
			Commons.StopTracker(context, true, Tag);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_ECONOM) && (param.equalsIgnoreCase("on") || param.equalsIgnoreCase("off"))) {
			int type = settings.getInt(Constants.TYPE_SETTINGS, 0);
			settings.edit().putBoolean(Constants.ECONOM_MODE, param.equalsIgnoreCase("on")).commit();
			if (type != 0) {
				Commons.StopTracker(context, false, Tag);
			}
			Commons.StartTracker(context, Tag, 1);
			Commons.UpdateActivity(context, Constants.COMMAND_ECONOM);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_RESTART)) {
			Commons.StopTracker(context, true, Tag);
			Commons.StartTracker(context, Tag, 1);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_GET)) {
			Commons.SetOnetimeRequest(context);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_SOS)) {
			Commons.StartService(context, Service_Sos.class, 1);
			Commons.UpdateActivity(context, Constants.COMMAND_SOS);
		} else if (command.equalsIgnoreCase(Constants.COMMAND_ZONE)) {
			// The answer goes back by SMS (is_answer 0); SendSMS puts the "+" back.
			Intent zone = new Intent(context, Service_SetZone.class);
			zone.putExtra("cparam", param);
			zone.putExtra("is_answer", 0);
			zone.putExtra("phone_number", sender.startsWith("+") ? sender.substring(1) : sender);
			context.startService(zone);
		}
	}
}
