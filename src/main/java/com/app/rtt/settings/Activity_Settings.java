/*
 * Builds the app's settings screen from R.xml.preferences and attaches handlers that check send
 * intervals, refresh summaries, open sub-screens and dialogs, and tell running services about
 * changes through broadcasts. onCreate shows a password dialog when "pref_passwd" is set;
 * otherwise it goes straight to StartLoadActivity, which runs every init_* method in a fixed
 * order. Those methods also record the interval and collection-type values as they were at load
 * time in fields. onPreferenceChange is the shared change listener for most preferences, and all
 * writes go through one SharedPreferences editor created in onCreate. On Back, onKeyDown compares
 * the stored values with the load-time ones and returns change flags through setResult. Results
 * from the device-admin, permissions and import screens arrive in onActivityResult.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.app.realtimetracker.Activity_About;
import com.app.realtimetracker.AsyncTaskComplete;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.links.Activity_Link;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.settings.views.CustomListPreference;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class Activity_Settings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, AsyncTaskComplete
{
	/**
	 * Logging tag passed to every Logger call in this activity.
	 */
	private static final String Tag = "RTT_Activity_Settings";
	/**
	 * Default shared preferences for the application context. Every handler reads current values
	 * from here rather than from the Preference objects.
	 */
	private SharedPreferences preferences;
	/**
	 * The single editor used for all writes. It is created in onCreate, so no handler may run
	 * before onCreate. Each put is followed by a synchronous commit, so a later read in the same
	 * handler sees the new value.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The IMEI dialog that is currently shown. A new one is built on each click of the IMEI
	 * preference, and its button handlers dismiss it through this field.
	 */
	private Dialog imei_dlg;
	private EditTextPreference wait_interval_econom;
	/**
	 * permission_alert is kept as a field because onActivityResult must retitle it or remove it
	 * from the screen after the permissions screen returns.
	 */
	private Preference lgtlink, permission_alert;
	/**
	 * Kept as a field so the folder-chooser listener can update its summary after the user picks a
	 * folder.
	 */
	private Preference app_folder;
	/**
	 * Values recorded by init_min_send_intervals, init_fullmode_sbor_type and
	 * init_ecomode_sbor_type when the screen loads. onKeyDown compares the current stored values
	 * against them to report what changed.
	 */
	private int standard_old_time, econom_old_time, send_custom_old_time, old_custom_sbor_value, old_econom_sbor_value;
	/**
	 * State of the "custom_send_all" checkbox at load time. onKeyDown reports a change when the
	 * stored value differs from it.
	 */
	private boolean send_custom_old_state;
	/**
	 * Kept as a field because onActivityResult sets the check state when the device-admin request
	 * returns (request code 0).
	 */
	private CheckBoxPreference dev_admin;
	/**
	 * Receives the results of the folder chooser opened by init_app_folder. One callback handles
	 * an existing folder that was selected; the other handles a new folder name the user typed.
	 */
	private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener()
	{
		// An existing folder is accepted only if it is writable. Its path is stored under
		// "app_folder", shown as the summary, and Logger writes its files to a "Log" subfolder.
		// For example, selecting "/storage/RTT" sends the log to "/storage/RTT/Log".
		public void onFileSelected(Dialog source, File file) 
		{
            // Dismissing first closes the chooser on both branches, including the
            // unwritable-folder branch that only shows a toast.
            source.dismiss();
            if (file.canWrite())
            {
	            try
				{
					String new_folder_path = file.getPath();
					editor.putString("app_folder", new_folder_path);
					editor.commit();
					app_folder.setSummary(new_folder_path);
					// The guard keeps an empty path empty, so Logger never receives a bare "/Log".
					if (!new_folder_path.equals(""))
						new_folder_path += "/Log";
					Logger.setFilePath(new_folder_path);
				}
	            catch (NullPointerException e)
				{
	            	// The NPE covers app_folder being null, which happens when the
	            	// "pref_app_folder" preference was not found at load.
	            	Logger.e(Tag, "", e, true);
				}
            }
            else
            	CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_folder_error));
        }

        // Builds the new path as parent path + "/" + name and creates it together with any missing
        // parent directories. If a directory with that path already exists, nothing is stored and
        // no message is shown.
        public void onFileSelected(Dialog source, File folder, String name) 
        {
        	source.dismiss();
        	String dir_path = folder.getPath() + "/" + name;
        	File dir = new File(dir_path);
    		if (!dir.exists()) 
    		{
    			// mkdirs returns false when creation fails. Only on success is the new path stored
    			// and handed to Logger, again with "/Log" appended.
    			if (dir.mkdirs()) 
    			{
    				try
    				{
    					editor.putString("app_folder", dir_path);
    					editor.commit();
    					app_folder.setSummary(dir_path);
    					if (!dir_path.equals(""))
    						dir_path += "/Log";
    					Logger.setFilePath(dir_path);
    				}
    	            catch (NullPointerException e)
    				{
    	            	
    				}
    			}
    			else
    			{
    				CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_folder_error));
    			}

    		}
        }    
	};
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle aSavedState) 
	{
		// addPreferencesFromResource must run before any findPreference call in the init_*
		// methods, or every lookup returns null.
		super.onCreate(aSavedState);
		addPreferencesFromResource(R.xml.preferences);
		// Uses the default shared preferences file, so values written here are the ones any other
		// component reads through getDefaultSharedPreferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		// A non-empty stored password gates the handlers: the init_* methods run only after
		// EnterPropertiesPasswordDlg gets the matching password. Until then the screen shows the
		// preferences with no listeners from this class attached.
		if (!preferences.getString("pref_passwd", "").equals(""))
			EnterPropertiesPasswordDlg();
		else
			StartLoadActivity();
	}
	
	/**
	 * Shared change listener for most preferences. Every branch ends at "return true", so the
	 * framework always saves newValue as entered; corrections below change only the summary unless
	 * they write through the editor. For keys outside the exclusion list, the summary becomes
	 * newValue cast to CharSequence. That cast requires those preferences to hold String values.
	 * The excluded keys hold Booleans, list indexes that need translating, or the password, which
	 * must not be shown.
	 */
	public boolean onPreferenceChange(final Preference preference, Object newValue) 
	{
		// При изменении настроек устанавливаем в качестве summary измененные параметры, кроме тех, которые будут специально обрабатываться
		if (!preference.getKey().equals("pref_passwd") && !preference.getKey().equals("pref_autostart_new") && 
				!preference.getKey().equals("send_interval_econom") && !preference.getKey().equals("pref_enable_sms") && 
				!preference.getKey().equals("pref_notification") && !preference.getKey().equals("custom_send_all") &&
				!preference.getKey().equals("pref_log_mode") && !preference.getKey().equals("notgps_alert") &&
				!preference.getKey().equals("custom_sbor_type") && !preference.getKey().equals("econom_sbor_type") &&
				!preference.getKey().equals("pref_widgets") && !preference.getKey().equals("pref_devadmin") &&
				!preference.getKey().equals("is_foreground"))
			preference.setSummary((CharSequence) newValue);
		// Parses the value's text form with Boolean.valueOf, so only "true" (any case) gives true.
		if (preference.getKey().equals("pref_autostart")) // при изменении авазапуска, сохраняем его в отдельный параметр
		{
			boolean new_value = Boolean.valueOf(newValue.toString());
			editor.putBoolean("pref_autostart", new_value);
			editor.commit();
		}
		// This key is excluded from the generic summary update, so its summary is set only here.
		// Non-numeric input is caught silently and leaves the old summary. A value below
		// Constants.TIME_MIN_ECONOM_VALUE shows a toast and the summary "310", while the entered
		// number is still saved. On the next open, the click handler in init_sbor_in_ecomode puts
		// "310" in the edit box.
		if (preference.getKey().equals("send_interval_econom")) // при изменении времени отправки в экономном режиме
		{
			if (!newValue.toString().equals(""))
			{
				try
				{
					int value = Integer.valueOf(newValue.toString());
					if (value < Constants.TIME_MIN_ECONOM_VALUE)
					{
						CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_econom_time_incorrect)); // если меньше 120, то выставляем минимальное 310
						preference.setSummary("310");
					}
					else
						preference.setSummary((CharSequence) newValue); // если больше 120, то меняем на новое
				}
				catch (NumberFormatException e) 
				{
				}
			}
			else // если пустое поле, то показываем пустое значение
				preference.setSummary((CharSequence) newValue);
		}
		// The generic branch has already set the summary to the raw text; this block overrides it
		// when the value is out of range. s_time holds the accepted or replaced value: "10" for
		// anything above TIME_MAX_STANDART_VALUE or below TIME_MIN_STANDART_VALUE. It is later
		// passed to SetNewSendValue.
		if (preference.getKey().equals("send_interval_custom")) // при изменении времени в любом режиме
		{
			String s_time = "";
			if (!newValue.toString().equals(""))
			{
				int value;
				try 
				{
					value = Integer.valueOf(newValue.toString());
					if (value > Constants.TIME_MAX_STANDART_VALUE) // если больше, то выставляем значением 10 минут
					{
						CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_custom_time_incorrect_more));
						preference.setSummary("10");
						s_time = "10";
					}
					else if (value < Constants.TIME_MIN_STANDART_VALUE) // если меньше, то выставляем значением 10 минут
					{
						CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_custom_time_incorrect_less));
						preference.setSummary("10");
						s_time = "10";
					}
					else // иначе устанавливаем значением то, что ввели
					{
						preference.setSummary((CharSequence) newValue);
						s_time = newValue.toString();
					}
					// Tests the raw entered number, not s_time. Entering 5, for example, shows
					// this warning even if a clamp branch above has already replaced the summary
					// with "10".
					if (value < 10)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Settings.this);
						builder.setTitle(getString(R.string.alert_min_time_title)); 
						builder.setMessage(getString(R.string.alert_min_time_text)); 
						// The OK label comes from the R class of the com.app.lgtregistration
						// package, not from this app's R.
						builder.setPositiveButton(getString(com.app.lgtregistration.R.string.ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						
						builder.show();
					}
					
					// When forced sending is on, the forced-send interval is raised, if needed, to
					// the minimum derived from the new collection interval. SetNewSendValue stores
					// that minimum.
					boolean is_custom_send = preferences.getBoolean("custom_send_all", false);
					if (is_custom_send)
						SetNewSendValue("custom_send_time_all", s_time);
				} 
				catch (NumberFormatException e1) 
				{
				}
			}
			else // если время не указано, показываем пустое значение
				preference.setSummary((CharSequence) newValue);
		}
		// The inner key test always matches here, so type is always Constants.TYPE_ALLTIME_TRACKER
		// when passed to Commons.GetMinSendTime.
		if (preference.getKey().equals("custom_send_time_all")) // при изменении времени отправки сообщений о местоположении
		{
			if (!newValue.toString().equals(""))
			{
				int type = -1, min_time;
				try 
				{
					if (preference.getKey().equals("custom_send_time_all"))
						type = Constants.TYPE_ALLTIME_TRACKER;
					min_time = Commons.GetMinSendTime(newValue.toString(), type, preferences);
					// A positive result from GetMinSendTime is the minimum allowed interval: the
					// toast explains the rejection and the summary shows that minimum. Zero or
					// less means the entered value is accepted as shown.
					if (min_time > 0)
					{
						CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_send_time_incorrect));
						preference.setSummary(String.valueOf(min_time));
					}
					else
						preference.setSummary((CharSequence) newValue);
				} 
				catch (NumberFormatException e1) 
				{
				}
			}
			else
				preference.setSummary((CharSequence) newValue);
		}
		// A CheckBoxPreference delivers a Boolean, hence the direct cast. Only switching it on
		// re-checks the forced-send interval against the current collection interval; switching
		// off changes nothing else.
		if (preference.getKey().equals("custom_send_all")) // при выборе режима отправки сообщений о местоположении
		{
			boolean value = (Boolean)newValue;
			if (value)
			{
				// Если изменилось, то нужно проверить порог времени
				String s_time = preferences.getString("send_interval_custom", String.valueOf(Constants.TIME_MIN_STANDART_VALUE));
				SetNewSendValue("custom_send_time_all", s_time);
			}
		}
		if (preference.getKey().equals("pref_notification")) // при изменении разрешения показа сообщения в трее
		{
			boolean new_value = Boolean.valueOf(newValue.toString());
			// Turning notifications off cancels the notification with id Constants.NOTIFICATION
			// right away. Turning them on shows one according to the mode stored in
			// "Service_start_type".
			NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (!new_value)
				mNM.cancel(Constants.NOTIFICATION); // если уведомления запрещены, убираем имеющееся уведомление
			else
			{
				int type = -1;
				try
				{
					type = preferences.getInt("Service_start_type", 0);// получаем, в каком режиме в данный момент работает программа
				}
				catch (NumberFormatException e1)
				{
					Logger.e(Tag, "", e1, true);
				}
				if (type == Constants.TYPE_ALLTIME_TRACKER) // если запущен автономный режим, то отправляем бродкаст, который будет выведен приложению и приложение само выведет нотификацию
				{
					// The broadcast carries no extras; whatever registers for
					// "show_notification_intent" decides what the notification shows.
					Intent get_status_intent = new Intent();
					get_status_intent.setAction("show_notification_intent");
					sendBroadcast(get_status_intent);
				}
				else if (type == Constants.TYPE_ONETIME_TRACKER || type == Constants.TYPE_REQUEST_AND_TRACKER || type == Constants.TYPE_ONETIME_REQUEST) // уведомление для ON_KEY, MANUAL, TIME
				{
					// The running service is found by package and class name strings, so renaming
					// Service_OneTimeGps requires changing this literal. A running GPS service
					// gets the yellow "waiting" icon; otherwise the grey "sleep" icon is shown.
					// Both open this activity when tapped.
					if (Service_Manager.isServiceRunning(Activity_Settings.this, "com.app.realtimetracker", "com.app.realtimetracker.Service_OneTimeGps"))
					{
						CustomTools.ShowNotification(Activity_Settings.this, new Intent(Activity_Settings.this, Activity_Settings.class), mNM, R.drawable.gps_indicator_yellow, getText(R.string.notification_gps_wait).toString(),
								Constants.NOTIFICATION, false, true);
					}
					else
					{
						CustomTools.ShowNotification(getApplicationContext(), new Intent(getApplicationContext(), Activity_Settings.class), mNM, R.drawable.gps_indicator_grey, getText(R.string.notification_gps_sleep).toString(),
								Constants.NOTIFICATION, false, true);	
					}								
				}
			}
		}
		if (preference.getKey().equals("pref_log_mode")) // режим логирования в файл
		{
			boolean new_value = Boolean.valueOf(newValue.toString());
			// Applies the new file-logging flag to Logger at once; the framework stores the
			// preference value itself.
			Logger.setFileLogging(new_value);
		}
		// List values are index strings. translateSborType maps only 0 and 1 to labels; any other
		// number gives an empty summary. Non-numeric values leave the summary unchanged.
		if (preference.getKey().equals("custom_sbor_type")) // тип сбора информации в полном режиме
		{
			String s_value = "";
			try
			{
				int value = Integer.valueOf(newValue.toString());
				s_value = translateSborType(value);
				preference.setSummary(s_value);
			}
			catch (NumberFormatException e){
				
			}
		}
		if (preference.getKey().equals("econom_sbor_type")) // тип сбора информации в экономном режиме
		{
			String s_value = "";
			try
			{
				int value = Integer.valueOf(newValue.toString());
				s_value = translateSborType(value);
				preference.setSummary(s_value);
			}
			catch (NumberFormatException e){
				
			}
		}
		
		// The value is parsed without a guard, so this list's entry values must be numeric
		// strings. 0, 1 and 2 map to labels in R.array.boot_up_start; any other number gives an
		// empty summary.
		if (preference.getKey().equals("pref_autostart_new")) // при изменении вида автозвапуска/трекинга
		{
			int value = Integer.valueOf(newValue.toString());
			String s_value = translateAutostart(value);
			preference.setSummary(s_value);			
		}
		if (preference.getKey().equals("is_foreground")) // при запрета/разрешении режима foreground service
		{
			// The new flag is broadcast under the "new_value" extra only when the stored mode is
			// Constants.TYPE_ALLTIME_TRACKER. In other modes the value is only saved.
			boolean new_value = Boolean.valueOf(newValue.toString());
			int type = -1;
			try
			{
				type = preferences.getInt("Service_start_type", 0); // получаем, в каком режиме в данный момент работает программа
			}
			catch (NumberFormatException e1)
			{
				Logger.e(Tag, "", e1, true);
			}
			if (type == Constants.TYPE_ALLTIME_TRACKER) // в фоновом режиме только включаем/выключаем
			{
				Intent get_status_intent = new Intent();
				get_status_intent.setAction("foreground_mode_intent");
				get_status_intent.putExtra("new_value", new_value);
				sendBroadcast(get_status_intent);
			}
		}
		// Returning true lets the framework save newValue in every branch above.
		return true;
	}
	
	/**
	 * exitcode is never changed from -1, so the Back key and every other key always fall through
	 * to super.onKeyDown. For Back, that finishes the activity with the result set just before.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.v(Tag, "onKeyDown", false);
        int exitcode = -1;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// вернем в предыдущую активити сведения о смене параметров
        	Intent result = new Intent();
        	// isParamChanged also replaces empty or "0" stored values with the given default and
        	// shows a toast. So after Back these keys always hold a usable number.
        	result.putExtra("customtimechanged", isParamChanged("send_interval_custom", String.valueOf(Constants.TIME_MIN_STANDART_VALUE), standard_old_time));
        	// 310 is the default here, as in init_min_send_intervals, so with nothing stored no
        	// change is reported.
        	result.putExtra("economtimechanged", isParamChanged("send_interval_econom", String.valueOf(Constants.TIME_DEFAULT_ECONOM_VALUE), econom_old_time));
        	// Here "10" is both the default written for an empty value and the value compared
        	// against send_custom_old_time.
        	result.putExtra("customsendtimechanged", isParamChanged("custom_send_time_all", "10", send_custom_old_time));
    		// Collection-type changes are checked for the full mode (TYPE_ALLTIME_TRACKER) and the
    		// economy mode (TYPE_ONETIME_TRACKER) separately, against the values recorded at load.
    		result.putExtra("custom_sbor_type_changed", is_sbor_type_changed(Constants.TYPE_ALLTIME_TRACKER));
    		result.putExtra("econom_sbor_type_changed", is_sbor_type_changed(Constants.TYPE_ONETIME_TRACKER));
        	// This extra is added only when the state changed, so the caller must treat a missing
        	// "customsendstatechanged" as false.
        	if (preferences.getBoolean("custom_send_all", false) != send_custom_old_state)
        		result.putExtra("customsendstatechanged", true);
        	// The result code is Constants.SETTINGS_BACK_KEY, not RESULT_OK, so the caller must
        	// check for that code.
        	setResult(Constants.SETTINGS_BACK_KEY, result);	
        }
        if (exitcode != 0)
		{
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
		    return super.onKeyDown(keyCode, event);
		}
        return true;
	}
	
	/**
	 * Runs once per load, either from onCreate or after the correct password is entered. Most
	 * init_* methods catch NullPointerException, so a missing key only skips that handler.
	 * init_authorization, init_file_track_mode, init_events, init_widgets_activity and
	 * init_settings_export_import have no such guard, so their keys must exist in
	 * R.xml.preferences. init_min_send_intervals must run before onKeyDown can report changes.
	 */
	private void StartLoadActivity()
	{
		init_imei();
		init_sbor_in_fullmode(); // обработчики для параметров, относящихся к полному режиму
		init_sbor_in_ecomode(); // обработчики для параметров, относящихся к экономному режиму 
		init_custom_send(); // обработчики выбора принудительной отправки в полном режиме
		init_queue_size(); // обработчик вызова размера очереди
		init_min_send_intervals();
		init_settings_password();
		init_sos_numbers(); 
		init_sos_smstext();
		init_sms_control();
		init_server_control();
		init_about();
		init_update_po();
		init_bootup_start();
		init_links();
		init_tray_notification();
		init_log_mode();
		init_authorization();
		init_fullmode_sbor_type();
		init_ecomode_sbor_type();
		init_wait_interval_econom();
		init_notgps_event();
		init_app_folder();
		init_file_track_mode();
		init_events();
		init_widgets_activity();
		init_device_admin_mode();
		init_foreground();
		init_permissions_alert();
		init_settings_export_import();
		init_api23_settings();
		
	}		
		
	// Обработка клика IMEI
	private void init_imei()
	{
		// The dialog is built from R.layout.imei_pref on every click and stored in imei_dlg, so
		// its buttons can dismiss it.
		final Preference imei = findPreference("imei");
		try
		{
			imei.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					View dialogView = View.inflate(Activity_Settings.this, R.layout.imei_pref, null);
					final EditText edit_imei = (EditText)dialogView.findViewById(R.id.edit_set_imei);
					// Pre-fills the box with the stored "pref_imei" and puts the cursor at the end
					// of the text.
					edit_imei.setText(preferences.getString("pref_imei", ""));
					edit_imei.setSelection(edit_imei.getText().length());
					
					Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Saves the text as typed, including an empty string, then refreshes
							// the summary from the stored value.
							editor.putString("pref_imei", edit_imei.getText().toString());
							editor.commit();
							imei.setSummary(preferences.getString("pref_imei", ""));
							try
							{
								imei_dlg.dismiss();								
							}
							catch (NullPointerException e){}
						}
					});			
					Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
					btn_cancel.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							try
							{
								imei_dlg.dismiss();								
							}
							catch (NullPointerException e){}
						}
					});			
					
					// This button replaces the text with the device IMEI returned by
					// Commons.getImei. When none is returned, the toast on API 23 and above says
					// whether READ_PHONE_STATE is missing or the IMEI simply does not exist. Older
					// versions always get the "does not exist" message.
					Button btn_clear = (Button) dialogView.findViewById(R.id.btn_clear);
					btn_clear.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							String phone_imei = Commons.getImei(Activity_Settings.this);
							edit_imei.setText(phone_imei);
							edit_imei.setSelection(edit_imei.getText().length());
							if (phone_imei == null || phone_imei.equals(""))
							{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								{
									if (!CustomTools.check_permission(Activity_Settings.this, Manifest.permission.READ_PHONE_STATE))
										CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_no_permission_for_imei));
									else
										CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_imei_not_exist));
								}
								else
								{
									CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_imei_not_exist));							
								}
							}
						}
					});
					
					// The dialog cannot be cancelled or closed by touching outside it, so it
					// closes only through the OK and Cancel buttons. It is sized to full width.
					imei_dlg = new Dialog(Activity_Settings.this, android.R.style.Theme_Dialog);
					imei_dlg.setTitle("IMEI");
					imei_dlg.setContentView(dialogView);
					imei_dlg.setCancelable(false);
					imei_dlg.setCanceledOnTouchOutside(false);
					imei_dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					imei_dlg.show();
					return true;
				}
			});
			
			imei.setSummary(preferences.getString("pref_imei", ""));
		}
		catch (NullPointerException e){}
		
	}
	
	// Обработка для параметра времени отправки в полнмо режиме
	private void init_sbor_in_fullmode()
	{
		final EditTextPreference update_time = (EditTextPreference) findPreference("send_interval_custom");
		try 
		{
			// The summary starts as the stored text. Later edits go through onPreferenceChange.
			update_time.setSummary(update_time.getText());
			update_time.setOnPreferenceChangeListener(this);
			update_time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference pref) 
				{
					EditTextPreference update_time_custom = (EditTextPreference) pref.getPreferenceManager().findPreference("send_interval_custom");
					// When the edit dialog opens, a stored value outside [TIME_MIN_STANDART_VALUE,
					// TIME_MAX_STANDART_VALUE] is replaced in the edit box by
					// TIME_MIN_STANDART_VALUE. An empty or non-numeric value is left as is. Only
					// the box changes; the stored value stays the same until the user confirms.
					String s_time = preferences.getString("send_interval_custom", String.valueOf(Constants.TIME_MIN_STANDART_VALUE));
					if (!s_time.equals(""))
					{
						try
						{
							int time = Integer.valueOf(s_time);
							if (time > Constants.TIME_MAX_STANDART_VALUE || time < Constants.TIME_MIN_STANDART_VALUE)
								update_time_custom.getEditText().setText(String.valueOf(Constants.TIME_MIN_STANDART_VALUE));
						}
						catch (NumberFormatException e){}
					}
					return true;
				}
			});			
		}		
		catch (NullPointerException e){}
	}
	
	// Обработка для параметра времени отправки в экономном режиме
	private void init_sbor_in_ecomode()
	{
		final EditTextPreference update_time_econom = (EditTextPreference) findPreference("send_interval_econom");
		try 
		{
			update_time_econom.setSummary(update_time_econom.getText());
			update_time_econom.setOnPreferenceChangeListener(this);
			update_time_econom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference pref) 
				{
					EditTextPreference update_time_econom = (EditTextPreference) pref.getPreferenceManager().findPreference("send_interval_econom");
					// When the dialog opens, a stored value below Constants.TIME_MIN_ECONOM_VALUE
					// is shown in the box as "310". "310" is also the default when nothing is
					// stored.
					String s_time = preferences.getString("send_interval_econom", "310");
					if (!s_time.equals(""))
					{
						try
						{
							if (Integer.valueOf(s_time) < Constants.TIME_MIN_ECONOM_VALUE)
								update_time_econom.getEditText().setText("310");
						}
						catch (NumberFormatException e){}
					}
					return true;
				}
			});			
		}		
		catch (NullPointerException e){}

		// Обработка для параметра точности экономном режиме
		final EditTextPreference accuracy_econom = (EditTextPreference) findPreference("accuracy_econom");
		try 
		{
			// accuracy_econom has no special branch, so its summary follows the generic text
			// update in onPreferenceChange.
			accuracy_econom.setSummary(accuracy_econom.getText());
			accuracy_econom.setOnPreferenceChangeListener(this);
		}		
		catch (NullPointerException e){}				
	}
	
	// Обработчики выбора принудительной отправки в полном режиме
	private void init_custom_send()
	{
		CheckBoxPreference custom_send_all = (CheckBoxPreference) findPreference("custom_send_all");
		try 
		{
			custom_send_all.setOnPreferenceChangeListener(this);		
			// Records the checkbox state as it was at load; onKeyDown compares the stored value
			// with it.
			send_custom_old_state = custom_send_all.isChecked();
		}		
		catch (NullPointerException e){}				
		
		final EditTextPreference toserver_interval_all = (EditTextPreference) findPreference("custom_send_time_all");
		try 
		{
			toserver_interval_all.setSummary(toserver_interval_all.getText());
			toserver_interval_all.setOnPreferenceChangeListener(this);	
			toserver_interval_all.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference pref) 
				{
					EditTextPreference entered_time = (EditTextPreference) pref.getPreferenceManager().findPreference("custom_send_time_all");
					// When the dialog opens, the box shows the minimum from Commons.GetMinSendTime
					// if that minimum is positive; otherwise it shows the stored value. The stored
					// value defaults to "0".
					String saved_time = preferences.getString("custom_send_time_all", "0");
					int min_time = Commons.GetMinSendTime(saved_time, Constants.TYPE_ALLTIME_TRACKER, preferences);
					if (min_time > 0)
						entered_time.getEditText().setText(String.valueOf(min_time));
					else
						entered_time.getEditText().setText(String.valueOf(saved_time));					
					return true;
				}
			});			
		}		
		catch (NullPointerException e){}				
	}

	// Обработка вызова размера очереди
	private void init_queue_size()
	{
		// Действия с очередью выбираются из списка
		final Preference queue_size = findPreference("queue_size");
		try 
		{
			// The summary shows the number of rows in the "coords_queue" table at load, and again
			// after a refresh or a delete.
			long count = SQL_DataBaseWrapper.GetCount("coords_queue");
			queue_size.setSummary(String.valueOf(count));
			queue_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					// The three actions are told apart by comparing the tapped row's text with
					// these same strings. The labels must therefore stay distinct, but their order
					// does not matter.
					final String[] values = {getString(R.string.menu_queue_send), getString(R.string.refresh), getString(R.string.menu_queue_delete)};
					ArrayList<String> list_items = new ArrayList<String>();
					for (int i = 0; i < values.length; i++)
					{
						list_items.add(values[i]);
					}
					
					final Dialog dlg = Commons.init_alert(Activity_Settings.this, Activity_Settings.this, R.layout.dlg_list_with_apply);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(dlg.getContext(), R.layout.simple_list_text_row, list_items)
					{
						@Override
						public View getView(int position, View convertView, ViewGroup parent)
						{
							View view = super.getView(position, convertView, parent);
							ViewGroup.LayoutParams params = view.getLayoutParams();
							// Each row is given a third of the list's height, so the three actions
							// fill the list.
							params.height = parent.getHeight()/3;
							view.setLayoutParams(params);
							return view;
						}						
					};
					Button close = (Button)dlg.findViewById(R.id.apply_btn_dlg);
					close.setText(getString(com.lorvito.updater.R.string.close));
					close.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dlg.dismiss();
						}
					});
					ListView list = (ListView)dlg.findViewById(R.id.list_dlg);
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> adapter, View view,
								int pos, long id)
						{
							String item = adapter.getItemAtPosition(pos).toString();
							// If Service_Send is not running, it is started with "stopself" and
							// TYPE_JUST_SEND. If it is already running, a "send_by_alarm_intent"
							// broadcast is sent instead, so no second start is requested.
							if (item.equals(getString(R.string.menu_queue_send)))
							{
								// Проверяем мы сервис, если не стартован, то запускаем.
								if (!Service_Manager.isServiceRunning(Activity_Settings.this, "com.app.realtimetracker",
										"com.app.realtimetracker.Service_Send"))
								{
									// Если не запущен запускаем
									Logger.i(Tag, "init Send", true);
									// Определяем компонент, который нужно запустить
									ComponentName comp = new ComponentName(getPackageName(), Service_Send.class.getName());
									// Создаем Intent для запуска
									Intent serviceIntent = new Intent();
									serviceIntent.putExtra("stopself", true);// Указываем, что нужно остановить сервис после отправки 
									serviceIntent.putExtra("tracker_type", Constants.TYPE_JUST_SEND); // указываем тип трекинга 
									// Подключаем к интенту компнент
									serviceIntent.setComponent(comp);
									// Запускаем сервис
									startService(serviceIntent);
								}
								else
								{
									Logger.i(Tag, "Send is already started. Send message.", true);
									Intent inet_intent = new Intent();
									inet_intent.setAction("send_by_alarm_intent");
									sendBroadcast(inet_intent);
								}
								dlg.dismiss();
							}
							else if (item.equals(getString(R.string.menu_queue_delete)))
							{
								AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Settings.this).setCancelable(false).setTitle(
										getText(R.string.clear_queue_title_dlg)).setMessage(getText(R.string.clear_queue_message_dlg)).setPositiveButton(getText(R.string.yes),
												new DialogInterface.OnClickListener()
										{
							
									public void onClick(DialogInterface dialog, int id)
									{
										// The queue is cleared by dropping and recreating the
										// table. The column definition here must match the schema
										// used wherever "coords_queue" is created and read. The
										// summary is then refreshed with the new row count.
										SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS " + "coords_queue");
										String sql = "( _id integer primary key autoincrement, coord_string text not null);";
										SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS " + "coords_queue" + sql);
										long count = SQL_DataBaseWrapper.GetCount("coords_queue");
										queue_size.setSummary(String.valueOf(count));
										dialog.cancel();
										dlg.dismiss();
									}
								}).setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener()
						           {
						               // No closes the confirmation and the action list without
						               // touching the queue.
						               public void onClick(DialogInterface dialog, int id)
						               {
						                    dialog.cancel();
						            		dlg.dismiss();
						               }
						           });
						           
						           alert.show();
								
							}
							else if (item.equals(getString(R.string.refresh)))
							{
								// Refresh only re-reads the row count into the summary and closes
								// the list.
								long count = SQL_DataBaseWrapper.GetCount("coords_queue");
								queue_size.setSummary(String.valueOf(count));
								dlg.dismiss();
							}
						}
					});
					
					dlg.show();
					return true;
				}
			});
		}		
		catch (NullPointerException e){}						
	}
	
	// Запоминаем исходные значения интервалов
	private void init_min_send_intervals()
	{
		// The defaults here (1, 310, "10") decide the old values that onKeyDown compares against.
		// Empty or invalid strings fall back to 1, 310 and 10.
		String s_custom_old_time = preferences.getString("send_interval_custom", String.valueOf(Constants.TIME_MIN_STANDART_VALUE));
		// Falls back to 1 when the stored text is empty or not a number, so onKeyDown always has a
		// number to compare against.
		if (!s_custom_old_time.equals(""))
		{
			try 
			{
				standard_old_time = Integer.valueOf(s_custom_old_time);
			}
			catch (NumberFormatException e)
			{
				standard_old_time = 1;
			}
		}
		else
			standard_old_time = 1;

		String s_econom_old_time = preferences.getString("send_interval_econom", String.valueOf(Constants.TIME_DEFAULT_ECONOM_VALUE));
		// The same fallback with 310 for the economy interval.
		if (!s_econom_old_time.equals(""))
		{
			try 
			{
				econom_old_time = Integer.valueOf(s_econom_old_time);
			}
			catch (NumberFormatException e)
			{
				econom_old_time = 310;
			}
		}
		else
			econom_old_time = 310;
		
		String s_send_custom_old_time = preferences.getString("custom_send_time_all", "10");
		// The same fallback with 10 for the forced-send interval. That matches the "10" default
		// onKeyDown passes to isParamChanged.
		if (!s_send_custom_old_time.equals(""))
		{
			try
			{
				send_custom_old_time = Integer.valueOf(s_send_custom_old_time);
			}
			catch (NumberFormatException e)
			{
				send_custom_old_time = 10;
			}
		}
		else
			send_custom_old_time = 10;
	}
	
	// Обработчики для изменения пароля
	private void init_settings_password()
	{
		final EditTextPreference passwd = (EditTextPreference) findPreference("pref_passwd");
		try 
		{
			// The summary is a fixed message, and "pref_passwd" is excluded from the generic
			// summary update, so the password is never displayed.
			passwd.setSummary(getString(R.string.pref_passwd_message));
			passwd.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){}				
	}
	
	// Обработчик для трех SOS номеров
	private void init_sos_numbers()
	{
		// The three SOS numbers use the generic summary update, so each summary shows the number
		// as entered.
		final EditTextPreference sos_num1 = (EditTextPreference) findPreference("sos_number1");
		try
		{
			sos_num1.setSummary(sos_num1.getText());
			sos_num1.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e) {}
		final EditTextPreference sos_num2 = (EditTextPreference) findPreference("sos_number2");
		try
		{
			sos_num2.setSummary(sos_num2.getText());
			sos_num2.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e) {}
		final EditTextPreference sos_num3 = (EditTextPreference) findPreference("sos_number3");
		try
		{
			sos_num3.setSummary(sos_num3.getText());
			sos_num3.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e) {}	
	}
	
	// Обработчик для активити изменеия сообщения SOS
	private void init_sos_smstext()
	{
		final Preference edit_sms = findPreference("sos_edit_sms");
		try
		{
			edit_sms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					// Opens the SMS text editor with request code
					// Constants.EDIT_SMS_FINISHED_INTENT.
					Intent intent = new Intent(Activity_Settings.this, Activity_EditSMSMessage.class);
					startActivityForResult(intent, Constants.EDIT_SMS_FINISHED_INTENT);	
					return true;
				}				
			});
		}
		catch (NullPointerException e){}	
		
	}

	// Обработчик для удаленнего управления SMS
	private void init_sms_control()
	{
		final Preference remote_sms = findPreference("pref_remote_sms");
		try
		{
			remote_sms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					Intent intent = new Intent(Activity_Settings.this, Activity_Settings_SMS.class);
					startActivity(intent);
					return true;
				}
			});
		}
		catch (NullPointerException e){}	
		
	}
	
	// Обработчик для опций удаленнего управления сервером
	private void init_server_control()
	{
		final Preference remote_server = findPreference("pref_remote_server");
		try
		{
			remote_server.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					// There are three branches. If "reg_state" is 2 and both login and password
					// are stored, a dialog offers the login form with "reg_not_confirm" set. If
					// only the credentials are present, the server-control screen opens. Otherwise
					// a dialog offers the login form. init_links applies the same checks before
					// opening Activity_Link.
					if (preferences.getInt("reg_state", -1) == 2 && 
							!preferences.getString("pref_lgt_login","").equals("") && 
							!preferences.getString("pref_lgt_passwd", "").equals(""))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Settings.this);
						builder.setTitle(getString(R.string.mainscreen_share_nosettings_title)); 
						builder.setMessage(getString(R.string.mainscreen_share_noconfirm)); 
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = Commons.get_login_form_params(Activity_Settings.this);
								intent.putExtra("reg_not_confirm", true);
								boolean reg_hosting = false;
								String login_caption = getString(R.string.login_form_caption_lgt);
								// A non-empty "m_platform" that is not "platform.example"
								// (ignoring case) sets "reg_hosting" and switches to the
								// R.string.login_form_caption caption. Otherwise the
								// R.string.login_form_caption_lgt caption is used.
								if (!preferences.getString("m_platform", "").equals("") && !preferences.getString("m_platform", "").equalsIgnoreCase("platform.example"))
								{
									reg_hosting = true;
									login_caption = getString(R.string.login_form_caption);
								}
								intent.putExtra("reg_hosting", reg_hosting);
								intent.putExtra("login_caption", login_caption);
								startActivity(intent);	
							}
						});
						builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog, int which)
							{
				            	dialog.dismiss();									
							}
						});
						builder.show();	
					}
					else if (!preferences.getString("pref_lgt_login","").equals("") && 
							!preferences.getString("pref_lgt_passwd", "").equals(""))
					{
						Intent intent = new Intent(Activity_Settings.this, Activity_Settings_Server_Control.class);
						startActivity(intent);						
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Settings.this);
						builder.setTitle(getString(R.string.mainscreen_share_nosettings_title)); 
						builder.setMessage(getString(R.string.mainscreen_share_nosettings)); 
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = Commons.get_login_form_params(Activity_Settings.this);
								boolean reg_hosting = false;
								String login_caption = getString(R.string.login_form_caption_lgt);
								if (!preferences.getString("m_platform", "").equals("") && !preferences.getString("m_platform", "").equalsIgnoreCase("platform.example"))
								{
									reg_hosting = true;
									login_caption = getString(R.string.login_form_caption);
								}
								intent.putExtra("reg_hosting", reg_hosting);
								intent.putExtra("login_caption", login_caption);
								startActivity(intent);	
							}
						});
						builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog, int which)
							{
				            	dialog.dismiss();									
							}
						});
						builder.show();						
					}
					return true;
				}
			});
		}
		catch (NullPointerException e){}						
	}

	// Обработчик для активити "О программе"
	private void init_about()
	{
		final Preference about = findPreference("about");
		try
		{
			about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					Intent intent = new Intent(Activity_Settings.this, Activity_About.class);
					startActivity(intent);	
					return true;
				}
			});
		}
		catch (NullPointerException e){}							
	}
	
	private void init_update_po()
	{
		final Preference update = findPreference("update");
		try
		{
			update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference)
				{
					Intent intent = new Intent(Activity_Settings.this, Activity_Settings_UpdatePO.class);
					startActivity(intent);	
					return true;
				}
			});
		}
		catch (NullPointerException e){}							
	}
	
	// Обработчики для настроек автозапуска, связи с сервером
	private void init_bootup_start()
	{
		CustomListPreference boot_up_start = (CustomListPreference) findPreference("pref_autostart_new");
		try 
		{
			// Reads the stored index with default "1". A non-numeric value is caught, and the
			// listener is then left unregistered because the exception skips the rest of the
			// block.
			int value = Integer.valueOf(preferences.getString("pref_autostart_new", "1"));
			boot_up_start.setSummary(translateAutostart(value));
			boot_up_start.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e){} 
	}

	// Обработчики для перехода на экран управления линками - трансляции данных
	private void init_links()
	{
		lgtlink = findPreference("pref_lgt_link");
		try 
		{
			lgtlink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					// Same three-way check as init_server_control, but with credentials present it
					// opens Activity_Link.
					if (preferences.getInt("reg_state", -1) == 2 && 
							!preferences.getString("pref_lgt_login","").equals("") && 
							!preferences.getString("pref_lgt_passwd", "").equals(""))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Settings.this);
						builder.setTitle(getString(R.string.mainscreen_share_nosettings_title)); 
						builder.setMessage(getString(R.string.mainscreen_share_noconfirm)); 
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = Commons.get_login_form_params(Activity_Settings.this);
								intent.putExtra("reg_not_confirm", true);
								boolean reg_hosting = false;
								String login_caption = getString(R.string.login_form_caption_lgt);
								if (!preferences.getString("m_platform", "").equals("") && !preferences.getString("m_platform", "").equalsIgnoreCase("platform.example"))
								{
									reg_hosting = true;
									login_caption = getString(R.string.login_form_caption);
								}
								intent.putExtra("reg_hosting", reg_hosting);
								intent.putExtra("login_caption", login_caption);
								startActivity(intent);	
							}
						});
						builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog, int which)
							{
				            	dialog.dismiss();									
							}
						});
						builder.show();	
					}
					else if (!preferences.getString("pref_lgt_login","").equals("") && 
							!preferences.getString("pref_lgt_passwd", "").equals(""))
					{
						Intent intent = new Intent(Activity_Settings.this, Activity_Link.class);
						startActivity(intent);						
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Settings.this);
						builder.setTitle(getString(R.string.mainscreen_share_nosettings_title)); 
						builder.setMessage(getString(R.string.mainscreen_share_nosettings)); 
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = Commons.get_login_form_params(Activity_Settings.this);
								boolean reg_hosting = false;
								String login_caption = getString(R.string.login_form_caption_lgt);
								if (!preferences.getString("m_platform", "").equals("") && !preferences.getString("m_platform", "").equalsIgnoreCase("platform.example"))
								{
									reg_hosting = true;
									login_caption = getString(R.string.login_form_caption);
								}
								intent.putExtra("reg_hosting", reg_hosting);
								intent.putExtra("login_caption", login_caption);
								startActivity(intent);	
							}
						});
						builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
						{
							
							public void onClick(DialogInterface dialog, int which)
							{
				            	dialog.dismiss();									
							}
						});
						builder.show();						
					}
					return true;
				}
			});
		}
		catch (NullPointerException e){}						
	}	
	
	// Обработчик для настройки показа уведомления в трее
	private void init_tray_notification()
	{
		CheckBoxPreference check_notification = (CheckBoxPreference) findPreference("pref_notification");
		try 
		{
			check_notification.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){}			
	}
	
	// Обработчик для настройки логирования в файл
	private void init_log_mode()
	{
		CheckBoxPreference log_mode = (CheckBoxPreference) findPreference("pref_log_mode");
		try 
		{
			log_mode.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){}			
	}
	

	 // Обработчик входа в активити регистрации и входа
	private void init_authorization()
	{
		Preference pref_auth = findPreference("pref_authorization");
		pref_auth.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// "reg_not_confirm" is true only when "reg_state" equals 2. "start_from_settings"
				// tells the login form it was opened from here.
				int reg_state = preferences.getInt("reg_state", -1);
				Intent intent = Commons.get_login_form_params(Activity_Settings.this);
				if (reg_state == 2)
					intent.putExtra("reg_not_confirm", true);
				else
					intent.putExtra("reg_not_confirm", false);
				intent.putExtra("start_from_settings", true);
				boolean reg_hosting = false;
				String login_caption = getString(R.string.login_form_caption_lgt);
				if (!preferences.getString("m_platform", "").equals("") && !preferences.getString("m_platform", "").equalsIgnoreCase("platform.example"))
				{
					reg_hosting = true;
					login_caption = getString(R.string.login_form_caption);
				}					
				intent.putExtra("reg_hosting", reg_hosting);
				intent.putExtra("login_caption", login_caption);
				startActivity(intent);	
				return true;
			}
		});
	}	
	
	private void init_fullmode_sbor_type()
	{
		CustomListPreference sbor_type_custom = (CustomListPreference) findPreference("custom_sbor_type");
		try 
		{
			// Records the full-mode collection type for is_sbor_type_changed, using "2" when
			// nothing is stored. translateSborType(2) is empty, so the default shows no summary.
			int value = Integer.valueOf(preferences.getString("custom_sbor_type", "2"));
			old_custom_sbor_value = value;
			String s_value = translateSborType(value);
			sbor_type_custom.setSummary(s_value);
			sbor_type_custom.setOnPreferenceChangeListener(this);				
		}
		catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e){}			
	}

	private void init_ecomode_sbor_type()
	{
		CustomListPreference sbor_type_econom = (CustomListPreference) findPreference("econom_sbor_type");
		try 
		{
			// This reads the list's own value rather than the shared preferences. If the list has
			// no value, Integer.valueOf(null) throws NumberFormatException, which is caught.
			// old_econom_sbor_value then stays 0 and the listener is not registered.
			int value = Integer.valueOf(sbor_type_econom.getValue());
			old_econom_sbor_value = value;
			String s_value = translateSborType(value);
			sbor_type_econom.setSummary(s_value);
			sbor_type_econom.setOnPreferenceChangeListener(this);			
		}
		catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e){}			
	}	
	
	// Обработчик для параметра интервала ожидания в экономном режиме
	private void init_wait_interval_econom()
	{
		wait_interval_econom = (EditTextPreference) findPreference("wait_interval_econom");
		try 
		{
			// The summary follows the generic text update in onPreferenceChange. The field keeps a
			// reference to this preference.
			wait_interval_econom.setSummary(wait_interval_econom.getText());
			wait_interval_econom.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){}						
	}
	
	// Обработчик для настройки оповещения об отсутствии GPS
	private void init_notgps_event()
	{
		CheckBoxPreference notgps_event = (CheckBoxPreference) findPreference("notgps_alert");
		try 
		{
			notgps_event.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){}			
	}
	
	// Обработчик выбора папки приложения
	private void init_app_folder()
	{
		app_folder = findPreference("pref_app_folder");
		try
		{
			// The summary shows the stored folder, or nothing when none has been chosen.
			app_folder.setSummary(preferences.getString("app_folder", ""));
			app_folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					// The chooser opens at the stored folder in folder mode, with creation
					// allowed. Both kinds of selection arrive at onFileSelectedListener.
					FileChooserDialog dialog = new FileChooserDialog(Activity_Settings.this);
					dialog.loadFolder(preferences.getString("app_folder", ""));
					dialog.setFolderMode(true);
					dialog.setShowFullPath(true);
					dialog.setCanCreateFiles(true);
					dialog.addListener(onFileSelectedListener);
					dialog.show();
					return true;
				}
			});
		}
		catch (final NullPointerException e){}		
	}
	
	// Обработчики для перехода на экран настройки записи трекинга в файл
	private void init_file_track_mode()
	{
		Preference file_mode = findPreference("pref_file_mode");
		file_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// When track writing is already active, the screen opens without a permission
				// check. Otherwise WRITE_EXTERNAL_STORAGE must be granted, or only a toast is
				// shown.
				boolean mode_state = preferences.getBoolean("pref_file_activate_write", false);
				if (mode_state)
				{
					Intent intent = new Intent(Activity_Settings.this, Activity_Settings_File.class);
					startActivity(intent);	
				}
				else
				{
					if (!CustomTools.check_permission(Activity_Settings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
						CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_no_permission_for_write_track));
					else
					{
						Intent intent = new Intent(Activity_Settings.this, Activity_Settings_File.class);
						startActivity(intent);							
					}
				}
				return true;
			}
		});		
	}
	
	// Обработчики для перехода на экран управления событиями
	private void init_events()
	{
		Preference events = findPreference("pref_lgt_events");
		events.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{
			public boolean onPreferenceClick(Preference preference) 
			{
				// Opens the events screen; nothing is read or stored here.
				Intent intent = new Intent(Activity_Settings.this, Activity_Settings_Events.class);
				startActivity(intent);						
				return true;
			}
		});				
	}	
	
	private void init_widgets_activity()
	{
		Preference widgets = findPreference("pref_widgets");
		widgets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				// "widgets_states" holds one '0' or '1' per widget in a fixed order: index 0 for
				// Widget_Buttons, index 1 for Widget_SOS. The default "11" enables both, and an
				// empty value is reset to "11" and saved.
				String widgets_states = preferences.getString("widgets_states", "11");
				if (widgets_states == null || widgets_states.equals(""))
				{
					widgets_states = "11";
					editor.putString("widgets_states", "11");
					editor.commit();					
				}				
				final Dialog widgets_dlg = Commons.init_alert(Activity_Settings.this, Activity_Settings.this, R.layout.dlg_list_with_apply);
				ArrayList<WidgetInfo> widgets_arr = new ArrayList<WidgetInfo>();
				try
				{
					// A one-character state string makes charAt(1) throw; the exception is logged
					// and only the first widget is listed. Any character other than '0' or '1'
					// leaves that widget unchecked.
					widgets_arr.add(getWidgetInfo(getString(R.string.widget_btns_caption), "com.app.rtt.widgets.Widget_Buttons", widgets_states.charAt(0)));
					widgets_arr.add(getWidgetInfo(getString(R.string.widget_sos_caption), "com.app.rtt.widgets.Widget_SOS", widgets_states.charAt(1)));
				}
				catch (StringIndexOutOfBoundsException e)
				{
					Logger.e(Tag, "", e, false);
				}
				
				final Adapter_Widgets_MultiSelect adapter = new Adapter_Widgets_MultiSelect(widgets_dlg.getContext(), R.layout.days_list_row, widgets_arr);
				ListView list_widgets = (ListView)widgets_dlg.findViewById(R.id.list_dlg);
				list_widgets.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				list_widgets.setAdapter(adapter);
				list_widgets.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> madapter, View view, int pos, long id)
					{
						Logger.i(Tag, "Item.click", false);
						WidgetInfo widget_info = (WidgetInfo) madapter.getItemAtPosition(pos);
						// Tapping a row flips its checked flag, and the adapter redraw shows the
						// new state. Nothing is saved until Apply.
						if (widget_info.getChecked())
							widget_info.setChecked(false);
						else
							widget_info.setChecked(true);
						adapter.notifyDataSetChanged();
					}
				});			
				
				Button btn_apply = (Button)widgets_dlg.findViewById(R.id.apply_btn_dlg);
				btn_apply.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						WidgetInfo info;
						StringBuffer new_widgets_states = new StringBuffer();
						// For each listed widget, Apply enables or disables its component through
						// Commons.Widget_State and appends '1' or '0' in list order. The resulting
						// string mirrors the order read above.
						for (int i = 0; i < list_widgets.getAdapter().getCount(); i++)
						{
							try
							{
								info = (WidgetInfo) adapter.getItem(i);
								if (info.getChecked())
								{
									new_widgets_states.append("1");
									Commons.Widget_State(Activity_Settings.this, info.getWidgetClass(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
								}
								else
								{
									new_widgets_states.append("0");
									Commons.Widget_State(Activity_Settings.this, info.getWidgetClass(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
								}
							}
							catch (IndexOutOfBoundsException e){}
						}
						// The string is padded with '1' up to two characters. For example, when
						// only the buttons widget was listed and it was unchecked, "0" becomes
						// "01", which keeps the SOS widget marked as enabled.
						if (new_widgets_states.length() < 2)
						{
							int count = 2-new_widgets_states.length();
							for (int j = 0; j < count; j++)
								new_widgets_states.append("1");
						}
						editor.putString("widgets_states", new_widgets_states.toString());
						editor.commit();
						widgets_dlg.dismiss();
					}
				});				
				
				widgets_dlg.show();
				return true;
			}
		});		
	}
	
	private void init_device_admin_mode()
	{
		dev_admin = (CheckBoxPreference) findPreference("pref_devadmin");
		try 
		{
			// On Froyo and later, the checkbox and the stored "pref_devadmin" flag are first
			// synced with whether DeviceAdminReceiverImpl is actually an active admin. Below Froyo
			// the preference is disabled.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				final DevicePolicyManager mDPM =
						   (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
				final ComponentName mAdminName = new ComponentName(this, DeviceAdminReceiverImpl.class);
				if(!mDPM.isAdminActive(mAdminName)) 
				{
					dev_admin.setChecked(false);
					editor.putBoolean("pref_devadmin", false);
					editor.commit();
				} 
				else 
				{
					dev_admin.setChecked(true);
					editor.putBoolean("pref_devadmin", true);
					editor.commit();
				}		
				dev_admin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					public boolean onPreferenceClick(Preference preference)
					{
						@SuppressWarnings("deprecation")
						DevicePolicyManager mDPM =
								   (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
						ComponentName mAdminName = new ComponentName(Activity_Settings.this, DeviceAdminReceiverImpl.class);
						// If the receiver is not an active admin, the system add-admin screen
						// opens with request code 0, and onActivityResult sets the checkbox from
						// its result. If it is active, admin rights are removed at once and the
						// box is unchecked. The stored "pref_devadmin" flag is not written in
						// either branch.
						if(!mDPM.isAdminActive(mAdminName)) 
						{
						   Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
						   intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
						   intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.pref_devadmin_hint));
						   startActivityForResult(intent, 0);
						} 
						else 
						{
						   mDPM.removeActiveAdmin(mAdminName);
						   dev_admin.setChecked(false);
						}
						return false;
					}
				});	
			}
			else
				dev_admin.setEnabled(false);
		}
		catch (NullPointerException e)
		{
			Logger.e(Tag, "", e, false);
		}
	}
	
	private void init_foreground()
	{
		CheckBoxPreference foreground_serv = (CheckBoxPreference) findPreference("is_foreground");
		try 
		{
			// Changes go to the "is_foreground" branch of onPreferenceChange. A missing preference
			// is logged rather than ignored.
			foreground_serv.setOnPreferenceChangeListener(this);
		}
		catch (NullPointerException e){
			Logger.e(Tag, "", e, true);
		}
	}	
	
	private void init_permissions_alert()
	{
		permission_alert = findPreference("permission_alert");
		try 
		{
			// When a listed permission is missing, the preference title lists it. When none are
			// missing, the preference is removed from the screen; the click listener is still set
			// on the removed object.
			String alert_text = create_permissions_alert_text();
			if (!alert_text.equals(""))
				permission_alert.setTitle(alert_text);
			else
			{
				@SuppressWarnings("deprecation")
				final PreferenceScreen screen = getPreferenceScreen();
				screen.removePreference(permission_alert);
			}
			permission_alert.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					Logger.i(Tag, "Start activity permissions", false);
					Intent permissions = new Intent(Activity_Settings.this, Activity_Permissions_List.class);
					// The request code Constants.PERMISSIONS_BACK_CODE lets onActivityResult
					// rebuild or remove this alert when the permissions screen returns.
					startActivityForResult(permissions, Constants.PERMISSIONS_BACK_CODE);	
					return true;
				}
			});
		}
		catch (NullPointerException e){
			Logger.e(Tag, "", e, false);
		}
		
	}
	
	private void init_settings_export_import()
	{
		final Preference settings_expimp = findPreference("settings_expimp");
		settings_expimp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference){
				// Each action opens Activity_Export_Categories with a different "start_type": 0
				// for export, 1 for import, 2 for defaults. Import and defaults use
				// Constants.IMPORT_SETTINGS_BACK_CODE so the screen reloads afterwards; export
				// needs no result.
				final String[] values = {getString(R.string.pref_settings_export), getString(R.string.pref_settings_import), getString(R.string.pref_settings_defaults)};
				ArrayList<String> list_items = new ArrayList<String>();
				for (int i = 0; i < values.length; i++)
					list_items.add(values[i]);
				final Dialog dlg = Commons.init_alert(Activity_Settings.this, Activity_Settings.this, R.layout.dlg_list_with_apply);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(dlg.getContext(), R.layout.simple_list_text_row, list_items){
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						View view = super.getView(position, convertView, parent);
						ViewGroup.LayoutParams params = view.getLayoutParams();
						// Divides the list's height by the number of actions, so the three rows
						// fill it.
						params.height = parent.getHeight()/list_items.size();
						view.setLayoutParams(params);
						return view;
					}						
				};
				Button close = (Button)dlg.findViewById(R.id.apply_btn_dlg);
				close.setText(getString(com.lorvito.updater.R.string.close));
				close.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						dlg.dismiss();
					}
				});
				ListView list = (ListView)dlg.findViewById(R.id.list_dlg);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int pos, long id){
						String item = adapter.getItemAtPosition(pos).toString();
						if (item.equals(getString(R.string.pref_settings_export))){
							dlg.dismiss();
							Intent intent = new Intent(Activity_Settings.this, Activity_Export_Categories.class);
							intent.putExtra("start_type", 0);
							startActivity(intent);
						}
						else if (item.equals(getString(R.string.pref_settings_import))){
							dlg.dismiss();
							Intent intent = new Intent(Activity_Settings.this, Activity_Export_Categories.class);
							intent.putExtra("start_type", 1);
							startActivityForResult(intent, Constants.IMPORT_SETTINGS_BACK_CODE);
						}
						else if (item.equals(getString(R.string.pref_settings_defaults))){
							dlg.dismiss();
							Intent intent = new Intent(Activity_Settings.this, Activity_Export_Categories.class);
							intent.putExtra("start_type", 2);
							startActivityForResult(intent, Constants.IMPORT_SETTINGS_BACK_CODE);
						}
					}
				});
				dlg.show();
				return true;
			}
		});		
	}
	
	private void init_api23_settings()
	{
		Preference pref_api23 = findPreference("pref_api23");
		try 
		{
			pref_api23.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
			{
				public boolean onPreferenceClick(Preference preference) 
				{
					// Opens the API23 settings screen; nothing is read or stored here.
					Intent intent = new Intent(Activity_Settings.this, Activity_Settings_API23.class);
					startActivity(intent);						
					return true;
				}
			});						
		}
		catch (NullPointerException e){}		
	}
	
	
	// Функция, показывающая диалог ввода пароля и проверяющая его правильность
	public void EnterPropertiesPasswordDlg()
	{
		// The dialog is not cancellable, so it leaves only through a matching password, which
		// loads the handlers, or through Cancel, which finishes the activity.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.passwddlg);
		dialog.setTitle(getString(R.string.dlg_enter_passwd));
		dialog.setCancelable(false);
		dialog.show();
		Button btn_apply = (Button)dialog.findViewById(R.id.passwd_sett_button);
		btn_apply.setOnClickListener(new View.OnClickListener() // Обработчик кнопки apply
		{
			public void onClick(View v)
			{
				EditText editname = (EditText)dialog.findViewById(R.id.edit_password);
				String passwd = editname.getText().toString();
				// The typed text must equal the stored password exactly. A mismatch shows a toast
				// and keeps the dialog open for another try.
				if (passwd.equals(preferences.getString("pref_passwd", ""))) // пароль правильный
				{
					dialog.dismiss();
					StartLoadActivity();
				}
				else
				{
					CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_passwd_not_correct));
				}
			}
		});						
		Button btn_cancel = (Button)dialog.findViewById(R.id.passwd_cancel_button);
		btn_cancel.setOnClickListener(new View.OnClickListener() 			// Обработчик кнопки cancel
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
				Activity_Settings.this.finish();
			}
		});
	}
	
	/**
	 * Reads the stored interval for param. An empty or "0" value is first replaced with
	 * default_value, committed, and reported with a toast. A value that is still non-numeric
	 * counts as 10 and is also reset to the default. Example: old_time 15 and stored "" with
	 * default "10" give a new value of 10, so the method returns true.
	 */
	private boolean isParamChanged(String param, String default_value, int old_time)
	{
		boolean result = false;
		int new_time;
		String s_new_time = preferences.getString(param, default_value);
		if (s_new_time.equals("") || s_new_time.equals("0"))
		{
			editor.putString(param, default_value);
			editor.commit();
			CustomTools.ShowToast(Activity_Settings.this, getString(R.string.pref_time_empty));
		}
		try
		{
			new_time = Integer.valueOf(preferences.getString(param, default_value));				
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			// The fallback is 10 whatever default_value is, so for the economy interval a
			// non-numeric stored value is compared as 10, not as the default.
			new_time = 10;
			editor.putString(param, default_value);
			editor.commit();
		}
		
		if (new_time != old_time)
			result = true;
		
		return result;
	}
	
	/**
	 * Compares the stored collection type for the given mode with the value recorded at load,
	 * using "2" when nothing is stored. Only TYPE_ALLTIME_TRACKER and TYPE_ONETIME_TRACKER are
	 * checked; any other type returns false.
	 */
	private boolean is_sbor_type_changed(int type)
	{
		int value;
		boolean changed = false;
		
		if (type == Constants.TYPE_ALLTIME_TRACKER)
		{
			value = Integer.valueOf(preferences.getString("custom_sbor_type", "2"));
			if (value != old_custom_sbor_value)
				changed = true;
		}
		if (type == Constants.TYPE_ONETIME_TRACKER)
		{
			value = Integer.valueOf(preferences.getString("econom_sbor_type", "2"));
			if (value != old_econom_sbor_value)
				changed = true;
		}
		
		return changed;
	}
	
	/**
	 * Reads pref's current value, with a non-numeric value counting as 0. It asks
	 * Commons.GetMinSendTime for the minimum allowed next to the collection interval s_time. If
	 * the current value is below that minimum, the minimum is stored and shown as the summary.
	 * Example: current "5" with a minimum of 12 stores "12"; current "20" is left unchanged.
	 */
	private void SetNewSendValue(String pref, String s_time)
	{
		String scurr_time = preferences.getString(pref, "0");
		int curr_time = 0;
		try 
		{
			curr_time = Integer.valueOf(scurr_time);
		}
		catch (NumberFormatException e){}
		int min_time = Commons.GetMinSendTime(scurr_time, s_time, preferences);
		if (curr_time < min_time)
		{
			EditTextPreference entered_time = (EditTextPreference) getPreferenceManager().findPreference(pref);
			entered_time.setSummary(String.valueOf(min_time));
			editor.putString(pref, String.valueOf(min_time));
			editor.commit();
		}
	}	
	
	private String translateSborType(int value)
	{
		String s_value = "";
		// Maps the collection-type index to its label in R.array.sbor_type. Only 0 and 1 are
		// mapped; every other value, including the default 2, gives an empty string. An array
		// shorter than needed is caught and also gives an empty string.
		String[] variants = getResources().getStringArray(R.array.sbor_type);
		try
		{
			if (value == 0)
				s_value = variants[0];
			else if (value == 1)
				s_value = variants[1];
		}
		catch (IndexOutOfBoundsException e){}
		
		return s_value;
	}
	
	private String translateAutostart(int value)
	{
		String s_value = "";
		// Maps the autostart index to its label in R.array.boot_up_start. Only 0, 1 and 2 are
		// mapped; anything else gives an empty string.
		String[] variants = getResources().getStringArray(R.array.boot_up_start);
		try
		{
			if (value == 0)
				s_value = variants[0];
			else if (value == 1)
				s_value = variants[1];
			else if (value == 2)
				s_value = variants[2];
		}
		catch (IndexOutOfBoundsException e){}
		
		return s_value;
	}

	private String create_permissions_alert_text()
	{
		// The title string is added once, before the first missing permission, and each missing
		// permission then adds its own text. The edit hint is added at the end only if something
		// is missing. With all six permissions granted the result is empty, and callers treat that
		// as "remove the alert".
		String alert_text = "";
		if (!CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_GPS);
		}			
		if (!CustomTools.check_permission(this, Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_LBS);
		}			
		if (!CustomTools.check_permission(this, Manifest.permission.SEND_SMS))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_SENDSMS);
		}			
		if (!CustomTools.check_permission(this, Manifest.permission.RECEIVE_SMS))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_RECEIVESMS);
		}			
		if (!CustomTools.check_permission(this, Manifest.permission.READ_PHONE_STATE))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_PHONE);
		}			
		if (!CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			if (alert_text.equals(""))
				alert_text = getString(R.string.pref_permission_title);
			alert_text += getString(R.string.pref_permission_STORAGE);
		}	
		if (!alert_text.equals(""))
			alert_text += getString(R.string.pref_permission_edit);
		
		return alert_text;
	}	

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Only the superclass state is saved; the fields of this activity are rebuilt by onCreate
		// on recreation.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		    // Request code 0 is the device-admin request from init_device_admin_mode. RESULT_OK
		    // checks the box; any other result unchecks it.
		    case 0:
		    {
		        if (resultCode == RESULT_OK) 
		        {
		        	dev_admin.setChecked(true);
		        }
		        else
		        	dev_admin.setChecked(false);
		        break;
		    }
		    case Constants.PERMISSIONS_BACK_CODE:
		    {
		    	// After the permissions screen returns, the alert text is rebuilt. If everything
		    	// is now granted, the preference is removed from the screen.
		    	String alert_text = create_permissions_alert_text();
		    	if (!alert_text.equals(""))
		    		permission_alert.setTitle(alert_text);
		    	else
		    	{
					@SuppressWarnings("deprecation")
					final PreferenceScreen screen = getPreferenceScreen();
		    		screen.removePreference(permission_alert);
		    	}
		    	break;
		    }
		    case Constants.IMPORT_SETTINGS_BACK_CODE:{
		    	// After an import or a reset to defaults the activity is recreated, so every
		    	// summary and every recorded load-time value is read again from the new
		    	// preferences.
		    	CustomTools.recreateActivityCompat(this);
		    }
		}
	}

	@Override
	public void processFinish(String output)
	{
		
	}

	@Override
	public void processYandexFinish(boolean success)
	{
		
	}
    
    // Метод для получения информации о виджете. Нужен для определения их активности/неактивности в настройках программы
    private WidgetInfo getWidgetInfo(String widget_name, String widget_class, char widget_state_char)
    {
    	// A character other than '0' or '1' leaves checked at its default of false.
    	WidgetInfo info = new WidgetInfo();
    	info.setWidgetName(widget_name);
    	info.setWidgetClass(widget_class);
    	if (widget_state_char == '0')
    		info.setChecked(false);
    	else if (widget_state_char == '1')
    		info.setChecked(true);
    		
    	return info;
    }   
    
    /**
     * One row of the widgets dialog. It holds the label shown, the fully qualified widget class
     * name handed to Commons.Widget_State, and the checked flag the user toggles before Apply.
     */
    public static class WidgetInfo
    {
    	private String widget_name;
    	private String widget_class;
    	private boolean checked;
    	
    	public void setWidgetName(String widget_name)
    	{
    		this.widget_name = widget_name;
    	}
    	
    	public void setWidgetClass(String widget_class)
    	{
    		this.widget_class = widget_class;
    	}
    	
    	public void setChecked(boolean checked)
    	{
    		this.checked = checked;
    	}
    	
    	public String getWidgetName()
    	{
    		return widget_name;
    	}
    	
    	public String getWidgetClass()
    	{
    		return widget_class;
    	}
    	
    	public boolean getChecked()
    	{
    		return checked;
    	}
    }    
}
