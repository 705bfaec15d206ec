/*
 * Asks the version service for the latest build of a named app and acts on the answer on the UI
 * thread. doInBackground fetches the reply only when CustomTools reports a network connection.
 * onPostExecute compares the reply's version code with the installed one, then either opens a
 * dialog through Updater or saves the reply in default preferences and can post a notification.
 * The settings passed to the constructor decide which of these paths runs and how many buttons the
 * dialog gets.
 */
package com.lorvito.updater;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

public class CheckVersionTask extends AsyncTask<String, Void, String> 
{
	private int version_code = 0;
	private Context context;
	/**
	 * A value of 0 selects the interactive path, which opens dialogs when the update_activity
	 * preference is set; any other value only stores the result and may post a notification.
	 */
	private int check_type;
	private boolean is_hosting;
	private String app_folder = "";
	private boolean update_notification = false;
	private int color_theme = 0;
	
	private static final String Tag = "CheckVersionTask";

	public CheckVersionTask(Context context, int version_code, int check_type, boolean is_hosting, String app_folder, boolean update_notification, int color_theme) 
	{
		super();

		this.context = context;
		this.version_code = version_code;
		this.check_type = check_type;
		this.is_hosting = is_hosting;
		this.app_folder = app_folder;
		this.update_notification = update_notification;
		this.color_theme = color_theme;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String app_name = "";

		// Without a first argument, the app name stays empty and is still sent in the query.
		if (params != null && params.length > 0)
		{
			try {
				app_name = params[0];
			} catch (IndexOutOfBoundsException e){
			}
		}
		
		String request = "";
		boolean have_connection = CustomTools.haveNetworkConnection(context, app_name);
		
		// With no connection, the request is skipped and an empty string is returned, which
		// onPostExecute treats like a failed fetch.
		if (have_connection)
			request = HttpTools.HttpsGetRequest("https://service.example/ver.php?app=" + app_name);
		
		return request;
	}

    protected void onPostExecute(String res) 
    {
       super.onPostExecute(res);
       
       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
       // When update_activity is false or unset, none of the error, no-update or new-version
       // dialogs are shown.
       boolean is_activity_active = settings.getBoolean("update_activity", false);
       
       if (res == null || res.equals("")){
    	   if (check_type == 0 && is_activity_active){    	
    		   Updater.create_ask_dlg(context, 1,context.getString(R.string.update_error), context.getPackageName(), "", "", 0L, false, color_theme);
    	   }
    	   return;
       }      
       
       Logger.i("", res, false);
       
       // Hosting builds get one dialog button fewer: 2 instead of 3.
       int btns_count = 3;
       if (is_hosting)
    	   btns_count = 2;
       
       // Response format: version_name|apk_url|file_size|version_code
       String [] res_arr = res.split("\\|");
       
       int new_version_code = 0;
       
       try{
          
    	   // A non-numeric version field leaves new_version_code at 0, so the reply counts as no
    	   // update.
    	   try {
    		   new_version_code = Integer.valueOf(res_arr[3]);
    	   } catch (NumberFormatException e){
    		   Logger.e(Tag, "", e, true);
    	   }
                 
    	   // Example: for the reply name|url|1048576|21 with version_code 20, 21 is greater, so
    	   // the update path runs with a file size of 1048576.
    	   if (new_version_code > version_code)
    	   {          
    		   if (check_type == 0 && is_activity_active) {
        		   Updater.create_ask_dlg(context, btns_count, context.getString(R.string.new_version) + " " + res_arr[0], context.getPackageName(), app_folder, res_arr[1], Long.valueOf(res_arr[2]), false, color_theme);
        	   } else {
        		   // Background checks save the raw reply under update_params and set
        		   // update_available to true. commit writes synchronously, before the
        		   // notification is built.
        		   SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        		 			 			   
        		   settings_editor.putBoolean("update_available", true);   			   
        		   settings_editor.putString("update_params", res);
				
        		   settings_editor.commit();
				
        		   if (update_notification) {
        			   NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					
        			   // The notification intent passes save_timestamp as true, while the dialogs
        			   // opened directly pass false.
        			   Intent act_intent = Updater.create_ask_dlg_intent(context, btns_count, context.getString(R.string.new_version) + " " + res_arr[0], context.getPackageName(), app_folder, res_arr[1], Long.valueOf(res_arr[2]), true, color_theme);
        			   CustomTools.ShowNotification(context, act_intent, notification_manager, android.R.drawable.ic_menu_upload, context.getText(R.string.notification_update_text).toString(), 100006, true, false);
        		   }
        	   }
    	   } else {
        	   if (check_type == 0 && is_activity_active)
        		   Updater.create_ask_dlg(context, 1,context.getString(R.string.no_update), context.getPackageName(), "", "", 0L, false, color_theme);
    	   }
       } catch (ArrayIndexOutOfBoundsException | NumberFormatException e){
    	   // A reply with fewer than four fields, or a non-numeric size, ends here; it is only
    	   // logged and nothing is shown.
    	   Logger.e(Tag, "", e, true);
       }
       
              
    }		
}
