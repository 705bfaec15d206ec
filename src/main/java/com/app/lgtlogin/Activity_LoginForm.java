/*
 * Shows a login form that either edits stored credentials (when opened from settings) or signs in
 * afresh with a link to registration, configured entirely from intent extras. The save/auth button
 * or Done on the password field runs loginConfirm, which passes the typed pair to
 * TaskLoginConfirm. Its answer returns through checkLoginProcessFinish, which stores the
 * credentials in default SharedPreferences and finishes with result code 10004. Registration and
 * its confirmation check can lead to AddDeviceRegistrationStep, whose TaskAddDevice answer comes
 * back through processFinish. The activity, its dialogs and both task callbacks share the
 * preference keys pref_lgt_login, pref_lgt_passwd, m_platform, pref_imei, reg_state and old_login.
 */
package com.app.lgtlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.app.lgtregistration.Activity_Registration;
import com.app.lgtregistration.AsyncTaskComplete;
import com.app.lgtregistration.R;
import com.lib.constants.Connection;
import com.lib.constants.Connection.TaskAddDevice;
import com.lib.constants.Connection.TaskLoginConfirm;
import com.lib.constants.Constants;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Set as the delegate on TaskAddDevice, whose answers arrive in processFinish, and on
 * TaskLoginConfirm, whose answers arrive in checkLoginProcessFinish.
 */
public class Activity_LoginForm extends Activity implements AsyncTaskComplete, CheckLoginTaskComplete{

	private static final String Tag = "LoginForm";

	private LinearLayout layout_registr, add_device;
	private ImageButton	btn_ignore;
	
	/**
	 * True only between onCreate and the first onResume, so that first resume skips resetting the
	 * registration caption and just clears the flag.
	 */
	private boolean is_oncreate = false;
	
	private SharedPreferences settings;
	/**
	 * One editor shared by loginConfirm and checkLoginProcessFinish; each batch of puts is
	 * committed before the activity finishes or a task starts.
	 */
	private SharedPreferences.Editor settings_editor;
	
