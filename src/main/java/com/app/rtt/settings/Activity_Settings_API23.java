/*
 * Builds the settings screen from R.xml.api23_settings and attaches listeners to its entries,
 * several of which behave differently below Android M (API 23). On M and later the permission
 * entries open their screens; on older versions they show a toast, and the wake-up checkbox is
 * unchecked again. Summaries for the screen-on timeout and wake-up mode come from stored values at
 * start and are updated by onPreferenceChange, which this activity registers on those entries.
 * Each lookup sits in its own NullPointerException catch, so an entry missing from the XML is
 * logged and the remaining setup still runs.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.Activity_Instructions;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.settings.views.CustomListPreference;
import com.app.rtt.settings.views.SeekbarPreference;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_Settings_API23
        extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener
{
	private static final String Tag = "RTT_Activity_Settings_Events"; 

	private SharedPreferences settings;
	
	@Override
	public void onCreate(Bundle aSavedState) 
	{
	  super.onCreate(aSavedState);
	  addPreferencesFromResource(R.xml.api23_settings);

	  // This is the default store the preference framework writes to, so the brightness and
	  // wake-up mode values read from it below match what the entries save.
	  settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	  
	  Preference permissions=findPreference("pref_permissions");

	  try
	  {
		  permissions.setOnPreferenceClickListener
		  (new Preference.OnPreferenceClickListener()
		  {
                public boolean onPreferenceClick(Preference preference)
                {
                	// The click is consumed by returning true in both branches; only M and later
                	// open the permission list.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                	{
	                	Intent permissions = new Intent(getApplicationContext(), Activity_Permissions_List.class);
	  	  		    	startActivity(permissions);
                	}
                	else
                	{
                		CustomTools.ShowToast(Activity_Settings_API23.this, getString(R.string.pref_not_api23));
                	}
                    return true;
                }
            });
	  	  		
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  
	  final CheckBoxPreference wake_up = (CheckBoxPreference) findPreference("pref_wakeup_device");
	  try
	  {
		  // Below M the change listener is not registered, so onPreferenceChange never sees this
		  // key on those versions.
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
	  	  {
			  wake_up.setOnPreferenceClickListener
			  (new Preference.OnPreferenceClickListener()
			  {
	                public boolean onPreferenceClick(Preference pref)
	                {
	                	CustomTools.ShowToast(Activity_Settings_API23.this, getString(R.string.pref_not_api23));
	                	// Forces the box back to unchecked after the click, so the option cannot
	                	// stay on for versions below M.
	                	wake_up.setChecked(false);
	                    return true;
	                }
	         });
	  	  }
	  	  else
	  	  {
	  		wake_up.setOnPreferenceChangeListener(this);    		
	  	  }
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  
	  Preference write_permission = findPreference("pref_write_settings_permission");
	  try
	  {
		  write_permission.setOnPreferenceClickListener
		  (new Preference.OnPreferenceClickListener()
		  {
              public boolean onPreferenceClick(Preference preference)
              {
            	  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		  	  	  {
		                CustomTools.ShowToast(Activity_Settings_API23.this, getString(R.string.pref_not_api23));
		  	  	  }
            	  else
            	  {
	                  // The "package:" URI opens the system page where this app can be granted
	                  // permission to modify system settings.
	                  Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
	                  intent.setData(Uri.parse("package:" + getPackageName()));
	                  startActivity(intent);
            	  }
                  return true;
              }
          });
  	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  
	  EditTextPreference screenon_timeout = (EditTextPreference) findPreference ("pref_time_screenon");
	  try
	  {
		  // Shows the stored text as the summary; onPreferenceChange replaces it when the user
		  // enters a new value.
		  screenon_timeout.setSummary(screenon_timeout.getText());    	  
		  screenon_timeout.setOnPreferenceChangeListener(this);
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  
	  SeekbarPreference brightness = (SeekbarPreference) findPreference ("pref_brightness");
	  try
	  {
		  // Falls back to 0.1 when nothing is stored; the same float drives the seekbar and its
		  // text, for example 0.1 becomes "0.1".
		  float br = settings.getFloat("pref_brightness", 0.1f);
		  brightness.setBrightness(br);
		  
		  brightness.setText(String.valueOf(br));
		  brightness.setOnPreferenceChangeListener(this);
		  brightness.set_activity(this);
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  
	  CustomListPreference modes = (CustomListPreference) findPreference("pref_wakeup_mode");
	  try
	  {
  		String[] variants = getResources().getStringArray(R.array.wakeup_mode_entries);
  		// The stored value is a string index into wakeup_mode_entries, so "0" selects the first
  		// entry; non-numeric text is caught by the NumberFormatException handler below.
  		int value = Integer.valueOf(settings.getString("pref_wakeup_mode", "0"));
  		modes.setSummary(variants[value]);
  		modes.setOnPreferenceChangeListener(this);
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }
	  catch (NumberFormatException f)
	  {
		  Logger.e(Tag, "", f, true);		  
	  }
	  
	  // Unlike the entries above, this one opens its screen on every Android version.
	  Preference doze_info=findPreference("pref_doze_info");

	  try
	  {
		  doze_info.setOnPreferenceClickListener
		  (new Preference.OnPreferenceClickListener()
		  {
          public boolean onPreferenceClick(Preference preference)
          {
              Intent power = new Intent(Activity_Settings_API23.this, Activity_Instructions.class);
              startActivity(power);
              return true;
          }
        });
	  	  		
	  }
	  catch (NullPointerException e)
	  {
		  Logger.e(Tag, "", e, true);
	  }

	  
	}	
	

	/**
	 * Dispatches on the preference key and returns true so the framework saves newValue. The
	 * timeout summary takes the new text, and the wake-up mode summary is looked up by index, so
	 * "1" shows the second entry of wakeup_mode_entries.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		if (preference.getKey().equals("pref_time_screenon"))
		{
			preference.setSummary((CharSequence) newValue);
		}
		
		if (preference.getKey().equals("pref_brightness"))
		{
		}
		
		if (preference.getKey().equals("pref_wakeup_device"))
		{
			Boolean wake_on_touch = Boolean.valueOf(newValue.toString());
		}

		if (preference.getKey().equals("pref_wakeup_mode"))
		{
	  		String[] variants = getResources().getStringArray(R.array.wakeup_mode_entries);
	  		int value = Integer.valueOf(newValue.toString());
	  		preference.setSummary(variants[value]);
		}

		return true;
	}

	/**
	 * This override and the three lifecycle overrides below only delegate to the superclass.
	 */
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
	
}
