/*
 * Shows an update prompt as a panel dialog inside an otherwise empty activity, set up entirely
 * from intent extras read in onCreate. The user can close it, open the store page for
 * package_name, or download the APK described by the single entry in downloads through
 * DownloadFileTask. When the download finishes, download_process_finish rebuilds the file path
 * from that same entry and either launches the package installer or deletes a partial file.
 * Closing through the close button or the dialog's back key goes through close_window, which may
 * push the next update check a week ahead, cancels a notification and finishes the activity.
 */
package com.lorvito.updater;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lib.downloadfile.DownloadFileTask;
import com.lib.downloadfile.DownloadParam;
import com.lib.downloadfile.DownloadTaskComplete;
import com.lib.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class  Ask_Dlg extends Activity implements DownloadTaskComplete
{
	/**
	 * Package id placed in the market URI by the store button; it becomes null if the extras lack
	 * the key.
	 */
	private String package_name = "";
	private long file_size = 0;
	private static final String Tag = "ChangesDlg";
	/**
	 * Holds exactly one DownloadParam built in onCreate, and download_process_finish reads it back
	 * at index 0.
	 */
	private ArrayList<DownloadParam> downloads;
	/**
	 * Set from the "save_timestamp" extra; only when true does save_timestamp write the next check
	 * time.
	 */
	private boolean save_timestamp_onclose = false;
	private Dialog dlg = null;
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle extras = null;
		String dlg_message = ""; 
		// The default of 1 hides both update buttons, but it survives only when extras is null; a
		// Bundle without the key returns 0 from getInt, which shows every button.
		int btn_count = 1;
		int color_theme = 0;
		// If the activity was started without extras, extras stays null and each read below throws
		// NullPointerException, which is logged while that local keeps its default.
		try
    	{
    		extras = getIntent().getExtras();
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	try
    	{
    		dlg_message = extras.getString("dlg_message");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	try
    	{
    		btn_count = extras.getInt("btn_count");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}

    	try
    	{
    		package_name = extras.getString("package_name");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	String app_folder = "";
    	try
    	{
    		app_folder = extras.getString("app_folder");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	String url = "";
    	try
    	{
    		url = extras.getString("apk_url");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	try
    	{
    		file_size = extras.getLong("file_size");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	try
    	{
    		save_timestamp_onclose = extras.getBoolean("save_timestamp");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	try
    	{
    		color_theme = extras.getInt("color_theme");
    	}
    	catch (NullPointerException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	catch(NumberFormatException e)
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    	
    	// url and app_folder may be null here when the extras lack those keys.
    	DownloadParam param = new DownloadParam();
		param.set_url(url);
		param.set_folder(app_folder);
		downloads = new ArrayList<DownloadParam>();
		downloads.add(param);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		// color_theme 1 selects the white layout and, further down, black text and grey dividers;
		// any other value keeps the default layout and colours.
		int layout = R.layout.ask_dlg;
		if (color_theme == 1)
		{
			layout = R.layout.ask_dlg_white;
		}
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = li.inflate(layout, null, false);
		
		// Both dimensions below derive from the visible frame width: a 1000-pixel-wide frame gives
		// 700x500 in landscape and 900x900 in portrait, while any other orientation value leaves
		// the dialog's default size.
		Rect displayRectangle = new Rect();
		Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
			
		dlg = new Dialog(this, android.R.style.Theme_Panel);
		// A transparent window background lets only the inflated layout's own background show.
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		dlg.setContentView(dialogView);
			
		int orientation = this.getResources().getConfiguration().orientation;
		Logger.i(Tag, String.valueOf(orientation), false);
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Logger.i(Tag, "landscape", false);
			dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.7f), (int)(displayRectangle.width() * 0.5f));
		}
		else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			dlg.getWindow().setLayout((int)(displayRectangle.width() * 0.9f), (int)(displayRectangle.width() * 0.9f));
			Logger.i(Tag, "portrait", false);
		}
		
		TextView dlg_text = (TextView)dlg.findViewById(R.id.dlg_text);
		dlg_text.setText(dlg_message);
		
		Button close_btn = (Button)dlg.findViewById(R.id.close_dlg);
		close_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				close_window();
			}
		});
		final View devider1 = dlg.findViewById(R.id.view_devider1);
		final View devider2 = dlg.findViewById(R.id.view_devider2);
		
		Button update_play = (Button)dlg.findViewById(R.id.update_from_play);
		Button update_apk = (Button)dlg.findViewById(R.id.update_from_apk);
		// INVISIBLE hides views but keeps their space, so the layout does not shift; a btn_count
		// other than 1 or 2 shows both buttons and both dividers.
		if (btn_count == 1)
		{
			update_play.setVisibility(View.INVISIBLE);
			update_apk.setVisibility(View.INVISIBLE);
			devider1.setVisibility(View.INVISIBLE);
			devider2.setVisibility(View.INVISIBLE);
		}
		else if (btn_count == 2)
		{
			update_play.setVisibility(View.INVISIBLE);
			devider1.setVisibility(View.INVISIBLE);
		}
		
		update_play.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + package_name));
                startActivity(goToMarket);
			}
		});
		
		update_apk.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Passes the one-entry downloads list and sets this activity, which implements
				// DownloadTaskComplete, as the task's delegate.
				DownloadFileTask tsk = new DownloadFileTask(Ask_Dlg.this, downloads, 
						Ask_Dlg.this.getString(R.string.progress_caption), Ask_Dlg.this, true, DownloadFileTask.FILE_REWRITE);
				tsk.delegate = Ask_Dlg.this;
				tsk.execute();
			}
		});
		dlg.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning false leaves the key event unconsumed even after close_window has run.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					close_window();
				return false;
			}
		});
		
		if (color_theme == 1)
		{
			devider1.setBackgroundColor(Color.rgb(150, 150, 150));
			devider2.setBackgroundColor(Color.rgb(150, 150, 150));
			dlg_text.setTextColor(Color.BLACK);
			close_btn.setTextColor(Color.BLACK);
			update_play.setTextColor(Color.BLACK);
			update_apk.setTextColor(Color.BLACK);
		}
		
		// Touching outside the dialog does not close it; the close button and back key do.
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		
		
	}
	
	private void save_timestamp()
	{
		if (save_timestamp_onclose)
		{
			// Seven days in milliseconds, 604,800,000, which still fits in int before being
			// widened to long.
			long week = 60*60*1000*24*7;//every week
			long next_date = System.currentTimeMillis() + week;
			String format = "dd.MM.yyyy";
			SimpleDateFormat next_date_format = new SimpleDateFormat(format);
			
			Logger.i(Tag, "next update check: " + next_date_format.format(next_date), true);
			
			// Stores epoch milliseconds, not the formatted date; the dd.MM.yyyy text is only
			// logged.
			settings_editor.putLong("update_timestamp", next_date);
			settings_editor.commit();
		}
	}
	
	private void close_window()
	{
		save_timestamp();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 100006 before the dialog is dismissed.
		notificationManager.cancel(100006);
		
		if (dlg != null)
			dlg.dismiss();
		
		this.finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
	}
	
	
	@Override
	public void onResume()  
	{
		super.onResume();
	}
	@Override
	public void onPause()  
	{
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    Logger.v(Tag, "onKeyDown", false);
	    int exitcode = -1;
	    // This activity-level back path dismisses and finishes directly, without save_timestamp or
	    // cancelling the notification, and the event is then passed on to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	if (dlg != null)
				dlg.dismiss();
	    	this.finish();
	    }
	        
	    if (exitcode == 0) {
	        return true;
	    } else {
	        Logger.v(Tag,"return super.onKeyDown(keyCode, event)", false);
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	
	@Override
	public void download_process_finish(int output) 
	{
		DownloadParam param = downloads.get(0);
		
		int index;
		String apk_name = "";
		try
		{
			// The file name is the text after the last slash, so "a/b/app.apk" gives "app.apk";
			// with no slash lastIndexOf returns -1 and the whole URL is used, while a null URL is
			// caught and leaves apk_name empty.
			index = param.get_url().lastIndexOf("/");
			apk_name = param.get_url().substring(index + 1);
		}
		catch (IndexOutOfBoundsException e)
		{
			Logger.e(Tag,"", e, true);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag,"", e, true);
		}
		// Only these two statuses act; any other output leaves the file as it is.
		if (output == DownloadFileTask.DOWNLOAD_STATUS_OK)
		{
			//устанавливаем приложение на устройство
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The path is rebuilt from the entry's folder plus "/" plus the derived name, and
			// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
			File apk = new File(param.get_folder() + "/" + apk_name);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else if (output == DownloadFileTask.DOWNLOAD_STATUS_PART)
		{
			//удаляем некорректный файл
			File apk = new File(param.get_folder() + "/" + apk_name);
			// A partially downloaded file is removed so no incomplete APK stays in the folder.
			if (apk.exists() == true)
				apk.delete();
		}
		
	}
}
