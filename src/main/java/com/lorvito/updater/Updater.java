/*
 * Builds the intent that opens the update dialog activity and can start it right away. The extra
 * key names are the contract with that activity, so a key renamed here must be renamed where it is
 * read.
 */
package com.lorvito.updater;

import android.content.Context;
import android.content.Intent;

public class Updater 
{	
	public static Intent create_ask_dlg_intent(Context context, int btn_count, String dlg_message, String package_name, String app_folder, String apk_url, long file_size, boolean save_timestamp, int color_theme)
	{
	
		Intent dlg = new Intent(context, Ask_Dlg.class);
		
		dlg.putExtra("dlg_message", dlg_message);
        dlg.putExtra("btn_count", btn_count);
        dlg.putExtra("package_name", package_name);
        dlg.putExtra("app_folder", app_folder);
        dlg.putExtra("apk_url", apk_url);
        dlg.putExtra("file_size", file_size);
        dlg.putExtra("save_timestamp", save_timestamp);
        dlg.putExtra("color_theme", color_theme);
        
        return dlg;
        
	}
	
	public static void create_ask_dlg(
			Context context, 
			int btn_count, 
			String dlg_message, 
			String package_name, 
			String app_folder,
			String apk_url,
			long file_size,
			boolean save_timestamp,
			int color_theme
			)
	{	
        Intent dlg = create_ask_dlg_intent(context, btn_count, dlg_message, package_name, app_folder, apk_url, file_size, save_timestamp, color_theme);
        // NEW_TASK is required when starting an activity from a context that is not an activity,
        // such as the one the version check holds.
        dlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dlg);
	}
	
}
