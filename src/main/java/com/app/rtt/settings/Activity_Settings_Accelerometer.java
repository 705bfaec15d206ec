/*
 * Shows the accelerometer settings from R.xml.accelerometer and keeps the related entries
 * consistent with each other and with AccelerometerService. onCreate fills the summaries from
 * stored values and enables or disables the shake and sleep lists from the stored mode and shake
 * values. onPreferenceChange applies the same rules to each new value and starts or stops the
 * service as the mode requires. The test entry stops a running service and opens AccelerometerDemo
 * for a result. onActivityResult then stores the sensitivity it returns and restarts the service
 * if it was running before. Pressing back sets ACC_SETTINGS_BACK_CODE as the result for the
 * calling screen.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.rtt.sensors.AccelerometerDemo;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.views.CustomListPreference;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_Settings_Accelerometer
	extends PreferenceActivity
	implements Preference.OnPreferenceChangeListener
{
	private static final String Tag = "RTT_Activity_Settings_Accelerometer";
	
	private SharedPreferences preferences;
	/**
	 * One editor serves the commits in onPreferenceChange and onActivityResult.
	 */
	private SharedPreferences.Editor editor;
	
	private boolean is_test = false;
	
	private Preference pref_acc_test;
	/**
	 * The shake and sleep lists are kept in fields because a change to one entry enables, disables
	 * or resets the others from inside onPreferenceChange.
	 */
	private CustomListPreference pref_acc_shake;
	private CustomListPreference pref_acc_sleep;
	
	@Override
	public void onCreate(Bundle aSavedState) 
	{
		super.onCreate(aSavedState);
	
		addPreferencesFromResource(R.xml.accelerometer);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());			
		editor = preferences.edit();	
		
	    EditTextPreference pref_acc_time_sense = (EditTextPreference) findPreference("pref_acc_time_sense");
	    try
	    {
		    pref_acc_time_sense.setSummary(pref_acc_time_sense.getText());    
		    pref_acc_time_sense.setOnPreferenceChangeListener(this);
		    
		    // On click, a stored interval below 30 is shown as "30" in the dialog's edit field;
		    // for example "10" becomes "30". Empty text skips the check, and unparsable text falls
		    // back to 30, which leaves the field unchanged.
		    pref_acc_time_sense.setOnPreferenceClickListener
		    (
		    		new Preference.OnPreferenceClickListener()
		    		{
		                public boolean onPreferenceClick(Preference pref) 
		                {
		                	EditTextPreference update_time = (EditTextPreference) pref.getPreferenceManager().findPreference("pref_acc_time_sense");
		              		String s_time = preferences.getString("pref_acc_time_sense", "30");							
		              		
		              		int int_time;
				    		if (!s_time.equals(""))
				    		{		    							    						    		
				    			try
				    			{
				    				int_time = Integer.valueOf(s_time);
				    			}
				    			catch (NumberFormatException e)
				    			{
				    				Logger.e(Tag, "", e, false);
				    				int_time = 30;
				    			}
				    			
			    				if (int_time < 30)
				    			{
				    				update_time.getEditText().setText("30");				    			      				       				        
				    			}				    							    		
				    		}				    					    			        
		      			    return true;	                         
		                }
		            }        
		    );	    
	    }
	    catch (NullPointerException e)
	    {
	    	Logger.e(Tag, "", e, false);
	    }

	    CustomListPreference pref_acc_mode = (CustomListPreference) findPreference("pref_acc_mode");
	    try
	    {
	  		// The stored mode is an index into acc_mode; "0" is the default and the value that
	  		// disables the dependent lists below.
	  		int value = Integer.valueOf(preferences.getString("pref_acc_mode", "0"));
	  		String[] variants = getResources().getStringArray(R.array.acc_mode);
	  		
	  		pref_acc_mode.setSummary(variants[value]);
		    pref_acc_mode.setOnPreferenceChangeListener(this);
	    }
	    catch (NullPointerException e)
	    {
	    	Logger.e(Tag, "", e, false);
	    }

	    pref_acc_shake = (CustomListPreference) findPreference("pref_acc_shake");
	    try
	    {
	  		int value = Integer.valueOf(preferences.getString("pref_acc_shake", "0"));
	  		String[] variants = getResources().getStringArray(R.array.acc_shake_mode);
	  		
	  		pref_acc_shake.setSummary(variants[value]);
		    pref_acc_shake.setOnPreferenceChangeListener(this);
	    }
	    catch (NullPointerException e)
	    {
	    	Logger.e(Tag, "", e, false);
	    }

	    pref_acc_sleep = (CustomListPreference) findPreference("pref_acc_sleep");
	    try
	    {
	    	// Mode 2 offers the short sleep lists; every other mode offers the full ones.
	    	int value_acc = Integer.valueOf(preferences.getString("pref_acc_mode", "0"));
	    	if (value_acc == 2)
	    	{
		  		pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
		  		pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));
	    	}
	    	else
	    	{
		  		pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
		  		pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));	    		
	    	}
	    	
	  		int value = Integer.valueOf(preferences.getString("pref_acc_sleep", "0"));
	  		// The summary is looked up by the stored index in the full acc_sleep_mode array
	  		// whichever entries were set above.
	  		String[] variants = getResources().getStringArray(R.array.acc_sleep_mode);
	  		
	  		pref_acc_sleep.setSummary(variants[value]);
		  	pref_acc_sleep.setOnPreferenceChangeListener(this);
	    }
	    catch (NullPointerException e)
	    {
	    	Logger.e(Tag, "", e, false);
	    }
	    
	    // Mode 0 (off) disables the dependent options
	    int value_acc = Integer.valueOf(preferences.getString("pref_acc_mode", "0"));
	    if (value_acc == 0)
	    {
				pref_acc_shake.setEnabled(false);
				pref_acc_sleep.setEnabled(false);	    	
	    }
	    else
	    {
				pref_acc_shake.setEnabled(true);
				pref_acc_sleep.setEnabled(true);	    	
	    }
	    		
	    // Shake value 2 disables the sleep list only when the mode is not off. For example, mode 1
	    // with shake 2 leaves sleep disabled, and mode 0 leaves both lists disabled from the step
	    // above.
	    int value = Integer.valueOf(preferences.getString("pref_acc_shake", "0"));
	    if (value == 2 && value_acc != 0)
	    {
			pref_acc_sleep.setEnabled(false);
	    }
	    else if (value_acc != 0)
	    {
			pref_acc_sleep.setEnabled(true);	    	
	    }
	    
	    
	    pref_acc_test = findPreference("pref_acc_test");
	    
	    pref_acc_test.setOnPreferenceClickListener
	        (
	            new Preference.OnPreferenceClickListener()
	            {
	                public boolean onPreferenceClick(Preference preference)
	                {            	                	
	                	
	                	Intent accelerometer_demo = new Intent(Activity_Settings_Accelerometer.this, AccelerometerDemo.class);
	                	// The demo receives whether the service was running, and the service is
	                	// stopped before the demo starts. The demo hands that flag back as
	                	// is_serv_start, which onActivityResult uses to restart the service.
	                	accelerometer_demo.putExtra("is_serv_start", AccelerometerManager.isListening());
	                	
	                	if (AccelerometerManager.isListening())
	                	{
	                		stopService(new Intent(Activity_Settings_Accelerometer.this, AccelerometerService.class));	      		    		
	                	}
	                		                	
	            		startActivityForResult(accelerometer_demo, Constants.ACC_TEST_BACK_CODE);

	                    return true;
	                }
	            }        
	        );
	    
		  CheckBoxPreference acc_screen = (CheckBoxPreference) findPreference("pref_acc_screen");
		  try
		  {			  
			  acc_screen.setOnPreferenceChangeListener(this);
		  }
		  catch (NullPointerException e)
		  {
		  	Logger.e(Tag, "", e, false);
		  }
		  
	}

	/**
	 * Called before the framework stores newValue, so rules that combine entries use the new value
	 * passed in rather than the stored one. Returning true lets every change be saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue)
	{
		

	    if (preference.getKey().equals("pref_acc_time_sense"))
	    {
	    	// Non-numeric input keeps 30, and anything below 30 is raised to 30 with a toast, so
	    	// "12" shows 30. The framework still stores newValue as entered;
	    	// Activity_Settings_Events rewrites a stored value below 30 when this screen returns.
	    	int new_value = 30;
	    	try
	    	{
	    		new_value = Integer.valueOf((String)newValue);
	    	}
	    	catch (NumberFormatException e)
	    	{
	    		Logger.e(Tag, "", e, true);
	    	}
	    	if (new_value < 30)
	    	{
	    		new_value = 30;
        		CustomTools.ShowToast(this, getString(R.string.pref_acc_min_interval));	    		
	    	}
	    	
		    preference.setSummary(String.valueOf(new_value));

		    // A running manager gets the interval converted from seconds to milliseconds, so 45
		    // becomes 45000.
		    if (AccelerometerManager.isListening()) AccelerometerManager.configure_interval(new_value*1000);
	  	}
		
		if (preference.getKey().equals("pref_acc_mode"))
		{
	  		String[] variants = getResources().getStringArray(R.array.acc_mode);
	  		int pos = Integer.valueOf(newValue.toString());	  		
	  		preference.setSummary(variants[pos]);

	  		// Mode 0 disables both dependent lists and stops the service if it is listening.
	  		if (pos == 0)
	  		{
	  			pref_acc_shake.setEnabled(false);
	  			pref_acc_sleep.setEnabled(false);
	  			
	  			if (AccelerometerManager.isListening()) stopService(new Intent(this, AccelerometerService.class));
	  			
	  		}
	  		else
	  		{
	  			pref_acc_shake.setEnabled(true);
	  			pref_acc_sleep.setEnabled(true);
	  		}
	  		
	  		// Mode 1 starts the service only when it is not already listening, after flagging a
	  		// first run.
	  		if (pos == 1 && !AccelerometerManager.isListening())
	  		{
	  			AccelerometerManager.configure_first_run(true);
  				Commons.StartService(this, AccelerometerService.class, 1);
	  		}
	  	
	  		if (pos == 2)
	  		{	  		
	  			// In mode 2 the service follows Service_start_type. A value of 0 stops it, the two
	  			// tracker types start it if it is not listening, and any other value leaves it
	  			// unchanged.
	  			int type = preferences.getInt("Service_start_type", 0); 
	  			
	  			if (type == 0)
  				{
  					if (AccelerometerManager.isListening()) stopService(new Intent(Activity_Settings_Accelerometer.this, AccelerometerService.class));
  				}
  				else
  				{
  					if (type == Constants.TYPE_ALLTIME_TRACKER || type == Constants.TYPE_ONETIME_TRACKER) 
  	  				if (!AccelerometerManager.isListening()) Commons.StartService(this, AccelerometerService.class, 1);
  				}
		  		
		  		pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
		  		pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));
	  		
		  		// In mode 2 a stored sleep value of 2 is committed back to "0", and the list's
		  		// summary and selection are set to the first short entry.
		  		if (Integer.valueOf(preferences.getString("pref_acc_sleep", "0")) == 2)
		  		{
		  			editor.putString("pref_acc_sleep", "0");
		  			editor.commit();
		  			
			  		String[] variants_sleep = getResources().getStringArray(R.array.acc_sleep_mode_short);
			  		
			  		pref_acc_sleep.setSummary(variants_sleep[0]);
					pref_acc_sleep.setValueIndex(0);
		
		  		}
	  			
	  			
	  		}
	  		else
	  		{
		  		pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
		  		pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));
	  		}

		  		
		  	// Applies the same shake rule as onCreate, but uses the new mode pos because the mode
		  	// has not been stored yet.
		  	int value = Integer.valueOf(preferences.getString("pref_acc_shake", "0"));
		  	if (value == 2 && pos != 0)
		  	{
				pref_acc_sleep.setEnabled(false);
		  	}
		  	else if (pos != 0)
		  	{
				pref_acc_sleep.setEnabled(true);	    	
		  	}
	  		
		}
		

		if (preference.getKey().equals("pref_acc_shake"))
		{
	  		String[] variants = getResources().getStringArray(R.array.acc_shake_mode);
	  		int pos = Integer.valueOf(newValue.toString());	  		
	  		preference.setSummary(variants[pos]);
	  		
	  		// Shake value 2 disables the sleep list, commits sleep "0", and shows the first full
	  		// sleep entry as the summary.
	  		if (pos == 2) 
	  		{
	  			pref_acc_sleep.setEnabled(false);
	  			
	  			editor.putString("pref_acc_sleep", "0");
	  			editor.commit();
	  			
		  		String[] vals = getResources().getStringArray(R.array.acc_sleep_mode);
	  			pref_acc_sleep.setSummary(vals[0]);
	  			
	  		}
	  		else 
	  		{
	  			pref_acc_sleep.setEnabled(true);
	  		}
	  			
		}

		
		if (preference.getKey().equals("pref_acc_sleep"))
		{
	  		String[] variants = getResources().getStringArray(R.array.acc_sleep_mode);
	  		int pos = Integer.valueOf(newValue.toString());	  		
	  		preference.setSummary(variants[pos]);
		}

    	return true; // Запоминаем измеения	
	}

	
	/**
	 * The result code is compared with ACC_TEST_BACK_CODE, the code the demo screen returns. The
	 * new_sense string is saved as pref_acc_sense, and the service is restarted if the demo
	 * reports it was running.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Constants.ACC_TEST_BACK_CODE)
        {
        	String result = data.getStringExtra("new_sense");
    		editor.putString("pref_acc_sense", result);
    		editor.commit();
    		
    		boolean is_serv_start = data.getBooleanExtra("is_serv_start", false);     		
    		if (is_serv_start) Commons.StartService(this, AccelerometerService.class, 1);
     	}
     }
	
	/**
	 * On back, an empty result carrying ACC_SETTINGS_BACK_CODE is set before the superclass
	 * finishes the activity. Activity_Settings_Events checks that code in its onActivityResult.
	 * Because exitcode stays -1, every key goes on to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Logger.v(Tag, "onKeyDown", false);
		int exitcode = -1;
		
	    Intent result;

	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
			  result = new Intent();
			  setResult(Constants.ACC_SETTINGS_BACK_CODE, result);
	    }

	    if (exitcode == 0 ) return true;
	    else
	    {
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
	    	return super.onKeyDown(keyCode, event);
	    }
	}	
	
}
