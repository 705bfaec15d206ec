package com.app.realtimetracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server once per start, using the stored IMEI, and saves the platform it reports. The
 * service stops itself when the answer arrives.
 */
public class Service_CheckPlatform extends Service implements AsyncTaskComplete {
	
	private final static String Tag = "RTT_CheckPlatform";
	
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
    	GetPlatformTask task = new GetPlatformTask(this, settings.getString("pref_imei", ""));
    	task.delegate = this;
		task.execute();
    	
    	// Not restarted if killed. The next explicit start repeats the check.
    	return START_NOT_STICKY;
    }//public int onStartCommand(Intent intent, int flags, int startId){
	
	@Override
    public void processFinish(String output){
		// Null or empty output leaves the saved platform and its confirmation untouched.
		if(output != null && !output.equals("")){
			String code = "";
			try {
				// The answer is a four-character code, one separator character, then the platform.
				// For example, "1000|host" gives code "1000" and platform "host", and "1000" alone
				// an empty platform. An answer shorter than four characters throws here and leaves
				// the code empty, so nothing is saved.
				code = output.substring(0, 4);
			} catch (StringIndexOutOfBoundsException e) {
				Logger.e(Tag, "", e, true);
			}
			
			if(!code.equals("")){
				
				// Only code 1000 confirms the platform. Any other code stores the default platform
				// and clears the confirmation.
				if(code.equals("1000")){
					
					String platform = (output.length() > 5) ? output.substring(5, output.length()) : "";
					
					settings_editor.putString("m_platform", platform);
					settings_editor.putBoolean("platform_confirm", true);
					settings_editor.commit();					
					
				}else{
					
					settings_editor.putString("m_platform", "platform.example");
					settings_editor.putBoolean("platform_confirm", false);
					settings_editor.commit();
					
				}//if(code.equals("1000")){
				
			}//if(!code.equals("")){
			
		}//if(output != null && !output.equals("")){		
		
		// Reached on every path, including failed requests, so the service does not stay alive.
		stopSelf();
		
	}//public void processFinish(String output){
	
	@Override
    public void processYandexFinish(boolean is_confirm){
		
	}//public void processYandexFinish(boolean is_confirm){
	
	/**
	 * A static class, so it holds no hidden reference to the service. The result comes back
	 * through delegate on the main thread.
	 */
	public static class GetPlatformTask extends AsyncTask<Void, String, String> {
		
		public AsyncTaskComplete delegate = null;
		
		private String imei;
		private Context context;

		public GetPlatformTask(Context context, String imei) {
			this.context = context;
			this.imei = imei;
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> nameValuePairs = new HashMap<String, String>();
		        
			nameValuePairs.put("imei", imei);
			
			String request = "https://platform.example/rttchecksite.php";
			
			return HttpTools.get_https_post_response(context, request, nameValuePairs);

		}

		@Override
		protected void onPostExecute(String in) {
			super.onPostExecute(in);
			
			try{
				// If delegate is null, the exception is swallowed and the result is dropped.
				delegate.processFinish(in);
			}catch(NullPointerException e){
				
			}
			
		}
	}//public static class GetPlatformTask extends AsyncTask<Void, String, String> {

}//public class Service_CheckPlatform extends Service implements AsyncTaskComplete {
