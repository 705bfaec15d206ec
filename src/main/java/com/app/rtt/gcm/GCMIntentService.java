/*
 * Carries out remote-control requests: each intent with extras makes the service ask the server
 * what to do, then acts on the result code returned. Codes 1000 to 1006 and 1009 only show or log
 * a message, 1007 pulls settings and imports them, 1008 exports settings to the server, and 1010
 * fetches a tracker command such as start, stop or getlog and runs it. Every request goes through
 * connect_to_lgt and every reply is read with GetServerAnswerField. No server request is made
 * while pref_server_control is false.
 */
package com.app.rtt.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Activity_OK_Alert;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.Settings_Import;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.MultipartUtility;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService{
	private final static String Tag = "RTT_GCMIntentService";

	/**
	 * The name given to IntentService names its worker thread.
	 */
	public GCMIntentService() {
		super(GCMIntentService.class.getName());
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking network calls
	 * below are allowed here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		
		Logger.i(Tag, "push notification", true);

		SharedPreferences 		settings;
		SharedPreferences.Editor	settings_editor;

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settings_editor = settings.edit();
	
		if(settings.getBoolean("pref_server_control", true)){
			if (!extras.isEmpty()) {

			    extras.getString("message");
			    boolean show_result = false;
			    // show_result decides whether outcomes appear as an on-screen alert; getBoolean
			    // gives false when the key is missing, and the scheduled check passes false.
			    try {
					show_result = extras.getBoolean("show_result");
				} catch (NullPointerException e) {}
			    
				String answer = connect_to_lgt(getApplicationContext(), 
						"4", null);
				Logger.i(Tag, "answer = "+answer,false);
				// A reply that is not a JSON array with an object first, or that lacks result,
				// yields an empty code that matches no branch below, so nothing further happens.
				String code = GetServerAnswerField(getApplicationContext(), answer, "result");
				
				Logger.i(Tag, "action code - "+code, true);
				
				if(code.equalsIgnoreCase("1000")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1000));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1000), true);
				}else if(code.equalsIgnoreCase("1001")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1001));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1001), true);
				}else if(code.equalsIgnoreCase("1002")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1002));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1002), true);
				}else if(code.equalsIgnoreCase("1003")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1003));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1003), true);
				}else if(code.equalsIgnoreCase("1004")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1004));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1004), true);
				}else if(code.equalsIgnoreCase("1005")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1005));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1005), true);
				}else if(code.equalsIgnoreCase("1006")){
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1006));
					Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1006), true);
				}else if(code.equalsIgnoreCase("1007")){//get settings
					String serv_answer = connect_to_lgt(getApplicationContext(), 
							"12", null);
					Logger.i("", "answer = "+serv_answer,false);

					Logger.i(Tag, "get settings from server", true);
					new Settings_Import(getApplicationContext()).
					import_settings(serv_answer,
							false, false,
							true, true, true, 
							true, true, true, 
							true, true, true, 
							true, true, true,
							true, true, true, 
							true, true, true);
					Logger.i(Tag, "settings loaded", true);
					// Restarts the tracker after an import unless Service_start_type equals
					// Constants.TYPE_EMPTY; the stored value defaults to 0 when absent.
					int type = settings.getInt("Service_start_type", 0);
					if(type!=Constants.TYPE_EMPTY){
						Commons.StopTracker(getApplicationContext(), true, Tag);
						Commons.StartTracker(getApplicationContext(), Tag, 1);
					}
				}else if(code.equalsIgnoreCase("1008")){//export settings
					Logger.i(Tag, "export settings", true);
					String exp = new Settings_Export(getApplication()).
							export(false, false, 
							true, true, true, 
							true, true, true, 
							true, true, true, 
							true, true, true, 
							true, true, true,
							true, true, true).
							toString();
					
					// The exported settings travel as one extra form field, Jkey, added to the
					// standard fields by connect_to_lgt.
					ArrayList<PostParams> params = new ArrayList<PostParams>();
					PostParams obj = new PostParams();
					obj.SetParamName("Jkey");
					obj.SetParamValue(exp);
					params.add(obj);
					
					String serv_answer = connect_to_lgt(getApplicationContext(), 
							"22", params);
					Logger.i("", "answer = "+serv_answer,false);
					Logger.i(Tag, "server answer - "+serv_answer, true);
				}else if(code.equalsIgnoreCase("1009")){//server command is empty
					Logger.i(Tag, "server action is empty. do nothing", true);
					show_alert(show_result, getApplicationContext().getString(R.string.push_text_1009));
				}else if(code.equalsIgnoreCase("1010")){//get command
					String serv_answer = connect_to_lgt(getApplicationContext(), 
							"72", null);
					Logger.i("", "answer = "+serv_answer,false);
					
					// code is reused for the second reply; only a result of 1000 leads to reading
					// and running its command field.
					code = GetServerAnswerField(getApplicationContext(), serv_answer, "result");
					Logger.i(Tag, "action code - "+code, true);

					if(code.equalsIgnoreCase("1000")){
						String command = GetServerAnswerField(getApplicationContext(), serv_answer, "command");
						
						// start and stop are matched case-sensitively and the other commands
						// case-insensitively; an unknown command does nothing but still reaches
						// the 1000 alert below.
						if(!command.equals("")){
							if(command.equals("start")){
								Commons.StartTracker(getApplicationContext(), Tag, 1);
							}else if(command.equals("stop")){
								Commons.StopTracker(getApplicationContext(), true, Tag);
							}else if(command.equalsIgnoreCase("econom off")){
								int type = settings.getInt("Service_start_type", 0);
				            	// The new econom_mode value is committed before the tracker is
				            	// stopped and started again.
				            	settings_editor.putBoolean("econom_mode",false);
								settings_editor.commit();
								if(type!=Constants.TYPE_EMPTY){
									Commons.StopTracker(getApplicationContext(), false, Tag);
								}
								Commons.StartTracker(getApplicationContext(), Tag, 1);
							}else if(command.equalsIgnoreCase("econom on")){
				            	int type = settings.getInt("Service_start_type", 0);
				            	settings_editor.putBoolean("econom_mode",true);
								settings_editor.commit();
								if(type!=Constants.TYPE_EMPTY){
									Commons.StopTracker(getApplicationContext(), false, Tag);
								}
								Commons.StartTracker(getApplicationContext(), Tag, 1);
							}else if(command.equalsIgnoreCase("restart")){
								Commons.StopTracker(getApplicationContext(), true, Tag);
								Commons.StartTracker(getApplicationContext(), Tag, 1);
							}else if(command.equalsIgnoreCase("get")){
								Commons.SetOnetimeRequest(getApplicationContext());
							}else if(command.equalsIgnoreCase("getlog")){
								String app_folder_path = 
										settings.getString("app_folder", "") + 
										"/Log";
								
								String file = app_folder_path + "/" + 
										CustomTools.get_current_date("", 0) + "_rtt.log";
								File uploadFile = new File(file);
								
								try {
									MultipartUtility http = 
											new MultipartUtility("https://tracker-server.example/rttgetlog.php");

									String IMEI = settings.getString("pref_imei", "");
									String login = settings.getString("pref_lgt_login", "");
									String password = settings.getString("pref_lgt_passwd", "");
									String pass_md5 = CustomTools.getMD5String(password);
									
									http.addFormField("login", login);
									http.addFormField("passmd", pass_md5);
									http.addFormField("imei", IMEI);
									
									// Credentials go as form fields and the log as a file part;
									// the reply comes back as the bytes returned by finish.
									http.addFilePart("filename", uploadFile);
									
									byte[] bytes = http.finish();
									// Each byte is cast to a char on its own, which reproduces
									// ASCII replies such as JSON unchanged.
									StringBuilder s = new StringBuilder(bytes.length); 
									for(int i = 0; i < bytes.length; i++)
									{ 
									  s.append((char)bytes[i]);
									} 
									
									Logger.i(Tag, "COMMAND_GETLOG - " + s.toString(), false);
									code = GetServerAnswerField(getApplicationContext(), s.toString(), "result");
									Logger.i(Tag, "get log result - "+code, true);
									
								} catch (IOException e) {
									Logger.e(Tag, "", e, false);
								}
							}
						}
						
						show_alert(show_result, getApplicationContext().getString(R.string.push_text_1000));
					}
				}
			}
		}else{
			Logger.i(Tag, "remote control off", true);
		}
		
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Posts the stored login, the MD5 of the password, the IMEI, the push code and the action code
	 * to the server, returning the reply text from HttpTools. Extra params are put after the
	 * standard fields, so one with the same name, such as action, replaces it, since HashMap.put
	 * overwrites.
	 */
	private static String connect_to_lgt(Context context, String action,
			ArrayList<PostParams> params){
		SharedPreferences settings = PreferenceManager.
				getDefaultSharedPreferences(context);

		String IMEI = settings.getString("pref_imei", "");
		String login = settings.getString("pref_lgt_login", "");
		String password = settings.getString("pref_lgt_passwd", "");
		String pass_md5 = CustomTools.getMD5String(password);
		
		String pushcode =settings.getString("push_code", "");
		
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("login", login);
		nameValuePairs.put("passmd", pass_md5);
		nameValuePairs.put("imei", IMEI);
		nameValuePairs.put("pushcode", pushcode);
		nameValuePairs.put("action", action);
		
		if(params != null){
			for(PostParams param:params){
				nameValuePairs.put(param.GetParamName(), param.GetParamValue());
			}
		}
		
		return HttpTools.get_https_post_response(context, 
				"https://tracker-server.example/rttconfig.php", nameValuePairs);
	}

	/**
	 * Expects a JSON array and reads param_name from its first element as a string. A parse
	 * failure, an empty array, a first element that is not an object, or a missing field returns
	 * "", e.g. [{"result":"1000"}] gives "1000" while {"result":"1000"} gives "". A numeric field
	 * comes back as its text, so [{"result":1000}] also gives "1000".
	 */
	public static String GetServerAnswerField(Context context, String json_text, String param_name){
		String code = "";
		JSONObject jsonChildNode = null;
		try {
			JSONArray jsonMainNode = new JSONArray(json_text);
			jsonChildNode = jsonMainNode.getJSONObject(0);
		} catch (JSONException e) {}
		
		if(jsonChildNode!=null){
			try {
				code = jsonChildNode.getString(param_name);
			} catch (JSONException e) {}
		}
		
		return code;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service rather
	 * than from an activity context.
	 */
	private void show_alert(boolean is_show, String message_text){
		if(is_show){
			Intent intent = new Intent(getApplicationContext(), Activity_OK_Alert.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message_text", message_text);
			startActivity(intent);
		}
	}

	/**
	 * Name and value pair for form fields that connect_to_lgt adds beyond its standard ones.
	 */
	private class PostParams{
		private String param_name;
		private String param_value;

		public void SetParamName(String name){
			param_name = name;
		}

		public void SetParamValue(String value){
			param_value = value;
		}

		public String GetParamName(){
			return param_name;
		}

		public String GetParamValue(){
			return param_value;
		}
	}
}
