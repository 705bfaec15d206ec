/*
 * Runs account registration in two steps: a form whose login, password and email TaskRegistration
 * posts to the server, then a code dialog whose code TaskRegistrationConfirm posts. The steps
 * share state through the default SharedPreferences. A successful first step stores the login,
 * password, chosen monitoring system and reg_state REGISTRATION_CONFIRM, so a later launch with
 * the extra event set to REGISTRATION_CONFIRM opens the code dialog straight from those stored
 * values. Launch extras choose the theme colours and whether the hosting variant is shown; in that
 * variant the user may enter another monitoring system, which is sent as the hostname. On
 * confirmation the activity returns REGISTRATION_BACK_CODE with a finish_state extra that tells
 * the caller whether registration completed.
 */
package com.app.lgtregistration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;

import com.lib.constants.Connection;
import com.lib.constants.Constants;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the settings editor, the code dialog and several of its widgets as fields so the inner
 * task classes and click handlers can reach them when a server reply arrives on the UI thread.
 */
@SuppressLint("NewApi")
public class Activity_Registration extends Activity
{
	private static final String Tag = "RTT_Registration";
	
	/**
	 * Default preferences of the app, read for the stored login, password and resend counter.
	 */
	private SharedPreferences settings;
    /**
     * One editor shared by every handler and task. Each group of puts is followed by commit, so
     * the values are written before a later step reads them back through settings.
     */
    private SharedPreferences.Editor settings_editor;    
	
	private ImageButton btn_cancel_registration;
	/**
	 * Set only when ConfirmRegistration builds the code dialog and null before that, which is why
	 * the register-again handler checks it before dismissing.
	 */
	private Dialog code_dlg;
	/**
	 * Input for the confirmation code, read at the moment the confirm button is pressed.
	 */
	private EditText edit_code;
    
	/**
	 * Links in the code dialog, kept as fields so their handlers and the resend task can reset the
	 * bold typeface used as click feedback.
	 */
	private TextView registration_again, write_to_support, new_code;
	
	/**
	 * Application version from the launch extras, posted to the server under the key dev.
	 */
	private String app_ver = "";
	/**
	 * Another monitoring system entered in the hosting variant. It stays empty unless the user
	 * sets it, is posted as hostname, and is saved as m_platform after a successful first step.
	 */
	private String monitoring_system = "";
	/**
	 * True selects the hosting variant: the logo is hidden, the another-system selector is shown,
	 * and the support link in the code dialog is disabled.
	 */
	private boolean reg_hosting = false;
	