	/**
	 * Filled from intent extras in onCreate; login_required decides whether skipping or submitting
	 * empty fields reports exit=true to the caller.
	 */
	private boolean login_required, reg_hosting, device_reg;
	private String reg_logo_caption;
	private String app_version, app_prefix;
	/**
	 * Compared with Constants.THEME_WHITE to pick white-theme drawables and black text, and
	 * forwarded unchanged to registration.
	 */
	private int app_theme = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_form);
		Logger.i(Tag, "onCreate", false);
		
		is_oncreate = true;
		
		settings =  PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(Activity_LoginForm.this).edit();
		
		boolean is_settings = false;
		boolean is_reg_not_confirmed = false;
		reg_hosting = false;
		device_reg = false;
		app_version = "";
		app_prefix = "";

		String login_caption = "";
		
		// getExtras gives null when the intent carries none; each read sits in its own try, so a
		// null bundle leaves the defaults assigned above and one failed read does not skip the
		// rest.
		Bundle extras = null;
		try{
			extras = getIntent().getExtras();
		}
		catch(NullPointerException ex){}
		try{
			app_theme = extras.getInt("app_theme");
		}
		catch(NullPointerException ex){}
		try{
			is_settings = extras.getBoolean("start_from_settings");
		}
		catch(NullPointerException ex){}
		try{
			is_reg_not_confirmed = extras.getBoolean("reg_not_confirm");
		}
		catch(NullPointerException ex){}
		try{
			app_version = extras.getString("app_version");
		}
		catch(NullPointerException ex){}
		try{
			app_prefix = extras.getString("app_prefix");
		}
		catch(NullPointerException ex){}
		try{
			device_reg = extras.getBoolean("device_reg");
		}
		catch(NullPointerException ex){}
		try{
			reg_hosting = extras.getBoolean("reg_hosting");
		}
		catch(NullPointerException ex){}
		try{
			login_caption = extras.getString("login_caption");
		}
		catch(NullPointerException ex){}
		// login_required has no default above, so the catch sets it to false explicitly.
		try{
			login_required = extras.getBoolean("login_required");
		}
		catch(NullPointerException ex){
			login_required = false;
		}
		try{
			reg_logo_caption = extras.getString("reg_logo_caption");
		}
		catch(NullPointerException ex){
			reg_logo_caption = "";
		}
		
		// For an unconfirmed registration the server check starts at once with the stored
		// credentials; its answer may open registration or the add-device dialog over the form
		// built below.
		if(is_reg_not_confirmed){
			TaskRegistrationCheckConfirmation new_task = new TaskRegistrationCheckConfirmation();
			new_task.execute(settings.getString("pref_lgt_login", ""), settings.getString("pref_lgt_passwd", ""));
		}
		
		layout_registr = (LinearLayout)findViewById(R.id.layout_registr);
		
		btn_ignore = (ImageButton)findViewById(R.id.btn_ignore);
		final TextView text_ignore = (TextView)findViewById(R.id.text_ignore);
		final ImageButton btn_save_auth = (ImageButton)findViewById(R.id.btn_save_auth);
		
		final EditText edit_login = (EditText)findViewById(R.id.edit_login);
		final EditText edit_password = (EditText)findViewById(R.id.edit_password);
		
		add_device = (LinearLayout)findViewById(R.id.layout_add_device);
		FrameLayout empty_layout_add_device = (FrameLayout)findViewById(R.id.empty_layout_add_device);
		// Hidden by default; only settings mode without device_reg shows it in place of the
		// add-device row.
		empty_layout_add_device.setVisibility(View.GONE);
		
		TextView login_caption_view = (TextView)findViewById(R.id.login_caption_view);
		login_caption_view.setText(login_caption);
		
		String login = settings.getString("pref_lgt_login", "");
		String password = settings.getString("pref_lgt_passwd", "");
		// With no stored credentials, settings mode is dropped and the form falls back to the
		// plain login layout.
		if(login.equals("") && password.equals(""))
			is_settings = false;
	
		/*
		 * С активити настроек
		 */
		if(is_settings){
			
			// Settings mode prefills the stored pair so it can be edited rather than retyped.
			edit_login.setText(login);
			edit_password.setText(password);
			
			edit_password.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
			
			edit_password.setOnEditorActionListener(new OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event){
			    	// Only the IME Done action submits; returning false leaves the editor's
			    	// default handling of the action in place.
			    	if(keyCode == EditorInfo.IME_ACTION_DONE){
			    		loginConfirm();	    			
			    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.hideSoftInputFromWindow(edit_password.getWindowToken(), 0);
			        }
	        		return false;
			    }
			});
			
			text_ignore.setText(getText(R.string.login_settings_ignore).toString());
			layout_registr.setVisibility(View.GONE);
			// The add-device row appears only when device_reg was passed; otherwise the empty
			// placeholder is shown instead.
			if(device_reg){
				add_device.setVisibility(View.VISIBLE);
				empty_layout_add_device.setVisibility(View.GONE);
			}
			else{
				add_device.setVisibility(View.GONE);
				empty_layout_add_device.setVisibility(View.VISIBLE);
			}
			final TextView text_add_dev = (TextView)findViewById(R.id.text_add_dev);
			text_add_dev.setTypeface(null, Typeface.NORMAL);
			
			add_device.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Bold caption marks the row as pressed before the confirmation dialog opens.
					text_add_dev.setTypeface(null, Typeface.BOLD);
					AddDeviceRegistrationStep();
				}
			});
			
			if(app_theme == Constants.THEME_WHITE)
				btn_save_auth.setImageDrawable(getResources().getDrawable(R.drawable.btn_save_white));
			else{
				btn_save_auth.setImageDrawable(getResources().getDrawable(R.drawable.btn_save));
			}
		}
		/*
		 * С активити авторизации
		 */
		else{
			// Login mode never offers add-device directly; it is reached only after registration
			// completes, via onActivityResult or the confirmation check.
			add_device.setVisibility(View.GONE);
			
			final TextView text_registr = (TextView)findViewById(R.id.text_registr);
			text_registr.setTypeface(null, Typeface.NORMAL);
			
			layout_registr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text_registr.setTypeface(null, Typeface.BOLD);
					Intent registr_form = new Intent(Activity_LoginForm.this, Activity_Registration.class);
					// Registration receives the version as prefix_version, e.g. prefix "lgt" and
					// version "2.1" give "lgt_2.1".
					registr_form.putExtra("app_ver", app_prefix+"_"+app_version);
					registr_form.putExtra("reg_hosting", reg_hosting);
					registr_form.putExtra("logo_caption", reg_logo_caption);
					registr_form.putExtra("app_theme", app_theme);
					// The returned result is handled in onActivityResult.
					startActivityForResult(registr_form, Constants.REGISTRATION_BACK_CODE);
					return;
				}
			});
			
			edit_password.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
			
			edit_password.setOnEditorActionListener(new OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event){
			    	if(keyCode == EditorInfo.IME_ACTION_DONE){
			    		loginConfirm();	    			
			    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    		imm.hideSoftInputFromWindow(edit_password.getWindowToken(), 0);
			        }
	        		return false;
			    }
			});
			
			if(app_theme == Constants.THEME_WHITE)
				btn_save_auth.setImageDrawable(getResources().getDrawable(R.drawable.btn_auth_white));
			else{
				btn_save_auth.setImageDrawable(getResources().getDrawable(R.drawable.btn_auth));
			}
		}
		
		// Same action in both modes; the button differs only in its drawable.
		btn_save_auth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				loginConfirm();
			}
		});
		
		btn_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When login is mandatory, skipping reports exit=true under result code 10004;
				// otherwise the activity finishes with no result set.
				if(login_required){
					Intent result = new Intent();
					result.putExtra("exit", true);
					setResult(10004, result);
				}
				finish();
				return;
			}
		});
		
		text_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is a second hit area for the ignore button; it shows the button's
				// pressed image, then runs the same exit logic.
				btn_ignore.setImageDrawable(getResources().getDrawable(R.drawable.next_pressed));
				if(login_required){
					Intent result = new Intent();
					result.putExtra("exit", true);
					setResult(10004, result);
				}
				finish();
				return;
			}
		});
		
		if(app_theme == Constants.THEME_WHITE){
			text_ignore.setTextColor(Color.BLACK);
			login_caption_view.setTextColor(Color.BLACK);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown", false);
		boolean req = true;
		
		int state = -1;
		
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				state = 0;
			break;
		}
		
		// Back is consumed: returning true without calling super means Back never closes this
		// screen, so the user must use the ignore or login controls. Every other key goes to the
		// default handler.
		if(state == 0){	
			req = true;
		}
		else{
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			req = super.onKeyDown(keyCode, event);
		}
				
		return req;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(Tag, "onActivityResult", false);
		// The branch is chosen by resultCode: it runs when the registration screen returns
		// REGISTRATION_BACK_CODE as its result code, and its finish_state extra then decides
		// between add-device and finishing.
		switch(resultCode){
			case Constants.REGISTRATION_BACK_CODE:
				// A missing finish_state reads as -1, which falls through to the not-finished
				// toast.
				int status = data.getIntExtra("finish_state", -1);
				if(status == Constants.REGISTRATION_COMPLETE){
					if(device_reg)
						AddDeviceRegistrationStep();
					else
						finish();
				}
				else{
					CustomTools.ShowToast(this, getResources().getString(R.string.registration_not_finished));
					finish();
				}
				break;
				
			default:
				
			break;
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On returning from registration, resets the caption that its click made bold.
		if(!is_oncreate){
			TextView text_registr = (TextView)findViewById(R.id.text_registr);	
			text_registr.setTypeface(null, Typeface.NORMAL);
		}
		else
			is_oncreate = false;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
    @Override
    protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
    }
	
	private void loginConfirm(){
		EditText login = (EditText)findViewById(R.id.edit_login);
		EditText passwd = (EditText)findViewById(R.id.edit_password);
		
		// Проверяем параметры на пустоту
		if(login.getText().toString().equals("") || passwd.getText().toString().equals("")){
			// Empty login or password is treated as leaving the form, not as an input error.
			// Mandatory login reports exit=true; optional login signs out by clearing stored
			// credentials, m_platform and reg_state (-1), then reports exit=false.
			if(login_required){
				Intent result = new Intent();
				result.putExtra("exit", true);
				setResult(10004, result);
			}
			else{
				settings_editor.putString("pref_lgt_login", "");
				settings_editor.putString("pref_lgt_passwd", "");
				settings_editor.putString("m_platform", "");
				settings_editor.putInt("reg_state", -1);
				settings_editor.commit();
				Intent result = new Intent();
				result.putExtra("exit", false);
				setResult(10004, result);
			}
			finish();
			return;
		}
		
		// The currently stored login is copied to old_login before the new pair is checked;
		// checkLoginProcessFinish clears it again if the check fails.
		settings_editor.putString("old_login", settings.getString("pref_lgt_login", ""));
		settings_editor.commit();
		TaskLoginConfirm new_task = new TaskLoginConfirm(this);
		// The delegate routes the task's answer to checkLoginProcessFinish.
		new_task.delegate = this;
		new_task.execute(login.getText().toString(), passwd.getText().toString());
	}
	
	private void AddDeviceRegistrationStep(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setTitle(getString(R.string.adddevice_title));
		// The message is formatted with the m_platform value stored by a successful login, or an
		// empty string if none is stored.
		alert.setMessage(getString(R.string.adddevice_message, this.settings.getString("m_platform", "")));
		alert.setPositiveButton(getString(R.string.yes), new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				TaskAddDevice new_task = new TaskAddDevice(Activity_LoginForm.this, Activity_LoginForm.this); 
				new_task.delegate = Activity_LoginForm.this; 
				// Sends the stored login and password, not the fields' text, plus pref_imei and
				// mode "1"; the answer comes back through processFinish.
				new_task.execute(
						Activity_LoginForm.this.settings.getString("pref_lgt_login", ""), 
						Activity_LoginForm.this.settings.getString("pref_lgt_passwd", ""), 
						Activity_LoginForm.this.settings.getString("pref_imei", ""),
						"1");
			}
		});

		alert.setNegativeButton(getString(R.string.no), new OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Declining also closes the login form.
				finish();
				return;
		    }
		});
		alert.show();
	}
	
	@Override
	public void processFinish(String output) {
		Logger.i(Tag, "LoginForm processFinish", false);
		if(output != null){
			// "1000" must match the whole answer, ignoring case, while 1005 and 1009 may appear
			// anywhere because they arrive with |-separated fields.
			if(output.equalsIgnoreCase("1000")){
				CustomTools.ShowToast(this, getString(R.string.adddevice_answ_1000));
				finish();
			}
			else if((output.contains("1005")) || (output.contains("1009"))){
				// Index 1 is month_pay and index 2 is day_pay; a missing field leaves an empty
				// string.
				String[] answer_arr = output.split("\\|");
				String month_pay = "";
				String day_pay = "";
				try{
					month_pay = answer_arr[1];
				}
				catch(IndexOutOfBoundsException ex){}
				if(month_pay != null && !month_pay.equals("")){
					// Truncated at the decimal point, then integer-divided by 100, e.g. "25050.00"
					// → "25050" → 250; unparseable text or a result ≤ 0 shows "n/a".
					if(month_pay.contains(".")){
						month_pay = month_pay.substring(0, month_pay.indexOf("."));
					}
					int imonth_pay = -1;
					try{
						imonth_pay = Integer.valueOf(month_pay) / 100;
					}
					catch(NumberFormatException ex){}
					if(imonth_pay <= 0)
						month_pay = "n/a";
					else
						month_pay = String.valueOf(imonth_pay);
				}
				try{
					day_pay = answer_arr[2];
				}
				catch(IndexOutOfBoundsException ex){}
				if(!day_pay.equals("") || day_pay != null){
					// day_pay is truncated the same way but divided as a float, keeping
					// hundredths, e.g. "350" → 3.5; unparseable text or a value ≤ 0 gives "n/a".
					if(day_pay.contains(".")){
						day_pay = day_pay.substring(0, day_pay.indexOf("."));
					}
					int iday_pay = -1;
					try{
						iday_pay = Integer.valueOf(day_pay);
					}
					catch(NumberFormatException ex){}
					float dday_pay = (float)iday_pay / 100;
					if(iday_pay <= 0)
						day_pay = "n/a";
					else
						day_pay = String.valueOf(dday_pay);
				}
				
				View alert_view = View.inflate(this, R.layout.alert_message, null);
		        TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
		        alert_text.setMovementMethod(new ScrollingMovementMethod());    
		        
		        String alert_message = "";
				// The two strings take the values in opposite order: 1005 gets month then day,
				// 1009 gets day then month.
				if(output.contains("1005"))
					alert_message = getString(R.string.adddevice_answ_1005, month_pay, day_pay);
				else if(output.contains("1009"))
					alert_message = getString(R.string.adddevice_answ_1009, day_pay, month_pay);
				
				alert_text.setText(alert_message);

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setView(alert_view);
				
				alert.setTitle(getString(R.string.adddevice_alert_title));
				// Confirming repeats the add-device request with mode "2", and its answer returns
				// to processFinish again.
				alert.setPositiveButton(getString(R.string.yes), new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TaskAddDevice add_device_task = new TaskAddDevice(Activity_LoginForm.this, Activity_LoginForm.this);
						add_device_task.delegate = Activity_LoginForm.this;
						add_device_task.execute(
								Activity_LoginForm.this.settings.getString("pref_lgt_login", ""), 
								Activity_LoginForm.this.settings.getString("pref_lgt_passwd", ""), 
								Activity_LoginForm.this.settings.getString("pref_imei", ""),
								"2");
					}
				});

				// Declining only closes the dialog and leaves the form open.
				alert.setNegativeButton(getString(R.string.no), new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss();
				    }
				});
				alert.show();
			}
			else{
				View alert_view = View.inflate(this, R.layout.alert_message, null);
		        TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
		            
		        // Any other answer is turned into text by Connection.TranslateAddDeviceAnswer;
		        // closing this dialog finishes the activity.
		        alert_text.setText(Connection.TranslateAddDeviceAnswer(this, output));

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setView(alert_view);
				
				alert.setTitle(getString(R.string.adddevice_alert_title));
				alert.setNegativeButton(getString(R.string.close), new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { 
						dialog.dismiss();
						finish();
						return;
				    }
				});
				alert.show();
			}
		}
		else{
			// A null answer shows the adddevice_network_error toast, and the form stays open.
			CustomTools.ShowToast(this, getString(R.string.adddevice_network_error));
		}
	}
	
	/**
	 * Asks the server whether the registration stored in preferences is confirmed; the request
	 * runs off the main thread and onPostExecute acts on the answer.
	 */
	public class TaskRegistrationCheckConfirmation extends AsyncTask<String, Void, String> {

		String login, password;
		
		@Override
		protected String doInBackground(String... params) {			
	        try{
	       		// login and password stay null if fewer than two params arrive; the only caller
	       		// passes both.
	       		if(params.length > 0){
	       			login = params[0];
					password = params[1];
	       		}
	       	}catch(IndexOutOfBoundsException ex){}
	        
			// Only the MD5 digest of the password is sent, as passmd alongside username.
			String pass_md = CustomTools.getMD5String(password);  
			
			// Request
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("username", login);
			nameValuePairs.put("passmd", pass_md);
			
			// onPostExecute does nothing when this returns null.
			return HttpTools.get_https_post_response(Activity_LoginForm.this, "https://tracker.example/regaccchecenabled.php", nameValuePairs);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String request) {
			super.onPostExecute(request);
			if(request != null){
				// On "1000", registration reopens with event REGISTRATION_CONFIRM and request code
				// 1.
				if(request.equalsIgnoreCase("1000")){
					Intent reg_form = new Intent(Activity_LoginForm.this, Activity_Registration.class);
					reg_form.putExtra("event", Constants.REGISTRATION_CONFIRM);
					reg_form.putExtra("app_ver", app_prefix+"_"+app_version);
					reg_form.putExtra("reg_hosting",reg_hosting);
					reg_form.putExtra("logo_caption", reg_logo_caption);
					reg_form.putExtra("app_theme", app_theme);
					startActivityForResult(reg_form, 1);
				}
				else if(request.equalsIgnoreCase("1001")){
					// On "1001", reg_state is set to REGISTRATION_COMPLETE before the same
					// add-device-or-finish choice made in onActivityResult.
					SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(Activity_LoginForm.this).edit();
					settings_editor.putInt("reg_state", Constants.REGISTRATION_COMPLETE);
					settings_editor.commit();
					
					// Можно добавить устройство
					if(device_reg)
						AddDeviceRegistrationStep();
					else
						finish();
				}
				else{
					View alert_view = View.inflate(Activity_LoginForm.this, R.layout.alert_message, null);
					TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
					
					// Any other answer is translated and shown, and the form stays open after the
					// dialog closes.
					alert_text.setText(Connection.TranslateCheckCodeConfirmation(Activity_LoginForm.this, request));
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Activity_LoginForm.this);
					
					alert.setView(alert_view);
					
					alert.setTitle(getString(R.string.registration_alert_title));
					alert.setNegativeButton(getString(R.string.close), new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							dialog.dismiss();
					    }
					});
					alert.show();
				}
			}
		}
	}

	@Override
	public void checkLoginProcessFinish(String output) {		
		// A null or empty answer shows the translation of an empty code.
		if(output != null && !output.equals("")){
			String code = "";
			try{
				// The code is the first four characters; a shorter answer throws, is logged, and
				// leaves code empty so the else branch shows a translated error.
				code = output.substring(0, 4);
			}
			catch(StringIndexOutOfBoundsException ex){
				Logger.e(Tag, "", ex, true);
			}
			
			if(code.equals("1000")){
				EditText login = (EditText)findViewById(R.id.edit_login);
				EditText passwd = (EditText)findViewById(R.id.edit_password);
				
				// Text after the separator at index 4 is stored as the platform, e.g. "1000|srv1"
				// gives "srv1"; an answer of five characters or fewer gives "".
				String server = (output.length() > 5) ? output.substring(5) : "";			
	
				// Only a successful check saves the typed credentials, replacing any stored ones,
				// then finishes with exit=false.
				settings_editor.putString("pref_lgt_login", login.getText().toString());
				settings_editor.putString("pref_lgt_passwd", passwd.getText().toString());
				settings_editor.putString("m_platform", server);
				settings_editor.commit();
				
				Intent result = new Intent();
				result.putExtra("exit", false);
				setResult(10004, result);
				finish();
			}
			else{
				// Failure clears old_login, undoing the copy made in loginConfirm, and keeps the
				// form open for another try.
				settings_editor.putString("old_login", "");
				settings_editor.commit();
				CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, code));
			}
		}
		else{
			CustomTools.ShowToast(this, Connection.TranslateConfirmLoginCode(this, ""));
		}
	}
}
