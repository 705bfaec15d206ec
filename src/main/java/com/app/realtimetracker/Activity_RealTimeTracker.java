/*
 * Main tracker screen: it picks a portrait or landscape layout, wires the start, stop, share,
 * settings, SOS and economy buttons, and mirrors tracker and SOS state that reaches it through
 * broadcasts. onCreate reads shared preferences to open the login form, show update or change-list
 * dialogs, and set button states from the stored start type; onResume repeats that state check on
 * every resume after the first. A receiver is registered in onCreate and onResume and unregistered
 * in onPause; it redraws the GPS icon and buttons. The GPS icon's view tag holds a state string
 * that the icon's click toast and the rotation rebuild read back. A repeating timer may restart
 * the tracker unless a GPS state broadcast cancels it first.
 */
package com.app.realtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rtt.links.Activity_ShareLink;
import com.app.rtt.settings.Activity_Settings;
import com.lorvito.updater.ChangesDlg;
import com.lorvito.updater.Updater;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * When onConfigurationChanged runs, every view field below is looked up again from the new layout,
 * so listeners and field values always refer to the currently shown views.
 */
public class Activity_RealTimeTracker extends Activity {

	private SharedPreferences 			settings;
	/**
	 * One editor taken in onCreate and reused everywhere; each group of puts is followed by
	 * commit, which writes synchronously before the code goes on.
	 */
	private SharedPreferences.Editor 	settings_editor;
	/**
	 * Set true in onCreate and cleared by the first onResume, so that this resume skips
	 * registering the receiver and checking state a second time, since onCreate has just done
	 * both.
	 */
	private boolean 					is_oncreate = false;
	private String						full_link;
	
	private ImageButton 				btn_start_sos_yes;
	private ImageButton 				btn_start_sos_no;
	private ImageButton 				btn_sos;
	private ImageButton 				btn_cancel_sos;
	private TextView 					tv_sos_activate_question;
	private TextView 					tv_sos_mode;
	/**
	 * Matches the three actions handled by bcreceiver; built once in onCreate and reused for each
	 * registration in onResume.
	 */
	private IntentFilter 				intent_filter;
	/**
	 * Reloaded from resources in onResume and on rotation; WaitGPSAnimation puts it on the icon,
	 * and every isRunning check in this class reads this field.
	 */
	private AnimationDrawable			wait_gps_drawable;
	private AnimationDrawable			share_drawable;
	/**
	 * Its tag holds one of gps_state_green, gps_state_red, gps_state_yellow, gps_state_grey or
	 * gps_state_blue, set together with the matching image; the click toast and the rotation
	 * rebuild read the tag, so image and tag must be changed together.
	 */
	private ImageView					gps_state;
	private ImageButton 				btn_start;
	private ImageButton 				btn_stop;
	private ImageButton 				btn_eco_mode;
	private ImageView 					btn_share;
	
	/**
	 * Used as the log tag and also passed as the tag argument to the Commons tracker and alarm
	 * calls.
	 */
	private static final String Tag = "RTT_Main_Screen";
	/**
	 * Non-null only while a repeating check armed in onCreate or onResume is pending; it is
	 * cleared by mCheckResults, by an update_gps_state_intent broadcast, or in onPause.
	 */
	private Timer 						check_timer = null;
	
	/**
	 * Posted to the UI thread by the timer when no GPS state broadcast has cancelled it: restarts
	 * all alarms, stops and restarts the tracker, then cancels and drops the timer so the
	 * ten-second repeat ends.
	 */
	final Runnable mCheckResults = new Runnable() {
		public void run(){
			com.lorvito.sheduler.Commons.RestartAllAlarms(Activity_RealTimeTracker.this);
			Commons.StopTracker(Activity_RealTimeTracker.this,true,Tag);
			Commons.StartTracker(Activity_RealTimeTracker.this,Tag,2);
			// The null check is needed because a broadcast or onPause may already have cancelled
			// and cleared the timer before this posted runnable gets to run.
			if(check_timer != null){
				check_timer.cancel();
				check_timer = null;
			}
		}
	};
	