	/**
	 * Theme from the launch extras; only THEME_WHITE is checked, and any other value keeps the
	 * default colours.
	 */
	private int app_theme = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_form);		
		
		Logger.i(Tag, "onCreate", false);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Bundle extras = null;
		// getExtras may give null, so each read below sits in its own try. A missing bundle then
		// leaves every field at its default (theme 0, reg_hosting false, app_ver and caption
		// empty) instead of aborting onCreate halfway.
		try
		{
			extras = getIntent().getExtras();
		}
		catch(NullPointerException e){}
		
		try
		{
			this.app_theme = extras.getInt("app_theme");
		}
		catch(NullPointerException e){}
		
		try
		{
			this.app_ver = extras.getString("app_ver");
		}
		catch(NullPointerException e)
		{
			this.app_ver = "";
		}
		
		try
		{
			this.reg_hosting = extras.getBoolean("reg_hosting");
		}
		catch(NullPointerException e){}
		
		String logo_caption = "";
		try
		{
			logo_caption = extras.getString("logo_caption");
		}
		catch(NullPointerException e){}
		
		// A launch with event REGISTRATION_CONFIRM skips the form and opens the code dialog for
		// the credentials saved by an earlier successful first step. This has to run after
		// reg_hosting is read, because ConfirmRegistration uses it to decide whether the support
		// link works.
		try
		{
			int event = extras.getInt("event");
			if(event == Constants.REGISTRATION_CONFIRM)
			{
				// move to confirm form
				String login = this.settings.getString("pref_lgt_login", "");
				String password = this.settings.getString("pref_lgt_passwd", "");
				this.ConfirmRegistration(login, password);
			}
		}
		catch(NullPointerException e){}
		
		// Both form cancel controls only finish and set no result, unlike the cancels inside the
		// code dialog.
		this.btn_cancel_registration = (ImageButton)this.findViewById(R.id.btn_cancel_registration);
		this.btn_cancel_registration.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				Activity_Registration.this.finish();
			}
		});
		
		TextView text_cancel_registration = (TextView)this.findViewById(R.id.text_cancel_registration);			
		text_cancel_registration.setOnClickListener(new OnClickListener()
		{						
			@Override
			public void onClick(View v)
			{				
				Activity_Registration.this.btn_cancel_registration.setImageDrawable(
						Activity_Registration.this.getResources().getDrawable(R.drawable.next_pressed));
				Activity_Registration.this.finish();
			}
		});
		
		ImageButton btn_registr = (ImageButton)this.findViewById(R.id.btn_registr);
		btn_registr.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				Activity_Registration.this.StartRegQuery();
			}
		});
		
		EditText edit_email = (EditText)this.findViewById(R.id.edit_reg_email);
		edit_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Done on the keyboard submits the same way the register button does. Returning true marks
		// every editor action as handled, so the default handling of other actions is skipped.
		edit_email.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{				
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					Activity_Registration.this.StartRegQuery();	
				}
				
				return true;
			}
		});
		
		final EditText login_field = (EditText)this.findViewById(R.id.edit_reg_login);
		login_field.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
			{				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3)
			{				
			}
			
			@Override
			public void afterTextChanged(Editable editable)
			{	
				String s = editable.toString();
				if(!s.equals(s.toLowerCase()))
				{
					s = s.toLowerCase();
					login_field.setText(s);
					login_field.setSelection(login_field.getText().toString().length());
				}
			}
		});
		
		final TextView select_another_system = (TextView)this.findViewById(R.id.select_another_system);
		LinearLayout logo_frame = (LinearLayout)this.findViewById(R.id.logo_frame);
		
		TextView logo_text = (TextView)logo_frame.findViewById(R.id.logo_text);
		if(this.app_theme == Constants.THEME_WHITE) logo_text.setTextColor(Color.BLACK);
		logo_text.setText("Open Geo Trails", BufferType.SPANNABLE);
		Spannable logo_span = (Spannable)logo_text.getText();
		// Indices 5 to 8 (end exclusive) of "Open Geo Trails" cover "Geo", which is drawn in red.
		logo_span.setSpan(new ForegroundColorSpan(Color.RED), 5, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		logo_text.setText(logo_span);
		
		TextView logo_caption_view = (TextView)logo_frame.findViewById(R.id.logo_caption);
		logo_caption_view.setText(logo_caption);
		
		if(this.reg_hosting)
		{
			logo_frame.setVisibility(View.GONE);
			
			select_another_system.setTextColor(Color.WHITE);
			// Opens a dialog for entering another monitoring system. Its field starts with the
			// current value, so the user can edit it or clear it.
			select_another_system.setOnClickListener(new OnClickListener()
			{							
				@SuppressLint("InflateParams")
				@Override
				public void onClick(View view)
				{
					final Dialog service_dlg = new Dialog(Activity_Registration.this, android.R.style.Theme_Dialog);
					View dialogView = View.inflate(Activity_Registration.this, R.layout.another_system, null);
					final EditText edit = (EditText)dialogView.findViewById(R.id.edit_set_site);
					
					Button btn_ok = (Button)dialogView.findViewById(R.id.btn_ok);
					btn_ok.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{				
							// An empty entry clears the choice and restores the default label;
							// otherwise the label shows the entered system. In both cases the
							// label colour changes away from the initial white.
							Activity_Registration.this.monitoring_system = edit.getText().toString();
							if(Activity_Registration.this.app_theme == Constants.THEME_WHITE) select_another_system.setTextColor(Color.DKGRAY);
							else select_another_system.setTextColor(Color.LTGRAY);
							
							if(!Activity_Registration.this.monitoring_system.equals("")) select_another_system.setText(Activity_Registration.this.monitoring_system);
							else select_another_system.setText( Activity_Registration.this.getText(R.string.registration_another_server) );
							
							service_dlg.dismiss();
						}
					});
					
					Button btn_cancel = (Button)dialogView.findViewById(R.id.btn_cancel);
					btn_cancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{				
							try{
							service_dlg.dismiss(); }
							catch(NullPointerException e){}
						}
					});
					
					Button check_server = (Button)dialogView.findViewById(R.id.btn_check_server);
					check_server.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Passes the typed text to Connection.TaskConfirmServer without
							// storing it; only OK saves the value into monitoring_system.
							Connection.TaskConfirmServer task = new Connection.TaskConfirmServer(Activity_Registration.this);
							task.execute(edit.getText().toString(), "", "");
						}
					});
					
					edit.setText(Activity_Registration.this.monitoring_system);
										
					if(Activity_Registration.this.app_theme == Constants.THEME_WHITE)
					{
						String chars = Activity_Registration.this.getResources().getString(R.string.registration_other_sys_title);
						SpannableString str = new SpannableString(chars);
						str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, chars.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						service_dlg.setTitle(str);
						service_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
					}
					else service_dlg.setTitle(getString(R.string.registration_other_sys_title));
		
					service_dlg.setContentView(dialogView);
					// Not cancelable, so only the OK and Cancel buttons close this dialog.
					service_dlg.setCancelable(false);
					service_dlg.setCanceledOnTouchOutside(false);
					service_dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					service_dlg.show();
				}
			});
			
			// In the white theme, black text on a bordered background replaces the white label
			// colour set above.
			if(this.app_theme == Constants.THEME_WHITE)
			{
				select_another_system.setTextColor(Color.BLACK);
				select_another_system.setBackgroundResource(R.drawable.custom_layout_border_white);
			}
		}
		else
		{
			// Outside the hosting variant the selector is hidden, so monitoring_system stays empty
			// and is posted empty.
			select_another_system.setVisibility(View.GONE);
			logo_frame.setVisibility(View.VISIBLE);
		}
		
		if(this.app_theme == Constants.THEME_WHITE)
		{
			text_cancel_registration.setTextColor(Color.BLACK);
			logo_caption_view.setTextColor(Color.BLACK);
			btn_registr.setImageDrawable(getResources().getDrawable(R.drawable.btn_registration_white));
		}
	}
	
	/**
	 * Reads the form fields at call time and passes them in the order TaskRegistration indexes
	 * them: login (lower-cased again with the default locale), password, email, app version,
	 * monitoring system. No check happens here; the server's reply decides the outcome.
	 */
	private void StartRegQuery()
	{
		EditText edit_login = (EditText)this.findViewById(R.id.edit_reg_login);
		EditText edit_password = (EditText)this.findViewById(R.id.edit_reg_password);
		EditText edit_email = (EditText)this.findViewById(R.id.edit_reg_email);
		
		new TaskRegistration().execute(new String[]{ edit_login.getText().toString().toLowerCase(Locale.getDefault()), 
				edit_password.getText().toString(), edit_email.getText().toString(), this.app_ver, this.monitoring_system });		
	}
	
	/**
	 * The back key is consumed with true, so it never closes this activity and the user leaves
	 * through the cancel controls. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.v(Tag, "onKeyDown", false);

		int exitcode = -1;

		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitcode = 0;
		}

		if(exitcode == 0)
		{
			return true;
		}
		else
		{
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Builds and shows the code dialog. The confirm handler captures the login and password passed
	 * in. The resend link reads the login and password from preferences instead, and the support
	 * mail uses the captured login.
	 */
	@SuppressLint("InflateParams")
	private void ConfirmRegistration(final String login, final String password)
	{
		View dialogView = View.inflate(this, R.layout.code, null);
    	
		this.edit_code = (EditText)dialogView.findViewById(R.id.edit_reg_code);    	
        ImageButton btn_confirm = (ImageButton)dialogView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{				
				// Sends the captured credentials together with the code as typed; an empty field
				// is still sent.
				new TaskRegistrationConfirm().execute(new String[]{ login, password, Activity_Registration.this.edit_code.getText().toString() });
			}
		});
        
        this.new_code = (TextView)dialogView.findViewById(R.id.reg_code_again);
        this.new_code.setTypeface(null, Typeface.NORMAL);
        this.new_code.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				Activity_Registration.this.new_code.setTypeface(null, Typeface.BOLD);
				
				// code_limit counts resend requests across launches. It is raised and committed
				// before the check, so requests 1 to 5 go out and the sixth and later show a
				// toast. For example, a stored 5 becomes 6 and fails the check. Only the
				// register-again confirmation resets it to 0.
				int new_code_limit = 0;
				try
				{
					new_code_limit = Activity_Registration.this.settings.getInt("code_limit", 0);
				}
				catch(NumberFormatException e)
				{
					Logger.e(Tag, "", e, false);	
				}
				catch(NullPointerException e)
				{
					Logger.e(Tag, "", e, false);
				}
				
				new_code_limit++;
				
				Activity_Registration.this.settings_editor.putInt("code_limit", new_code_limit);
				Activity_Registration.this.settings_editor.commit();
				
				if(new_code_limit <= 5)
				{
					String login = Activity_Registration.this.settings.getString("pref_lgt_login", "");
					// The resend posts an MD5 string of the stored password, not the password
					// itself.
					String password_md5 = CustomTools.getMD5String(Activity_Registration.this.settings.getString("pref_lgt_passwd", ""));
					
					new TaskRegistrationConfirmNewCode().execute(new String[]{login, password_md5});
				}
				else
				{
					Activity_Registration.this.new_code.setTypeface(null, Typeface.NORMAL);
					CustomTools.ShowToast(Activity_Registration.this, Activity_Registration.this.getString(R.string.registration_code_limit));
				}
			}
		});        
                
        this.registration_again = (TextView)dialogView.findViewById(R.id.reg_again);
        this.registration_again.setTypeface(null, Typeface.NORMAL);
        this.registration_again.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// Bold marks the link while the yes/no question is open; No restores the normal
				// typeface.
				Activity_Registration.this.registration_again.setTypeface(null, Typeface.BOLD);
				AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Registration.this)
		        .setMessage(R.string.registration_alert)
		        .setPositiveButton(Activity_Registration.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{				
						// Yes wipes the stored registration: reg_state -1, empty login and
						// password, counter 0. Dismissing the code dialog then shows the
						// registration form behind it, so the user can start over in the same
						// activity.
						Activity_Registration.this.settings_editor.putInt("reg_state", -1);
						Activity_Registration.this.settings_editor.putString("pref_lgt_login", "");
						Activity_Registration.this.settings_editor.putString("pref_lgt_passwd", "");
						Activity_Registration.this.settings_editor.putInt("code_limit", 0);
						Activity_Registration.this.settings_editor.commit();
						
						if(Activity_Registration.this.code_dlg != null)
						{
							code_dlg.dismiss();
						}
					}
				})
		        .setNegativeButton(Activity_Registration.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Activity_Registration.this.registration_again.setTypeface(null, Typeface.NORMAL);
						dialog.cancel();						
					}
				});
		        
				alert.show();
			}
		});
        
        this.write_to_support = (TextView)dialogView.findViewById(R.id.write_support);
        if(!this.reg_hosting)
        {
        	this.write_to_support.setTypeface(null, Typeface.NORMAL);
	        this.write_to_support.setOnClickListener(new OnClickListener()
			{			
				@Override
				public void onClick(View view)
				{
					// Bold only while the chooser is being started; the typeface is reset right
					// after startActivity returns.
					Activity_Registration.this.write_to_support.setTypeface(null, Typeface.BOLD);
					
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@tracker.example" });
					intent.putExtra(Intent.EXTRA_SUBJECT, Activity_Registration.this.getText(R.string.registration_write_support_subj));
					// The mail body carries the login this dialog was opened for, so the message
					// names the account with the problem.
					intent.putExtra(Intent.EXTRA_TEXT, Activity_Registration.this.getText(R.string.login_lgt_login) + " - " + login + "\r\n" + 
						Activity_Registration.this.getText(R.string.registration_confirm_problem) + "\r\n");
					Activity_Registration.this.startActivity(Intent.createChooser(intent, ""));
					
					Activity_Registration.this.write_to_support.setTypeface(null, Typeface.NORMAL);
				}
			});
        }
        else
        {
        	// In the hosting variant the support link is blanked and disabled, so it has no
        	// handler.
        	write_to_support.setText("");
        	write_to_support.setEnabled(false);
        }
        
        final ImageButton btn_cancel_code = (ImageButton)dialogView.findViewById(R.id.btn_cancel_code_dlg);
        btn_cancel_code.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Both code-dialog cancels report finish_state REGISTRATION_BACK under
				// REGISTRATION_BACK_CODE. The stored registration is kept, so a later launch with
				// the confirm event can reopen this dialog.
				Intent result = new Intent();
				result.putExtra("finish_state", Constants.REGISTRATION_BACK);
				Activity_Registration.this.setResult(Constants.REGISTRATION_BACK_CODE, result);
				Activity_Registration.this.finish();
			}
		});

		TextView text_cancel_code = (TextView)dialogView.findViewById(R.id.text_cancel_code);
		text_cancel_code.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				btn_cancel_code.setImageDrawable(Activity_Registration.this.getResources().getDrawable(R.drawable.next_pressed));
				Intent result = new Intent();
				result.putExtra("finish_state", Constants.REGISTRATION_BACK);
				Activity_Registration.this.setResult(Constants.REGISTRATION_BACK_CODE, result);
				Activity_Registration.this.finish();
			}
		});
        
		// Created after every handler is wired. Because it is not cancelable, it closes only
		// through register-again or when the activity finishes.
		this.code_dlg = new Dialog(this, android.R.style.Theme_DeviceDefault);
        if(this.app_theme == Constants.THEME_WHITE)
        {
        	this.code_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			text_cancel_code.setTextColor(Color.BLACK);
			
			String chars = this.getResources().getString(R.string.app_name);
			SpannableString str = new SpannableString(chars);
			str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, chars.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.code_dlg.setTitle(str);
			
			btn_confirm.setImageDrawable(getResources().getDrawable(R.drawable.btn_code_white));
        }
        else this.code_dlg.setTitle(getString(R.string.app_name));
        this.code_dlg.setContentView(dialogView);
        this.code_dlg.setCancelable(false);
        this.code_dlg.setCanceledOnTouchOutside(false);
        this.code_dlg.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the default state is saved; none of this class's fields are put in the bundle.
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}
	
	@SuppressLint("DefaultLocale")
	class TaskRegistration extends AsyncTask<String, Void, String>
    {		
		String login;
		String password;
		String email;
		String app_version;
    	String hostname;
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Fields are filled by position. A shorter array stops at the first missing index
				// through the caught exception, leaving the remaining fields null, and an empty
				// array leaves all of them null; null fields are still put into the request.
				if(params.length > 0)
				{
					this.login = params[0];
					this.password = params[1];
					this.email = params[2];
					this.app_version = params[3];
					this.hostname = params[4];
				}
			}
			catch(IndexOutOfBoundsException e){}
			
			Map<String, String> nameValuePairs = new HashMap<String, String>();			
			nameValuePairs.put("username", login);
			nameValuePairs.put("passwd", password);
			nameValuePairs.put("email", email);
			nameValuePairs.put("dev", app_version);
	        nameValuePairs.put("hostname", hostname);
	        
	        return HttpTools.get_https_post_response(Activity_Registration.this, "https://tracker.example/regacc.php", nameValuePairs);
		}
		
		@Override
		protected void onProgressUpdate(Void... values)
		{			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String request)
		{
			super.onPostExecute(request);
			
			// A null reply shows nothing and leaves the form as it is.
			if(request != null)
			{
				// Only the reply "1000", ignoring case, counts as success. It first commits
				// everything needed to resume confirmation on a later launch, then opens the code
				// dialog with the lower-cased login.
				if(request.equalsIgnoreCase("1000"))
				{
					Activity_Registration.this.settings_editor.putInt("reg_state", Constants.REGISTRATION_CONFIRM);
					Activity_Registration.this.settings_editor.putString("pref_lgt_login", login);
					Activity_Registration.this.settings_editor.putString("pref_lgt_passwd", password);
					Activity_Registration.this.settings_editor.putString("m_platform", Activity_Registration.this.monitoring_system);
					Activity_Registration.this.settings_editor.commit();
					
					Activity_Registration.this.ConfirmRegistration(this.login, this.password);
				}
				else
				{
					// Any other reply is turned into text by Connection.TranslateRegistrationCode
					// and shown in an alert, leaving the form filled for another try.
					View alert_view = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
					TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
					alert_text.setText(Connection.TranslateRegistrationCode(Activity_Registration.this, request));
					if(Activity_Registration.this.app_theme == Constants.THEME_WHITE) alert_text.setTextColor(Color.BLACK);
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Registration.this);
					alert.setView(alert_view);
					alert.setTitle(Activity_Registration.this.getString(R.string.registration_alert_title));
					alert.setNegativeButton(Activity_Registration.this.getString(R.string.close), new DialogInterface.OnClickListener()
					{						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alert.show();
				}
			}
		}
    }
	
	@SuppressLint("DefaultLocale")
	class TaskRegistrationConfirm extends AsyncTask<String, Void, String>
    {		
		String login;
		String password;
		String code;
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// Same positional filling as TaskRegistration: missing entries stay null.
				if(params.length > 0)
				{
					this.login = params[0];
					this.password = params[1];
					this.code = params[2];
				}
			}
			catch(IndexOutOfBoundsException e){}
			
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("username", login);
			// The code goes under the key n.
			nameValuePairs.put("n", code);
			
			return HttpTools.get_https_post_response(Activity_Registration.this, "https://tracker.example/regaccend.php", nameValuePairs);
		}
		
		@Override
		protected void onProgressUpdate(Void... values)
		{			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String request)
		{
			super.onPostExecute(request);			
			
			if(request != null)
			{
				// On "1000" the state becomes REGISTRATION_COMPLETE and the activity finishes with
				// finish_state REGISTRATION_COMPLETE. This uses the same result code as a cancel,
				// so the caller tells the two apart by the extra.
				if(request.equalsIgnoreCase("1000"))
				{
					Activity_Registration.this.settings_editor.putInt("reg_state", Constants.REGISTRATION_COMPLETE);
					Activity_Registration.this.settings_editor.commit();
					
					Intent result = new Intent();
					result.putExtra("finish_state", Constants.REGISTRATION_COMPLETE);
					Activity_Registration.this.setResult(Constants.REGISTRATION_BACK_CODE, result);
					
					Activity_Registration.this.finish();
				}
				else
				{
					// Other replies are translated by Connection.TranslateConfirmCode and shown
					// while the code dialog stays open for another attempt.
					View alert_view = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
					TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
					alert_text.setText(Connection.TranslateConfirmCode(Activity_Registration.this, request));
					if(Activity_Registration.this.app_theme == Constants.THEME_WHITE) alert_text.setTextColor(Color.BLACK);
					
					AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Registration.this);
					alert.setView(alert_view);
					alert.setTitle(Activity_Registration.this.getString(R.string.registration_alert_title));
					alert.setNegativeButton(Activity_Registration.this.getString(R.string.close), new DialogInterface.OnClickListener()
					{						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alert.show();
				}
			}
		}
    }
	
	/**
	 * Asks the server to send a new code, using the stored login and the MD5 password string
	 * passed by the resend link.
	 */
	class TaskRegistrationConfirmNewCode extends AsyncTask<String, Void, String>
    {		
		String login;
		String password;
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				if(params.length > 0)
				{
					this.login = params[0];
					this.password = params[1];
				}
			}
			catch(IndexOutOfBoundsException e){}
			
			Map<String, String> nameValuePairs = new HashMap<String, String>();
			nameValuePairs.put("username", login);
			// The password string goes under the key passmd.
			nameValuePairs.put("passmd", password);
			
			return HttpTools.get_https_post_response(Activity_Registration.this, "https://tracker.example/regaccresend.php", nameValuePairs);
		}
		
		@Override
		protected void onProgressUpdate(Void... values)
		{			
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String request)
		{
			super.onPostExecute(request);	
			
			// The resend link's bold is cleared on every reply, a null reply included, which ends
			// the click feedback.
			Activity_Registration.this.new_code.setTypeface(null, Typeface.NORMAL);
			
			// Every non-null reply, success or not, is shown through
			// Connection.TranslateConfirmNewCode; there is no separate success branch.
			if(request != null)
			{				
				View alert_view = View.inflate(Activity_Registration.this, R.layout.alert_message, null);
				TextView alert_text = (TextView)alert_view.findViewById(R.id.text_alert);
				alert_text.setText(Connection.TranslateConfirmNewCode(Activity_Registration.this, request));
				
				AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Registration.this);
				alert.setView(alert_view);
				alert.setNegativeButton(Activity_Registration.this.getString(R.string.close), new DialogInterface.OnClickListener()
				{						
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				
				
				// The white theme needs black text and a black title, applied through a span, to
				// stay readable.
				if(Activity_Registration.this.app_theme == Constants.THEME_WHITE)
				{
					alert_text.setTextColor(Color.BLACK);
					
					String chars = Activity_Registration.this.getResources().getString(R.string.registration_code_alert_title);
					SpannableString str = new SpannableString(chars);
					str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, chars.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					alert.setTitle(str);
				}
				else alert.setTitle(Activity_Registration.this.getString(R.string.registration_code_alert_title));
				
				alert.show();
			}
		}
    }
}
