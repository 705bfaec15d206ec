/*
 * Handles a zone command: it turns a short text parameter into a zone size and alert type, posts
 * them with the stored login to the server on a background thread, and, when asked to reply, texts
 * the outcome to a phone number. onStartCommand reads the preferences and intent extras and hands
 * four strings to SendZoneInfo, whose onPostExecute sends any SMS and stops the service. The
 * settings field must be set before the task runs because doInBackground reads it.
 */
package com.app.realtimetracker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class Service_SetZone extends Service {
	private static final String Tag = "RTT_SetZone";
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		Logger.i(Tag, "onCreate", false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.v(Tag,"Start SetZone",true);

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

		Bundle extras = null;
		try {
			extras = intent.getExtras();
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		
		String command_param = "";
		// With no extras answer_to stays -1 and no reply is sent; if extras exist but lack
		// is_answer, getInt yields 0, the value that makes onPostExecute send an SMS.
		int answer_to = -1;
		String phone_number = "";
		
		if(extras!=null){
			try {
				command_param = extras.getString("cparam", "");
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			try {
				answer_to = extras.getInt("is_answer");
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			try {
				phone_number = extras.getString("phone_number");
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}
		
		String zone_size = "";
		String zone_alert_type = "";
		// Parameter forms: "del" gives size 9, which onPostExecute reports as a delete; empty
		// gives size 1 and alert type 1; otherwise "size,letter", e.g. "50,s" gives size 50 and
		// type 2 and "50,e" gives type 1. With "50" alone par_arr[1] throws, but zone_size is
		// already 50 and the alert type stays empty.
		if(command_param.equalsIgnoreCase("del")){
			zone_size = "9";
		}else if(command_param.equals("")){
			zone_size = "1";
			zone_alert_type = "1";
		}else{
			String[] par_arr = command_param.split(",");
			try {
				zone_size = par_arr[0];
				String sms_value = par_arr[1];
				
				if(sms_value.equalsIgnoreCase("s")){
					zone_alert_type = "2";
				}else if(sms_value.equalsIgnoreCase("e")){
					zone_alert_type = "1";
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}

		// Argument order must match the indexes doInBackground reads: size, alert type, answer
		// flag, phone number.
		new SendZoneInfo().execute(zone_size, 
				zone_alert_type, 
				String.valueOf(answer_to), 
				phone_number);

		return START_NOT_STICKY;
	}
	
	class SendZoneInfo extends AsyncTask<String, Void, String>{

		/**
		 * Filled from the task arguments in doInBackground and read in onPostExecute; with no
		 * network they stay empty, so answer_to is not "0" and no SMS goes out.
		 */
		private String zone_size="", zone_alert_type="", answer_to="", phone_number="";
		
		protected String doInBackground(String... params) {
			String server_answer = "";
			if(CustomTools.haveNetworkConnection(Service_SetZone.this,Tag)){
				if(params.length>0){
					try {
						zone_size = params[0];
					} catch (IndexOutOfBoundsException e) {
						zone_size = "";
					}
					try {
						zone_alert_type = params[1];
					} catch (IndexOutOfBoundsException e) {
						zone_alert_type = "";
					}
					try {
						answer_to = params[2];
					} catch (IndexOutOfBoundsException e) {
						answer_to = "";
					}
					try {
						phone_number = params[3];
					} catch (IndexOutOfBoundsException e) {
						phone_number = "";
					}
				}
				
				String IMEI = settings.getString("pref_imei", "");
				String login = settings.getString("pref_lgt_login", "");
				String password = settings.getString("pref_lgt_passwd", "");
				// The password is sent only as the MD5 hash from CustomTools; answer_to and
				// phone_number stay local.
				String pass_md5 = CustomTools.getMD5String(password);
				
				Map<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("username", login);
				nameValuePairs.put("passmd", pass_md5);
				nameValuePairs.put("imei", IMEI);
				nameValuePairs.put("type", zone_alert_type);
				nameValuePairs.put("ztype", zone_size);
				
				server_answer = HttpTools.get_https_post_response(Service_SetZone.this, "https://tracker-server.example/viewer_set_alarm.php", nameValuePairs);
			}
			return server_answer;
		}
		
		protected void onPostExecute(String server_answer){
			super.onPostExecute(server_answer);
			Logger.i(Tag, server_answer, false);
			String command_type_text = "";
			if(zone_size.equals("9")){
				command_type_text = "delete zone";
			}else{
				command_type_text = "set zone";
			}
			// A reply of exactly "1000" is reported as OK; any other non-empty reply is cut to its
			// first 30 characters and quoted as the error code.
			if((server_answer != null) && (!server_answer.equals(""))){
				if(answer_to.equals("0")){
					String sms_text = "";
					if(server_answer.equals("1000")) sms_text = command_type_text+" OK";
					else{
						if(server_answer.length()>30){
			    			server_answer = server_answer.substring(0, 30);
						}
						sms_text = command_type_text+" fail. Error code: "+server_answer;
					}
					CustomTools.SendSMS(phone_number, sms_text, null, null);
				}
			}else{
				if(answer_to.equals("0")){
					CustomTools.SendSMS(phone_number, "command zone fail", null, null);
				}
			}
			stopSelf();
		}
	}
}