	/**
	 * Order matters here: the SOS and start-type blocks near the end dereference view fields that
	 * only the SetButton* calls assign, and the login and dialog launches come before any view is
	 * bound.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both layouts must contain the same view ids, because the same setup methods bind them
		// whichever one is inflated.
		int orientation = getResources().getConfiguration().orientation;

		if (orientation==Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.main_port);

		if (orientation==Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.main_land);

		Logger.i(Tag,"onCreate",false);
		is_oncreate = true;

		// The SOS confirm row starts hidden on a fresh create; these values are handed to the
		// setup methods and tested again further down.
		int visibility_sos_yes 			= View.GONE;
		int visibility_sos_no 			= View.GONE;
		int visibility_sos_question 	= View.GONE;
		int start_type = -1;
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// A separate editor on the same default preferences; once committed, its writes are
		// visible through settings.
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		Resources res = getResources(); 
		wait_gps_drawable = (AnimationDrawable) res.getDrawable(R.drawable.wait_gps);
		share_drawable = (AnimationDrawable) res.getDrawable(R.drawable.shareanim);
		
		// Actions handled by bcreceiver: a GPS icon state code, the end of SOS, and commands
		// carried in the sms_command extra.
		intent_filter = new IntentFilter("update_gps_state_intent");
		intent_filter.addAction("sos_finished_intent");
		intent_filter.addAction("update_activity_intent");
        
     	// A failed registration is only logged; onPause wraps its unregister the same way, so a
     	// missing registration does not crash the screen.
     	try{
     		Logger.v(Tag,"register receiver",false);
     		registerReceiver(bcreceiver, intent_filter);
    	}
     	catch (RuntimeException e){
     		Logger.v(Tag,"register receiver exception",false);
     	}
     	
     	// Server host and port are overwritten with fixed values on every create, replacing
     	// whatever was stored under these keys.
     	settings_editor.putString("server_ip", "srv1.tracker.example");
     	settings_editor.putInt("server_port",3349);
     	settings_editor.commit();
     	
     	String pref_lgt_login	= settings.getString("pref_lgt_login","");
     	String pref_lgt_passwd	= settings.getString("pref_lgt_passwd","");
		
     	if(pref_lgt_login.equals("") && pref_lgt_passwd.equals("")){
     	}
     	
     	String m_platform = settings.getString("m_platform", "");
     	if(!m_platform.equals("") && !m_platform.equalsIgnoreCase("platform.example")){		//Для сторонней платформы требуется вход пользователя.
        	// Opened for a result with LOGIN_BACK_CODE; onActivityResult finishes this screen when
        	// the form comes back with exit set to true.
        	Intent intent = Commons.get_login_form_params(this);
        	intent.putExtra("login_required", true);
        	startActivityForResult(intent,Constants.LOGIN_BACK_CODE);
     	}
     	
     	// reg_state 2 opens the login form flagged reg_not_confirm, with caption and reg_hosting
     	// chosen by the same platform test as above; with reg_state 2 and a non-empty other
     	// platform, both launches happen in one onCreate.
     	int reg_state = settings.getInt("reg_state", -1);
     	if(reg_state == 2){
     		Intent intent = Commons.get_login_form_params(this);
     		boolean reg_hosting = false;
        	String login_caption = getString(R.string.login_form_caption_lgt);
        	if(!m_platform.equals("") && !m_platform.equalsIgnoreCase("platform.example")){
        		reg_hosting = true;
        		login_caption = getString(R.string.login_form_caption);
        	}
        	intent.putExtra("reg_hosting", reg_hosting);
        	intent.putExtra("login_caption", login_caption);
        	intent.putExtra("reg_not_confirm", true);
        	startActivityForResult(intent,Constants.LOGIN_BACK_CODE);
     	}
     	
     	// A future update_timestamp postpones the dialog: a stored time one day ahead keeps it
     	// hidden until that moment passes, while a zero timestamp always shows it.
     	boolean is_update = settings.getBoolean("update_available", false);
     	if(is_update == true){
     		Logger.i(Tag,"update available",true);
     		Long time_to_update = settings.getLong("update_timestamp", 0);
     		boolean is_show = true;
     		if(time_to_update != 0 && time_to_update > System.currentTimeMillis()){
     			is_show = false;
     			// Used only to format the postponed date for the log line.
     			SimpleDateFormat local_date_format = new SimpleDateFormat("dd.MM.yyyy");
     			Logger.i(Tag,"Hide update message since  " + local_date_format.format(time_to_update),true);
     		}
     		if(is_show){
     			Logger.i(Tag,"Show update message",true);
     			String update_par = settings.getString("update_params", "");
     			if(update_par != null && !update_par.equals("")){
     				try{
		     			// update_params is expected as three '|'-separated fields, for example
		     			// "x|y|123". The first is appended to the title, the second is passed on
		     			// as is, and the third must parse as a long. Fewer than three fields, or a
		     			// third that is no number, raise a caught exception, and no dialog appears.
		     			String[] res_arr = update_par.split("\\|");
		     			Updater.create_ask_dlg(this, 3, getString(R.string.new_version) + " " + res_arr[0], getPackageName(), settings.getString("app_folder", ""),res_arr[1],Long.valueOf(res_arr[2]),true,0);
     				}
     				catch(ArrayIndexOutOfBoundsException | NumberFormatException e){
     					Logger.e(Tag,"",e,true);
     				}
     			}
     			else{
     				Logger.i(Tag,"update params are empty",true);
     			}
     		}
     	}
     	
     	// The change text is found by a resource name built from the version name, so a name a.b
     	// becomes ver_a_b; the flag is cleared at once so the dialog appears a single time.
     	if(settings.getBoolean("show_update_changes", false) == true){		//после обновления - показать список изменений.
     		String version = CustomTools.get_version_name(this);
     		String version_text = CustomTools.get_string(this, "ver_" + version.replace(".", "_"));
     		ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0, version, version_text);
     		settings_editor.putBoolean("show_update_changes", false);
         	settings_editor.commit();
     	}
     	
 		// Each call binds one view field and its click listener; all of them must run before the
 		// visibility and start-type code below touches those fields.
 		SetButtonStart();
 		SetButtonStop();
		SetButtonShare();
	    SetButtonSettings();
	    SetButtonSosYes(visibility_sos_yes);
   	 	SetButtonSosNo(visibility_sos_no);
   	 	SetButtonSos();
   	 	SetButtonCancelSos();
   	 	SetGPSState();
   	 	// The economy button starts disabled; the start-type branches below enable it when a
   	 	// tracker is active.
   	 	SetButtonECO(false);
	    
   	 	tv_sos_activate_question = (TextView)findViewById(R.id.textview_sos_activate);
   	 	tv_sos_activate_question.setVisibility(visibility_sos_question);
   	 	tv_sos_mode = (TextView)findViewById(R.id.textview_sos_activated);
   	 	
	    			// A running SOS service puts the screen in SOS mode: SOS disabled, cancel
	    			// button and mode text shown, economy and share hidden, and the search
	    			// animation posted to the icon's queue so it starts after onCreate returns.
	    			if(!Service_Manager.isServiceRunning(this,"com.app.realtimetracker","com.app.realtimetracker.Service_Sos")){
	   	    			btn_cancel_sos.setVisibility(View.GONE);
	   	    			tv_sos_mode.setVisibility(View.GONE);
	   	    		}
	   	    		else{
	   	    			btn_sos.setEnabled(false);
	   	    			btn_cancel_sos.setVisibility(View.VISIBLE);
	   	    			tv_sos_mode.setVisibility(View.VISIBLE);
	   	    			btn_eco_mode.setVisibility(View.GONE);
	   	    			btn_share.setVisibility(View.GONE);
	   	    			gps_state.post(new Runnable() {				
	   	    				public void run() {
	   	    					WaitGPSAnimation();				
	   	    				}
	   	    			});
	   	    		}

	   	 	// Same layout the SOS click produces while its confirm row is fully visible: SOS
	   	 	// disabled, economy and share hidden.
	   	 	if(visibility_sos_yes == View.VISIBLE && visibility_sos_no == View.VISIBLE && visibility_sos_question == View.VISIBLE){
	   	 		btn_sos.setEnabled(false);
	   	 		btn_eco_mode.setVisibility(View.GONE);
	   	 		btn_share.setVisibility(View.GONE);
	   	 	}
	   	 	
	   	 	// A missing start type (-1) is stored as TYPE_EMPTY, so this method, onResume and the
	   	 	// receiver all read a defined value afterwards.
	   	 	start_type = settings.getInt("Service_start_type", -1);
	   	 	if(start_type < 0){
	   	 		settings_editor.putInt("Service_start_type", Constants.TYPE_EMPTY);
        		settings_editor.commit();
        		start_type = Constants.TYPE_EMPTY;
	   	 	}
	   	 	
	   	 	// Nothing running: only Start is enabled and the icon tag becomes red, while the image
	   	 	// stays whatever the layout supplied.
	   	 	if(start_type == Constants.TYPE_EMPTY){
	   	 		ForceStopAnalyzer.check_empty_state(this);
				btn_start.setEnabled(true);
				btn_stop.setEnabled(false);
				btn_eco_mode.setEnabled(false);
				btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_disabled));
				gps_state.setTag("gps_state_red");
	   	 	}
	   	 	else if(start_type == Constants.TYPE_ONETIME_TRACKER){
	   	 		int state = ForceStopAnalyzer.get_eco_state(this);
	   	 		if(state == Constants.SLEEP_MODE){
	   	 			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
	   	 			gps_state.setTag("gps_state_grey");
	   	 			btn_start.setEnabled(false);
	   	 			btn_stop.setEnabled(true);
	   	 			btn_eco_mode.setEnabled(true);
	   	 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
	   	 		}
	   	 		else if(state == Constants.NEED_RESTART){
	   	 			Commons.StopTracker(this,true,Tag);
	   	 			Commons.StartTracker(this,Tag,2);
	   	 		}
	   	 		else if(state == Constants.RUNNING_SUCCESSFULLY){
	   	 			Intent get_states = new Intent("get_states_intent");
		 			sendBroadcast(get_states);
		 			btn_start.setEnabled(false);
		 			btn_stop.setEnabled(true);
		 			btn_eco_mode.setEnabled(true);
		 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
		 		}
	   	 		else if(state == Constants.FORCE_STOPPED){
	   	 			com.lorvito.sheduler.Commons.RestartAllAlarms(this);
	   	 			Commons.StopTracker(this,true,Tag);
	   	 			Commons.StartTracker(this,Tag,2);
	   	 		}
	   	 	}
	   	 	else if(start_type == Constants.TYPE_ALLTIME_TRACKER){
	   	 		int state = ForceStopAnalyzer.get_alltime_state(this);
	   	 		if(state == Constants.NOT_RUNNING){
	   	 			com.lorvito.sheduler.Commons.RestartAllAlarms(this);
	   	 			Commons.StopTracker(this,true,Tag);
	   	 			Commons.StartTracker(this,Tag,2);
	   	 		}
	   	 		else if(state == Constants.RUNNING_SUCCESSFULLY){
	   	 			Intent get_states = new Intent("get_states_intent");
		 			sendBroadcast(get_states);
		 			check_timer = new Timer();
			 	  	check_timer.schedule(new TimerTask() {			
	        	    	public void run() {
	        	    		Logger.i(Tag,"wait service answer",true);
	        	    		runOnUiThread(mCheckResults);
	        	    	}
	        	    	}, 1000,10000);

		 			btn_start.setEnabled(false);
	   	 			btn_stop.setEnabled(true);
	   	 			btn_eco_mode.setEnabled(true);
	   	 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco));
	   	 		}
	   	 	}
	   	 	else if(start_type == Constants.TYPE_ONETIME_REQUEST){
	   	 		Intent get_states = new Intent("get_states_intent");
	 			sendBroadcast(get_states);
	   	 		
				btn_start.setEnabled(false);
	 			btn_stop.setEnabled(true);
	 			btn_eco_mode.setEnabled(true);
	 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
	   	 	}
	}
	
	
	/**
	 * Start only logs and calls StartTracker; button states change later, through the start
	 * command in bcreceiver or a state check on resume.
	 */
	private void SetButtonStart(){
		btn_start = (ImageButton) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg) {
				Logger.i(Tag,"Button Start pressed.",true);
				Commons.StartTracker(Activity_RealTimeTracker.this,Tag,1);
			}});
	}
	
	/**
	 * Besides the Commons stop call, Service_FakeChecker is stopped directly here.
	 */
	private void SetButtonStop(){
		btn_stop = (ImageButton) findViewById(R.id.btn_stop);
		btn_stop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg) {
				Logger.i(Tag,"Button Stop pressed.",true);
				Commons.StopTracker(Activity_RealTimeTracker.this,true,Tag);
				stopService(new Intent(Activity_RealTimeTracker.this, Service_FakeChecker.class));
			}});
	}
	
	/**
	 * Settings is opened for a result; onActivityResult dispatches on the result code, so the
	 * settings screen must return SETTINGS_BACK_KEY as its result code for its changes to be
	 * applied.
	 */
	private void SetButtonSettings(){
		// This local name hides the preferences field inside this method.
		ImageButton settings = (ImageButton) findViewById(R.id.btn_settings);
	    settings.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_Settings.class);
	            startActivityForResult(intent,Constants.SETTINGS_BACK_KEY);
			}});
	}
	
	/**
	 * Three cases, read from preferences at click time: reg_state 2 with login and password set
	 * asks to confirm registration through the login form; login and password set otherwise opens
	 * the share-link screen; a missing login or password offers the login form.
	 */
	private void SetButtonShare(){
		btn_share = (ImageView) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This test must come first, because a login with reg_state 2 would also pass the
				// plain credential test below.
				if(settings.getInt("reg_state", -1) == 2 && !settings.getString("pref_lgt_login","").equals("") && !settings.getString("pref_lgt_passwd","").equals("")){
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_RealTimeTracker.this);
					builder.setTitle(Activity_RealTimeTracker.this.getString(R.string.mainscreen_share_nosettings_title));
					builder.setMessage(Activity_RealTimeTracker.this.getString(R.string.mainscreen_share_noconfirm));
					builder.setPositiveButton(Activity_RealTimeTracker.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
					    	Intent intent = Commons.get_login_form_params(Activity_RealTimeTracker.this);
					    	intent.putExtra("reg_not_confirm", true);
					    	boolean reg_hosting = false;
				        	String login_caption = getString(R.string.login_form_caption_lgt);
				        	String m_platform = settings.getString("m_platform", "");
				        	if(!m_platform.equals("") && !m_platform.equalsIgnoreCase("platform.example")){
				        		reg_hosting = true;
				        		login_caption = getString(R.string.login_form_caption);
				        	}
				        	intent.putExtra("reg_hosting", reg_hosting);
				        	intent.putExtra("login_caption", login_caption);
					    	// Started without a result, so the exit handling in onActivityResult
					    	// does not apply to logins begun from here.
					    	startActivity(intent);
						}
					});
					builder.setNegativeButton(Activity_RealTimeTracker.this.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
					    	arg0.dismiss();
						}
					});
					builder.show();
				}
				else if(!settings.getString("pref_lgt_login","").equals("") && !settings.getString("pref_lgt_passwd","").equals("")){
					// Credentials present and registration confirmed: the share-link screen opens
					// directly with no dialog.
					Intent intent = new Intent(Activity_RealTimeTracker.this, Activity_ShareLink.class);
					startActivity(intent);
				}
				else{
					// No stored login or password: the offered login form is opened without the
					// reg_not_confirm flag.
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_RealTimeTracker.this);
						builder.setTitle(Activity_RealTimeTracker.this.getString(R.string.mainscreen_share_nosettings_title));
						builder.setMessage(Activity_RealTimeTracker.this.getString(R.string.mainscreen_share_nosettings));
						builder.setPositiveButton(Activity_RealTimeTracker.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
						    	Intent intent = Commons.get_login_form_params(Activity_RealTimeTracker.this);
						    	boolean reg_hosting = false;
					        	String login_caption = getString(R.string.login_form_caption_lgt);
					        	String m_platform = settings.getString("m_platform", "");
					        	if(!m_platform.equals("") && !m_platform.equalsIgnoreCase("platform.example")){
					        		reg_hosting = true;
					        		login_caption = getString(R.string.login_form_caption);
					        	}
					        	intent.putExtra("reg_hosting", reg_hosting);
					        	intent.putExtra("login_caption", login_caption);
						    	startActivity(intent);
							}
						});
						builder.setNegativeButton(Activity_RealTimeTracker.this.getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
						    	arg0.dismiss();
							}
						});
						builder.show();

				}
			}});
	}
	
	
	/**
	 * Binds the confirm button and applies the visibility passed in, which is GONE from onCreate
	 * or the value captured before rotation.
	 */
	private void SetButtonSosYes(int visibility_sos_yes){
   	 	btn_start_sos_yes = (ImageButton) findViewById(R.id.btn_start_sos_yes);
    	btn_start_sos_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				/**
				 * Проверяю заданы ли ли хотя бы один телефон SOS.
				 */
				String 		sos_num1 = settings.getString("sos_number1", "");
				String 		sos_num2 = settings.getString("sos_number2", "");
				String 		sos_num3 = settings.getString("sos_number3", "");
				
				// With all three numbers empty, only a toast appears and the question row stays
				// visible, so the user can still pick no.
				if(sos_num1.equals("") && sos_num2.equals("") && sos_num3.equals("")){
					CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_error_not_sos_nums));					
				}
				else{
					// The question row is swapped for the cancel button and SOS text before
					// Service_Sos starts; btn_sos stays disabled from the SOS click.
					btn_start_sos_yes.setVisibility(View.GONE);
					btn_start_sos_no.setVisibility(View.GONE);
					tv_sos_activate_question.setVisibility(View.GONE);
					btn_cancel_sos.setVisibility(View.VISIBLE);
	    			tv_sos_mode.setVisibility(View.VISIBLE);
					Commons.StartService(Activity_RealTimeTracker.this, Service_Sos.class, 1);
				}
			}
		});
    	btn_start_sos_yes.setVisibility(visibility_sos_yes);
	}
	
	/**
	 * Declining restores the normal screen: SOS re-enabled, question row hidden, economy and share
	 * shown again.
	 */
	private void SetButtonSosNo(int visibility_sos_no){
   	 	btn_start_sos_no = (ImageButton) findViewById(R.id.btn_start_sos_no);
    	btn_start_sos_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				btn_sos.setEnabled(true);
				btn_start_sos_yes.setVisibility(View.GONE);
				btn_start_sos_no.setVisibility(View.GONE);
				tv_sos_activate_question.setVisibility(View.GONE);
				btn_eco_mode.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.VISIBLE);
			}
			});
    	btn_start_sos_no.setVisibility(visibility_sos_no);	
	}
	
	/**
	 * SOS only proceeds on devices with the telephony feature; it disables itself and shows the
	 * yes/no row until a choice is made, otherwise a toast explains the refusal.
	 */
	private void SetButtonSos(){
   	 	btn_sos = (ImageButton) findViewById(R.id.btn_sos);
    	btn_sos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean hasTelephony = getPackageManager().hasSystemFeature (PackageManager.FEATURE_TELEPHONY);
				if(hasTelephony == true){
					btn_sos.setEnabled(false);
					btn_start_sos_yes.setVisibility(View.VISIBLE);
					btn_start_sos_no.setVisibility(View.VISIBLE);
					tv_sos_activate_question.setVisibility(View.VISIBLE);
					btn_eco_mode.setVisibility(View.GONE);
					btn_share.setVisibility(View.GONE);
				}
				else{
					CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_sos_not_telephony));
				}
			}
		});
	}

	/**
	 * Cancel stops Service_Sos and restores the normal controls. While Service_OneTimeGps still
	 * runs it broadcasts get_states_intent instead of drawing an icon; otherwise the icon is set
	 * to grey.
	 */
	private void SetButtonCancelSos(){
   	 	btn_cancel_sos = (ImageButton) findViewById(R.id.btn_cancel_sos);
    	btn_cancel_sos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				stopService(new Intent(getApplicationContext(), Service_Sos.class));
				btn_cancel_sos.setVisibility(View.GONE);
				tv_sos_mode.setVisibility(View.GONE);
				btn_sos.setEnabled(true);
				btn_eco_mode.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.VISIBLE);
				
				if(Service_Manager.isServiceRunning(getApplicationContext(),"com.app.realtimetracker","com.app.realtimetracker.Service_OneTimeGps")){
	 	  			Intent get_states = new Intent("get_states_intent");
	 				sendBroadcast(get_states);
	 			}
	    		else{
	    			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
	    			gps_state.setTag("gps_state_grey");
	    		}
			}
		});
	}
	
	/**
	 * A tap toasts the icon state: searching while the animation runs, otherwise the text for the
	 * tag. A null tag makes equals throw, which is caught, so no toast appears; an unknown tag
	 * gives an empty message.
	 */
	private void SetGPSState(){
		gps_state = (ImageView) findViewById(R.id.view_gps_state);
		
		gps_state.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String current_state = (String) gps_state.getTag();
				
				try{
					String msg = "";
					boolean is_animation = false;
					if(wait_gps_drawable.isRunning())
					{
						msg = getString(R.string.mainscreen_gps_status_search_signal);
						is_animation = true;
					}
					
					if(is_animation == false){
						if(current_state.equals("gps_state_green"))
							msg = getString(R.string.mainscreen_gps_status_green);
						else if(current_state.equals("gps_state_red"))
							msg = getString(R.string.mainscreen_gps_status_red);
						else if(current_state.equals("gps_state_grey"))
							msg = getString(R.string.mainscreen_gps_status_grey);
						else if(current_state.equals("gps_state_yellow"))
							msg = getString(R.string.mainscreen_gps_status_yellow);
						else if(current_state.equals("gps_state_blue"))
							msg = getString(R.string.mainscreen_gps_status_blue);
					}
					CustomTools.ShowToast(Activity_RealTimeTracker.this, msg);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}});
	}
	
	/**
	 * The switch_mode preference guards against double taps: the first tap sets it, schedules
	 * Alarm_Switch_Checker and asks Commons to switch mode; further taps are only logged while the
	 * flag stays true.
	 */
	private void SetButtonECO(boolean is_enabled){
		btn_eco_mode = (ImageButton)findViewById(R.id.btn_eco_mode);
		
		btn_eco_mode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Logger.i(Tag,"Switch mode",true);
				
				boolean is_switch_mode = settings.getBoolean("switch_mode", false);		//флаг проверки смены режима
				
				if(is_switch_mode == false){
					settings_editor.putBoolean("switch_mode",true);
					settings_editor.commit();

					Commons.StartAlarm(Activity_RealTimeTracker.this,Alarm_Switch_Checker.class,Tag,Calendar.SECOND,2);
					Commons.SwitchEcoMode(Activity_RealTimeTracker.this,Tag);
				}
				else{
					Logger.i(Tag,"swith mode is already in progress",true);
				}
			}});
		
		// The enabled state comes from the caller: false in onCreate, the state captured before
		// rotation in onConfigurationChanged.
		btn_eco_mode.setEnabled(is_enabled);
	}
	
	/**
	 * Shows the search animation; a running one is stopped and started again so it restarts from
	 * its first frame. The tag is not changed, which is why the click handler checks isRunning
	 * before the tag.
	 */
	private void WaitGPSAnimation(){
		gps_state.setImageDrawable(wait_gps_drawable);
		try{
			if(!wait_gps_drawable.isRunning())
				wait_gps_drawable.start();
			else{
	 			wait_gps_drawable.stop();
	 			wait_gps_drawable.start();
	 		}
		}
		catch(NullPointerException e){
			// A null drawable falls back to the yellow icon with its matching tag.
			Logger.i(Tag,"NullPointerException WaitGPSAnimation",true);
			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_yellow));
			gps_state.setTag("gps_state_yellow");
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may change views
	 * directly.
	 */
	BroadcastReceiver bcreceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Logger.i(Tag,"bcreceiver",false);
			
			// Any GPS state update shows the service has answered, so the pending restart timer is
			// cancelled before the icon changes.
			if(intent.getAction().equals("update_gps_state_intent")){
				try{
					if(check_timer != null){
						check_timer.cancel();
						check_timer = null;
					}
				}
				catch(NullPointerException e){
					Logger.e(Tag,"",e,false);
				}
				// Codes map to icons: 0 green, 1 search animation, 2 red, 3 grey, 4 yellow, 5
				// blue; any other value, including -1 for a missing extra, leaves the icon
				// unchanged.
				int new_icon = intent.getIntExtra("gps_state", -1);
				switch(new_icon){
					// Each static-icon case stops the search animation before setting the image
					// and its tag.
					case 4:{
						try{
							if(wait_gps_drawable.isRunning()){
								wait_gps_drawable.stop();
							}
						} catch(NullPointerException e){}
						gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_yellow));
						gps_state.setTag("gps_state_yellow");
						break;
					}
					case 0:{
						try{
							if(wait_gps_drawable.isRunning()){
								wait_gps_drawable.stop();
							}
						} catch(NullPointerException e){}
						gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_green));
						gps_state.setTag("gps_state_green");
						break;
					}
					case 2:{
						try{
							if(wait_gps_drawable.isRunning()){
								wait_gps_drawable.stop();
							}
						} catch(NullPointerException e){}
						gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_red));
						gps_state.setTag("gps_state_red");
						break;
					}
					case 5:{
						try{
							if(wait_gps_drawable.isRunning()){
								wait_gps_drawable.stop();
							}
						} catch(NullPointerException e){}
				 		gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_blue));
				 		gps_state.setTag("gps_state_blue");
				 		break;
					}
					// While the animation runs, the previous tag is kept.
					case 1:{
						WaitGPSAnimation();
				 		break;
					}
					case 3:{
						try{
							if(wait_gps_drawable.isRunning()){
								wait_gps_drawable.stop();
							}
						} catch(NullPointerException e){}
				 		gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
				 		gps_state.setTag("gps_state_grey");
				 		break;
					}
				}
			}
			else if(intent.getAction().equals("sos_finished_intent")){
				// SOS ended: the normal controls come back, then the icon turns red when no
				// tracker type is stored, grey for a one-time tracker whose Service_OneTimeGps is
				// not running, and otherwise stays as it is.
				btn_cancel_sos.setVisibility(View.GONE);
				tv_sos_mode.setVisibility(View.GONE);
				btn_sos.setEnabled(true);
				btn_eco_mode.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.VISIBLE);
				int start_type = settings.getInt("Service_start_type", -1);
				if(start_type != Constants.TYPE_ONETIME_TRACKER && start_type != Constants.TYPE_ALLTIME_TRACKER && start_type != Constants.TYPE_ONETIME_REQUEST && start_type != Constants.TYPE_REQUEST_AND_TRACKER){
	 	  			try{
			 			if(wait_gps_drawable.isRunning()){
			 				wait_gps_drawable.stop();
			 			}
	 	  			}
	 	  			catch (NullPointerException e){ }
	 	  			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_red));
	 	  			gps_state.setTag("gps_state_red");
		 		}
				else if(start_type == Constants.TYPE_ONETIME_TRACKER && !Service_Manager.isServiceRunning(getApplicationContext(),"com.app.realtimetracker","com.app.realtimetracker.Service_OneTimeGps")){
	 	  			try{
			 			if(wait_gps_drawable.isRunning()){
			 				wait_gps_drawable.stop();
			 			}
	 	  			}
	 	  			catch (NullPointerException e){ }
	 	  			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
	 	  			gps_state.setTag("gps_state_grey");
				}
			}
			else if(intent.getAction().equals("update_activity_intent")){
				// Handled commands: start, stop, econom, sos, block_start, block_stop,
				// gps_permission and imei_empty; other strings change nothing. equals is called on
				// the extra directly, so it must be present.
				String sms_command = intent.getStringExtra("sms_command");
				// start: tracker running, so Stop and economy are enabled, with the economy icon
				// chosen by the stored econom_mode.
				if(sms_command.equals("start")){
					btn_start.setEnabled(false);
					btn_stop.setEnabled(true);
					btn_eco_mode.setEnabled(true);
					
					boolean is_econom_mode = settings.getBoolean("econom_mode", false);
					if(is_econom_mode){
						btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
			 		}
					else{
						btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco));
					}
				}
				else if(sms_command.equals("stop")){
					// stop: back to the idle button set, the same as the TYPE_EMPTY case of
					// onCreate.
					btn_start.setEnabled(true);
					btn_stop.setEnabled(false);
					btn_eco_mode.setEnabled(false);
					btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_disabled));
					boolean is_sos = Service_Manager.isServiceRunning(Activity_RealTimeTracker.this,"com.app.realtimetracker","com.app.realtimetracker.Service_Sos");
					/**
					 * Статус GPS перерисовывается только если сервис SOS не запущен.
					 */
					if(is_sos == false){
		 	  			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_red));
		 	  			gps_state.setTag("gps_state_red");
		 	  			try{
				 			if(wait_gps_drawable.isRunning()){
				 				wait_gps_drawable.stop();
				 			}
		 	  			}
		 	  			catch(NullPointerException e){}
		 			}
				}
				else if(sms_command.equals("econom")){
					// Only the all-time, one-time and request-and-tracker types redraw the icon
					// and show a toast; for other types the command changes nothing.
					boolean is_econom_mode = settings.getBoolean("econom_mode", false);
					int start_type = settings.getInt("Service_start_type", -1);
					if(start_type == Constants.TYPE_ALLTIME_TRACKER || start_type == Constants.TYPE_ONETIME_TRACKER || start_type == Constants.TYPE_REQUEST_AND_TRACKER){
				 		if(!is_econom_mode){
				 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco));
				 			CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_eco_off));
				 		}
				 		else{
				 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
				 			CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_eco_on));
				 		}
				 	}
				}else if(sms_command.equals("sos")){
					// Matches the SOS-running layout of onCreate, but without starting the search
					// animation.
					btn_sos.setEnabled(false);
					btn_eco_mode.setVisibility(View.GONE);
					btn_share.setVisibility(View.GONE);
					btn_cancel_sos.setVisibility(View.VISIBLE);
					tv_sos_mode.setVisibility(View.VISIBLE);
				}
				else if(sms_command.equals("block_start")){
					// Only disables; a later start or stop command or a state check on resume sets
					// the button again.
					btn_start.setEnabled(false);
				}
				else if(sms_command.equals("block_stop")){
					btn_stop.setEnabled(false);
				}
				else if(sms_command.equals("gps_permission")){
					CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_gps_permission_error));
				}
				else if(sms_command.equals("imei_empty")){
					CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.mainscreen_imei_empty_error));
				}
			}
		}};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.i(Tag,"onActivityResult",false);
		
		switch (resultCode) {
        case Constants.SETTINGS_BACK_KEY:{
        	Logger.i(Tag,"back from settings",true);
        	
        	// Unparsable text leaves the default in econom_new_time, and it is written back only
        	// if the default is below the minimum; a parsed value below TIME_MIN_ECONOM_VALUE is
        	// replaced by the default text.
        	int econom_new_time = Constants.TIME_DEFAULT_ECONOM_VALUE;
        	try{
        		econom_new_time = Integer.valueOf(settings.getString("send_interval_econom", String.valueOf(Constants.TIME_DEFAULT_ECONOM_VALUE)));
        	}catch (NumberFormatException e){
        		//если поймали ексепшен - значит формат текста в настройках неверный.
        	}
        	
        	if(econom_new_time < Constants.TIME_MIN_ECONOM_VALUE){
				settings_editor.putString("send_interval_econom",String.valueOf(Constants.TIME_DEFAULT_ECONOM_VALUE));
				settings_editor.commit();
			}
        	
        	// The custom interval must lie in the standard range, both ends included; outside it
        	// the stored text becomes 1. Unparsable text keeps the initial 10, rewritten only if
        	// 10 is out of range.
        	int custom_new_time = 10;
        	try{
        		custom_new_time = Integer.valueOf( settings.getString("send_interval_custom", String.valueOf(1)));
        	}catch (NumberFormatException e){
        		//если поймали ексепшен - значит формат текста в настройках неверный.
        	}
			
			if(custom_new_time < Constants.TIME_MIN_STANDART_VALUE || custom_new_time > Constants.TIME_MAX_STANDART_VALUE){
				settings_editor.putString("send_interval_custom",String.valueOf(1));
				settings_editor.commit();
			}
			
        	// Flags set by the settings screen; combined with the current start type they pick the
        	// restarts below. Several can apply in one return, so the tracker may be stopped and
        	// started more than once.
        	boolean is_custom_time_changed = data.getBooleanExtra("customtimechanged", false);
        	boolean is_econom_time_changed = data.getBooleanExtra("economtimechanged", false);
        	boolean is_custom_send_time_changed = data.getBooleanExtra("customsendtimechanged", false);
        	boolean is_custom_send_state_changed = data.getBooleanExtra("customsendstatechanged", false);
        	boolean is_custom_sbor_type_changed = data.getBooleanExtra("custom_sbor_type_changed", false);
        	boolean is_econom_sbor_type_changed = data.getBooleanExtra("econom_sbor_type_changed", false);
        	int current_service_start_type = settings.getInt("Service_start_type", -1);
        	
			// && binds tighter than ||: restart when the custom interval changed under the
			// all-time tracker, or the economy interval changed under the one-time tracker.
			if(is_custom_time_changed == true && current_service_start_type == Constants.TYPE_ALLTIME_TRACKER || is_econom_time_changed == true && current_service_start_type == Constants.TYPE_ONETIME_TRACKER){
				Logger.i(Tag,"time change",true);
				try{
	 				wait_gps_drawable.stop();
	 			}
	 			catch (NullPointerException e){	}
				
				Commons.StopTracker(Activity_RealTimeTracker.this,false,Tag);
				Commons.StartTracker(this,Tag,1);
				
				// update_queue_size_intent is broadcast only after the restart above.
				Intent update = new Intent();
        		update.setAction("update_queue_size_intent");
        		sendBroadcast(update);
			}
			
			// The stored delayed-send time is passed through GetMinSendTime; a positive result
			// replaces the stored text, while zero or less keeps it.
			if(is_custom_send_time_changed == true){
				Logger.i(Tag,"delayed send time change",true);
				String 		value 		= settings.getString("custom_send_time_all", "10");
				
				int min_time = Commons.GetMinSendTime(value,Constants.TYPE_ALLTIME_TRACKER,settings);
				if(min_time > 0){
					settings_editor.putString("custom_send_time_all", String.valueOf(min_time));
					settings_editor.commit();
				}
				
				// The send alarm is rebuilt only when neither the custom interval nor the send
				// state changed and the all-time tracker is the current type.
				if(is_custom_time_changed == false && is_custom_send_state_changed == false && current_service_start_type == Constants.TYPE_ALLTIME_TRACKER){
					Commons.StopSendAlarm(Activity_RealTimeTracker.this);
					Commons.SetSendAlarm(this,Tag,current_service_start_type);
				}
			}
			
			// Turning delayed send on or off under the all-time tracker restarts it.
			if(is_custom_send_state_changed == true && current_service_start_type == Constants.TYPE_ALLTIME_TRACKER){
				Logger.i(Tag,"Delayes send was activated",true);
				Commons.StopTracker(Activity_RealTimeTracker.this,false,Tag);
				Commons.StartTracker(this,Tag,1);
			}
			
			// A changed sbor type restarts only the all-time tracker.
			if(is_custom_sbor_type_changed == true && current_service_start_type == Constants.TYPE_ALLTIME_TRACKER){
				Logger.i(Tag,"Fulltime sbor type changed",true);
				Commons.StopTracker(Activity_RealTimeTracker.this,false,Tag);
				Commons.StartTracker(this,Tag,1);
			}
			
			// The economy sbor type restarts only the one-time tracker.
			if(is_econom_sbor_type_changed == true && current_service_start_type == Constants.TYPE_ONETIME_TRACKER){
				Logger.i(Tag,"Onetime sbor type changed",true);
				Commons.StopTracker(Activity_RealTimeTracker.this,false,Tag);
				Commons.StartTracker(this,Tag,1);
			}
        	break;
        }
        case Constants.LOGIN_BACK_CODE:{
        	// exit=true shows the authorisation toast and finishes this screen; any other login
        	// result keeps it open.
        	boolean is_exit = data.getBooleanExtra("exit",false);
        	if(is_exit == true){
        		CustomTools.ShowToast(this,getText(R.string.login_form_autorization_required).toString());
        		finish();
        	}

        	break;
        }
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Logger.i(Tag,"onSaveInstanceState",false);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		Logger.i(Tag,"onRestoreInstanceState",false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// On every resume after the first, the receiver is registered again, the animation
		// reloaded and the start-type check repeated; unlike onCreate, the idle case also redraws
		// the icon, and other types restart the animation while SOS runs.
		if(!is_oncreate){
			try{
				Logger.v(Tag,"register receiver",false);
				registerReceiver(bcreceiver, intent_filter);
			}
			catch (RuntimeException e){
				Logger.v(Tag,"register receiver exception",false);
			}
			
			// A new drawable replaces the one stopped in onPause; the icon keeps showing whatever
			// it had until WaitGPSAnimation or a state change sets a new image.
			wait_gps_drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.wait_gps);
			int current_service_start_type = settings.getInt("Service_start_type", -1);
			if(current_service_start_type == Constants.TYPE_ONETIME_TRACKER){
				int state = ForceStopAnalyzer.get_eco_state(this);
				if(state == Constants.SLEEP_MODE){
		 			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
		 			gps_state.setTag("gps_state_grey");
		 			btn_start.setEnabled(false);
		 			btn_stop.setEnabled(true);
		 			btn_eco_mode.setEnabled(true);
		 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
		 		}
		 		else if(state == Constants.NEED_RESTART){
		 			Commons.StopTracker(this,true,Tag);
	 	  			Commons.StartTracker(this,Tag,2);
		 		}
				else if(state == Constants.RUNNING_SUCCESSFULLY){
					Intent get_states = new Intent("get_states_intent");
		 			sendBroadcast(get_states);
		 			btn_start.setEnabled(false);
		 			btn_stop.setEnabled(true);
		 			btn_eco_mode.setEnabled(true);
		 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
		 		}
				else if(state == Constants.FORCE_STOPPED){
					com.lorvito.sheduler.Commons.RestartAllAlarms(this);
		 			Commons.StopTracker(this,true,Tag);
		 			Commons.StartTracker(this,Tag,2);
		 		}
			}
			else if(current_service_start_type == Constants.TYPE_ALLTIME_TRACKER){
				int state = ForceStopAnalyzer.get_alltime_state(this);
				if(state == Constants.NOT_RUNNING){
					com.lorvito.sheduler.Commons.RestartAllAlarms(this);
		 			Commons.StopTracker(this,true,Tag);
		 			Commons.StartTracker(this,Tag,2);
		 		}
				else if(state == Constants.RUNNING_SUCCESSFULLY){
					Intent get_states = new Intent("get_states_intent");
		 			sendBroadcast(get_states);
		 			// Same restart check as in onCreate; onPause cancels it if the screen goes
		 			// away first.
		 			check_timer = new Timer();
			 	  	check_timer.schedule(new TimerTask() {			
	        	    	public void run() {
	        	    		Logger.i(Tag,"wait service answer",true);
	        	    		runOnUiThread(mCheckResults);
	        	    	}
	        	    	}, 1000,10000);

		 			btn_start.setEnabled(false);
		 			btn_stop.setEnabled(true);
		 			btn_eco_mode.setEnabled(true);
		 			btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco));
		 		}
			}
			else if(current_service_start_type == Constants.TYPE_EMPTY){
				// Idle: buttons as in onCreate, and the icon is redrawn red and the animation
				// stopped only when Service_Sos is not running.
				ForceStopAnalyzer.check_empty_state(this);
				btn_start.setEnabled(true);
				btn_stop.setEnabled(false);
				btn_eco_mode.setEnabled(false);
				btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_disabled));
				if(!Service_Manager.isServiceRunning(this,"com.app.realtimetracker","com.app.realtimetracker.Service_Sos")){
	 	  			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_red));
	 	  			gps_state.setTag("gps_state_red");
	 	  			try{
	 	  				if(wait_gps_drawable.isRunning())
	 	  					wait_gps_drawable.stop();
	 	  			}catch (NullPointerException e){}
	 	  		}
			}
			else{
				// For any other type only the SOS case is handled, restarting the search animation
				// after the view is laid out.
				if(Service_Manager.isServiceRunning(this,"com.app.realtimetracker","com.app.realtimetracker.Service_Sos")){
					gps_state.post(new Runnable() {				
	    				public void run() {
	    					WaitGPSAnimation();				
	    				}
	    			});
				}
			}
		}
		else
			is_oncreate = false;
	}
	
	/**
	 * Stops the animation, unregisters the receiver and cancels the restart timer, so no
	 * broadcasts reach this screen and no timer stays armed while it is paused.
	 */
	public void onPause(){
		super.onPause();
		try{
			if(wait_gps_drawable.isRunning())
				wait_gps_drawable.stop();
			
		}catch (NullPointerException e){}
		try{
			Logger.v(Tag,"unregister receiver",false);
			unregisterReceiver(bcreceiver);
		}
		catch (RuntimeException e){
			Logger.v(Tag,"register receiver exception",false);
		}
		
		if(check_timer != null){
			check_timer.cancel();
			check_timer = null;
		}
	}
	
	/**
	 * Handles rotation in place: captures visibility, enabled states, the icon tag and whether the
	 * animation runs, inflates the other layout, binds every view again through the same setup
	 * methods, then restores the captured values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		int visibility_sos_yes 			= btn_start_sos_yes.getVisibility();
	    int visibility_sos_no 			= btn_start_sos_no.getVisibility();
	    int visibility_sos_question 	= tv_sos_activate_question.getVisibility();
	    int visibility_sos_mode 		= tv_sos_mode.getVisibility();
	    int visibility_cancel_sos 		= btn_cancel_sos.getVisibility();
	    int visibility_btn_eco_mode 	= btn_eco_mode.getVisibility();
	    int visibility_btn_share		= btn_share.getVisibility();
	    
	    boolean 						start_is_enabled 	= btn_start.isEnabled();
	    boolean 						stop_is_enabled 	= btn_stop.isEnabled();
	    boolean 						eco_is_enabled 		= btn_eco_mode.isEnabled();
	    boolean 						sos_is_enabled 		= btn_sos.isEnabled();
	    
	    String 							icon_state 			= (String) gps_state.getTag();
	    // Must be read before wait_gps_drawable is reloaded below.
	    boolean 						is_animation 		= wait_gps_drawable.isRunning();
		
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.main_land);
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			setContentView(R.layout.main_port);
		
		Resources res = getResources();
		wait_gps_drawable = (AnimationDrawable) res.getDrawable(R.drawable.wait_gps);
		share_drawable = (AnimationDrawable) res.getDrawable(R.drawable.shareanim);
		
		SetButtonStart();
 		SetButtonStop();
		SetButtonShare();
	    SetButtonSettings();
	    SetButtonSosYes(visibility_sos_yes);
   	 	SetButtonSosNo(visibility_sos_no);
   	 	SetButtonSos();
   	 	SetButtonCancelSos();
   	 	SetGPSState();
   	 	// Economy gets its enabled state through its setup method; Start, Stop and SOS are
   	 	// restored just after, since their setup methods take no state.
   	 	SetButtonECO(eco_is_enabled);
	    
	    btn_start.setEnabled(start_is_enabled);
   	 	btn_stop.setEnabled(stop_is_enabled);
   	 	btn_sos.setEnabled(sos_is_enabled);
   	 	
   	 	// The tag is restored first, so the click handler reports the old state; the image is then
   	 	// chosen from it, or the animation restarted.
   	 	gps_state.setTag(icon_state);
   	 	
   	 	
   	 	if(is_animation){
   	 		WaitGPSAnimation();
   	 	}
   	 	else if(icon_state != null){
   	 		// A null tag or an unknown string leaves the layout's default image in place.
   	 		if(icon_state.equals("gps_state_red"))
	 			gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_red));
	    			else if(icon_state.equals("gps_state_green"))
	    				gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_green));
	    			else if(icon_state.equals("gps_state_yellow"))
	    				gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_yellow));
	    			else if(icon_state.equals("gps_state_grey"))
	    				gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_grey));
	    			else if(icon_state.equals("gps_state_blue"))
	    				gps_state.setImageDrawable(getResources().getDrawable(R.drawable.gps_blue));
   	 	}
   	 	
   	 	// The text views are bound here rather than in a setup method, so their captured
   	 	// visibility is applied right after each lookup.
   	 	tv_sos_activate_question = (TextView)findViewById(R.id.textview_sos_activate);
	    tv_sos_activate_question.setVisibility(visibility_sos_question);
   	 	
   	 	tv_sos_mode = (TextView)findViewById(R.id.textview_sos_activated);
   	 	tv_sos_mode.setVisibility(visibility_sos_mode);
   	 	
   	 	btn_cancel_sos.setVisibility(visibility_cancel_sos);
   	 	btn_eco_mode.setVisibility(visibility_btn_eco_mode);
   	 	btn_share.setVisibility(visibility_btn_share);
   	 	
   	 	// When enabled, the economy icon follows the stored econom_mode; when disabled, it shows
   	 	// the disabled image.
   	 	if(eco_is_enabled){
			boolean is_econom_mode = settings.getBoolean("econom_mode", false);
			if(is_econom_mode){
				btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_active));
			}
			else{
				btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco));
			}
   	 	}
   	 	else
   	 		btn_eco_mode.setImageDrawable(getResources().getDrawable(R.drawable.btn_eco_disabled));
	}
}
