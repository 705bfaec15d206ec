/*
 * Runs in the background and turns accelerometer events into tracker mode changes. onStartCommand
 * reads threshold and interval from the preferences, starts AccelerometerManager outside test mode
 * with this service as listener, and registers serviceReceiver. A quiet period reported through
 * onAccelerationChanged can switch the tracker to econom mode or stop it. A shake reported through
 * onShake can leave econom mode or request a one-time fix. Which of these happens depends on
 * pref_acc_mode, pref_acc_sleep and pref_acc_shake. When pref_acc_screen is set, a shake counts
 * only if the screen is still off when an alarm fires 10 seconds later.
 */
package com.app.rtt.sensors;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Intent_Sender;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class AccelerometerService extends Service implements AccelerometerListener {

	

	private static final String Tag = "RTT_AccelerometerService"; 
	
	
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Logger.i(Tag, "onStartCommand", false);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Both come from the default preferences. The callbacks below share them and read the mode
		// settings again on every event.
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		if (AccelerometerManager.isSupported(this)) {
        	Logger.i(Tag, "Accelerometer Supported",false);
        	// These defaults apply only when a preference fails to parse. Missing preferences use
        	// the string defaults below.
        	float threshold=1;
        	int interval=2000;
        	try{
        		threshold=Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
        	}
        	catch (NumberFormatException e){
        		Logger.e(Tag, "", e,false);
        		threshold=1.0f;
        	}
        	try{
        		// The preference is in seconds, so "5" gives 5000 ms. The manager uses it as the
        		// least gap between reported shakes and as the quiet time before a sleep report.
        		interval=Integer.valueOf(settings.getString("pref_acc_time_sense", "2"))*1000;
        	}
        	catch (NumberFormatException e){
        		Logger.e(Tag, "", e,false);
        		interval=2000;
        	}
        	
        	AccelerometerManager.configure_threshold(threshold);
        	AccelerometerManager.configure_interval(interval);
        	// With test mode off, both callbacks act; the demo activity is what turns it on.
        	AccelerometerManager.configure_test_mode(false);
        	// startListening takes its context from the isSupported call above.
        	AccelerometerManager.startListening(this);
        	
        	IntentFilter filter = new IntentFilter();
    		filter.addAction("acc_screen_intent");
    		filter.addAction(Intent.ACTION_SCREEN_OFF);
    		filter.addAction("acc_screen_off_intent");
    		
    		// Each onStartCommand registers the receiver again, so the registration of an earlier
    		// start is dropped first. onDestroy unregisters it once and ignores the failure when it
    		// was never registered.
    		try{
    			unregisterReceiver(serviceReceiver);
    		}
    		catch(RuntimeException e){
    		}
    		registerReceiver(serviceReceiver, filter);
        	
		}
		// If there is no accelerometer, nothing is registered, but the sticky start is still
		// returned.
		return START_STICKY;
	}
        
    @Override
    public void onDestroy() {
    	Logger.i(Tag, "onDestroy", false);
        
    	if(AccelerometerManager.isListening()) 
        	AccelerometerManager.stopListening();
        
    	try{
	    	unregisterReceiver(serviceReceiver);    		
    	}
    	catch(RuntimeException e){
    	}
    	
    }

    public void onAccelerationChanged(float x, float y, float z) {
    	Logger.i(Tag, "onAccelerationChanged", false);
		// A sleep report clears first_run, so a later shake again has to wait out the interval.
		Logger.i(Tag, "Accelerometer sleep",true);
		
		//если это не тест
		if(!AccelerometerManager.is_test_mode()){
			//НЕ ПЕРВЫЙ ЛИ ЭТО ЗАПУСК?
			AccelerometerManager.configure_first_run(false);
			//Настроечная таблица
			int value_mode=0;
			try{
				// Mode 0, or text that does not parse, turns off every sleep action.
				value_mode=Integer.valueOf(settings.getString("pref_acc_mode", "0"));}
	    	catch (NumberFormatException e){
	    		Logger.e(Tag, "", e,false);
	    		value_mode=0;
	    	}
			//Логические флаги для запуска мержим на основе обработки настроечной таблицы
			if(value_mode>0){
				int value_sleep=0;
				try{
					value_sleep=Integer.valueOf(settings.getString("pref_acc_sleep", "0"));
				}
		    	catch (NumberFormatException e){
		    		Logger.e(Tag, "", e,false);
		    		value_sleep=0;
		    	}
				
				// This is the current tracker type, compared with the Constants types to decide
				// whether to restart.
				int type = settings.getInt("Service_start_type", 0);
				//выбрана ли эта настройка сна
				if(value_sleep==0)
					//запретить что-то делать
					return;
				else if(value_sleep==1 ){
					// Mode 1 switches to econom mode even when no tracker runs, stopping a running
					// one first. A one-time tracker is left alone.
					if (value_mode == 1){
						//не был ли запущен экономный режим
						if(type!=Constants.TYPE_ONETIME_TRACKER){
							Logger.i(Tag, "start econom",true);
							//перевести в экономный режим
							settings_editor.putBoolean("econom_mode", true);
							// commit stores the flag synchronously before the tracker is stopped
							// and started again.
							settings_editor.commit();
							if(type!=Constants.TYPE_EMPTY){
								Commons.StopTracker(this, false, Tag);
							}
							Commons.StartTracker(this, Tag,1);
						}
					}
					else if (value_mode == 2){
						// Mode 2 changes only a tracker that is already running.
						if(type==Constants.TYPE_EMPTY){
							
						}
						else{
							if(type!=Constants.TYPE_ONETIME_TRACKER){
								Logger.i(Tag, "start econom",true);
								settings_editor.putBoolean("econom_mode", true);
								settings_editor.commit();
								Commons.StopTracker(this, false, Tag);
								Commons.StartTracker(this, Tag,1);
							}
						}
					}
				}
				else if(value_sleep==2){
					Logger.i(Tag, "stop tracker",true);
					// Sleep setting 2 stops the tracker instead of switching it to econom mode.
					Commons.StopTracker(this, true, Tag);
				}
			}	
		}
	}

	public void onShake(float force) {
		Logger.i(Tag, "onShake", false);
		Logger.i(Tag, "Accelerometer shake",true);
		if(!AccelerometerManager.is_test_mode()){
			// With this preference set, shakes while the screen is on are ignored.
			boolean is_screen = settings.getBoolean("pref_acc_screen", false);
			if(!is_screen)
				shake_event();
			else{
				if(CustomTools.isScreenOn(this)){
					Logger.i(Tag, "Screen on. Ignore shake event",true);
				}
				else{
					Logger.i(Tag, "Screen off. Wait for screen on",true);
					// Start screen on intent timer
					Intent intent = new Intent(this,Alarm_Intent_Sender.class);
					intent.putExtra("intent_command", "acc_screen_intent");	
					// Ten seconds later the alarm sends acc_screen_intent, and serviceReceiver
					// handles it by checking the screen again.
					CustomTools.start_alarm(this, intent,Tag,Calendar.SECOND,10);
				}
			}
		}
	}

	/**
	 * Applies the shake setting. Setting 1 leaves econom mode and restarts the tracker unless it
	 * already runs all the time, and mode 2 skips this when no tracker runs. Setting 2 asks for a
	 * one-time request.
	 */
	private void shake_event(){
		int value_mode=0;
		try{
			value_mode=Integer.valueOf(settings.getString("pref_acc_mode", "0"));}
    	catch (NumberFormatException e){
    		Logger.e(Tag, "", e,false);
    		value_mode=0;
    	}
		if(value_mode>0){
			int value_shake=0;
			try{
				value_shake=Integer.valueOf(settings.getString("pref_acc_shake", "0"));}
	    	catch (NumberFormatException e){
	    		Logger.e(Tag, "", e,false);
	    		value_shake=0;
	    	}
			
			int type = settings.getInt("Service_start_type", 0);
			if(value_shake==0)
				Logger.i(Tag, "shake off",true);
			else if(value_shake==1){
				if (value_mode == 1){
					if(type!=Constants.TYPE_ALLTIME_TRACKER){
						settings_editor.putBoolean("econom_mode", false);
						settings_editor.commit();
						if(type!=Constants.TYPE_EMPTY){
							Commons.StopTracker(this, false, Tag);
						}
						Commons.StartTracker(this, Tag,1);
					}
				}
				else if (value_mode == 2){
					if(type==Constants.TYPE_EMPTY){
						
						Logger.i(Tag, "Tracker off. Do nothing.",true);
					}
					else{
						if(type!=Constants.TYPE_ALLTIME_TRACKER){
							Logger.i(Tag, "Switch to all time mode",true);
							settings_editor.putBoolean("econom_mode", false);
							settings_editor.commit();
							Commons.StopTracker(this, false, Tag);
							Commons.StartTracker(this, Tag,1);
						}
					}
				}	
			}
			else if(value_shake==2){
				Logger.i(Tag, "One Time Request",true);
				Commons.SetOnetimeRequest(this);
			}
		}
	}
	
	/**
	 * Handles three actions: the delayed screen check after a shake, screen off, and the delayed
	 * follow-up after screen off that arms first_run.
	 */
	BroadcastReceiver serviceReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("acc_screen_intent")) {
				if(CustomTools.isScreenOn(AccelerometerService.this)){
					Logger.i(Tag, "Screen on. Ignore shake event",true);
				}
				else{
					Logger.i(Tag, "Screen off. Shake event",true);
					shake_event();
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				boolean is_screen = settings.getBoolean("pref_acc_screen", false);
				// When shakes need the screen off, a second alarm sends acc_screen_off_intent 10
				// seconds after the screen turns off.
				if(is_screen){
					Intent action_intent=new Intent(AccelerometerService.this, Alarm_Intent_Sender.class);
					action_intent.putExtra("intent_command","acc_screen_off_intent");
					CustomTools.start_alarm(AccelerometerService.this, action_intent, Tag,Calendar.SECOND,10);
				}
				
			}
			else if (intent.getAction().equals("acc_screen_off_intent")) {
				boolean is_screen = settings.getBoolean("pref_acc_screen", false);
				if(is_screen){
					// The next shake is then reported without waiting for the interval since the
					// last one.
					AccelerometerManager.configure_first_run(true);
				}	
			}
			
		}
	};
	
}
