/*
 * Serves as the events settings screen whose three entries each open another screen: the
 * scheduler, the power settings, and the accelerometer settings. The scheduler gets a JSON list of
 * actions and the database and package names as extras. The accelerometer screen is started for a
 * result. When it returns ACC_SETTINGS_BACK_CODE, a stored accelerometer interval below 30 is
 * rewritten as "30". onPreferenceChange accepts every change unchanged.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Settings_Events extends PreferenceActivity
implements Preference.OnPreferenceChangeListener {
	
	private static final String Tag = "RTT_Activity_Settings_Events";

	@Override
	public void onCreate(Bundle aSavedState) {
	  super.onCreate(aSavedState);
	  addPreferencesFromResource(R.xml.events);
	  
	  
	  Preference scheduler=findPreference("pref_lgt_schedule");
	  
	  scheduler.setOnPreferenceClickListener
	  (
		new Preference.OnPreferenceClickListener()
		{
          public boolean onPreferenceClick(Preference preference)
          {
        	// Builds five actions, each with a name from a string resource and a code from 3000 to
        	// 3004. They are added to the array only after all five are built, so a JSONException
        	// leaves the array empty.
        	JSONArray actions = new JSONArray();
        	try 
	        {
	        	JSONObject action1 =  new JSONObject();
	        	action1.put("action_name",  getString(R.string.schedule_action_start_full));
	        	action1.put("action_code",  3000);
	        	
	        	JSONObject action2 =  new JSONObject();
	        	action2.put("action_name",  getString(R.string.schedule_action_start_eco));
	        	action2.put("action_code",  3001);
	        	
	        	JSONObject action3 =  new JSONObject();
	        	action3.put("action_name",  getString(R.string.schedule_action_stop));
	        	action3.put("action_code",  3002);
	        	
	        	JSONObject action4 =  new JSONObject();
	        	action4.put("action_name",  getString(R.string.schedule_action_send));
	        	action4.put("action_code",  3003);
	        	
	        	JSONObject action5 =  new JSONObject();
	        	action5.put("action_name",  getString(R.string.schedule_action_one_coord));
	        	action5.put("action_code",  3004);
	        	
				actions.put(action1);
				actions.put(action2);
				actions.put(action3);
				actions.put(action4);
				actions.put(action5);
	        
			} catch (JSONException e) 
			{}

          	// The scheduler screen receives the database file name, the action list as a JSON
          	// string, and the package name.
          	Intent lgt_shedulers = new Intent(Activity_Settings_Events.this, Activity_Shedulers.class);
            lgt_shedulers.putExtra("dbname", "rtt_queue.db");
            lgt_shedulers.putExtra("actions", actions.toString());
            lgt_shedulers.putExtra("package", "com.app.realtimetracker");

            startActivity(lgt_shedulers);
            return true;
          }
        }
      );
	  
	  // Neither this lookup nor the other two is null-checked, so each key must exist in
	  // R.xml.events.
	  Preference power_mode=findPreference("pref_power_mode");
	  
	  power_mode.setOnPreferenceClickListener
	  (
		new Preference.OnPreferenceClickListener()
		{
          public boolean onPreferenceClick(Preference preference)
          {
             Intent power = new Intent(Activity_Settings_Events.this, Activity_Settings_Power.class);
             startActivity(power);
             return true;
          }
        }
      );

		Preference pref_accelerometer = findPreference("pref_accelerometer");
	  
	  pref_accelerometer.setOnPreferenceClickListener
	  (
		new Preference.OnPreferenceClickListener()	{
          public boolean onPreferenceClick(Preference preference) {
        	  
        	  Intent acc = new Intent(Activity_Settings_Events.this, Activity_Settings_Accelerometer.class);
        	  // The request code matches the result code the accelerometer screen sets on back,
        	  // although onActivityResult here tests only resultCode.
        	  startActivityForResult(acc, Constants.ACC_SETTINGS_BACK_CODE);

             return true;
          }
        }
      );
	  
	  
	  
	}	
	

	/**
	 * Accepts every change, so the framework stores each value as entered.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		        
		// A stored "12" becomes "30", and "45" is left alone. Unparsable text such as "abc" leaves
		// the value at 30, so nothing is written for it.
		if (resultCode == Constants.ACC_SETTINGS_BACK_CODE) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());			
			SharedPreferences.Editor editor = preferences.edit();					

			String acc_time = preferences.getString("pref_acc_time_sense", "30");							

			int acc_time_value = 30;
			try {
				acc_time_value = Integer.valueOf(acc_time);
			} catch (NumberFormatException e) {
				Logger.e(Tag, "", e, true);
			}

			if (acc_time_value < 30) {
				editor.putString("pref_acc_time_sense", "30");
				editor.commit();
			}
		}
	}



	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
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

}
