/*
 * Settings screen for what happens when external power is connected or disconnected. It loads the
 * power_mode layout, stores "0" for either choice that has no value yet, and shows each choice's
 * caption as its summary. The activity listens to both lists and, on a change, only refreshes that
 * list's summary, returning true so the framework saves the new value.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

public class Activity_Settings_Power extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    //set tags for log messages (error, debug, exception)
    private final static String Tag = "RTT_Settings_Power";

    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);

        addPreferencesFromResource(R.xml.power_mode);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        ListPreference mList_connected = (ListPreference) findPreference("power_connected");
        ListPreference mList_disconnected = (ListPreference) findPreference("power_disconnected");

        // A missing or empty value is replaced by "0" both in storage and in the ListPreference
        // itself, so the value read for the summary below is already the default.
        if (preferences.getString("power_connected", "") == null ||
                preferences.getString("power_connected", "").equals("")) {
            editor.putString("power_connected", "0");
            editor.commit();
            mList_connected.setValue("0");
        }
        if (preferences.getString("power_disconnected", "") == null ||
                preferences.getString("power_disconnected", "").equals("")) {
            editor.putString("power_disconnected", "0");
            editor.commit();
            mList_disconnected.setValue("0");
        }

        // A missing list, a non-numeric value or a short caption array is logged and leaves that
        // summary unset; the listener is still registered in its own try block.
        try {
        	int value = Integer.valueOf(mList_connected.getValue());
        	mList_connected.setSummary(translateConnected(value));
        }catch(NullPointerException e){
        	Logger.e(Tag, "", e, false);
        }catch(NumberFormatException e){
        	Logger.e(Tag, "", e, false);
        }catch(ArrayIndexOutOfBoundsException e){
        	Logger.e(Tag, "", e, false);
        }
        try {
        	mList_connected.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){
        	Logger.e(Tag, "", e, false);
        }
        try {
        	int value = Integer.valueOf(mList_disconnected.getValue());
        	mList_disconnected.setSummary(translateDisconnected(value));
        }catch(NullPointerException e){
        	Logger.e(Tag, "", e, false);
        }catch(NumberFormatException e){
        	Logger.e(Tag, "", e, false);
        }catch(ArrayIndexOutOfBoundsException e){
        	Logger.e(Tag, "", e, false);
        }
        try {
        	mList_disconnected.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e){
        	Logger.e(Tag, "", e, false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is the selected entry's string value. Only a NumberFormatException is caught
		// here, and the method returns true for both keys.
		if(preference.getKey().equals("power_connected")){
			try {
            	int value = Integer.valueOf(newValue.toString());
            	preference.setSummary(translateConnected(value));
			}catch(NumberFormatException e){
				Logger.e(Tag, "", e, false);
			}
        }
		if(preference.getKey().equals("power_disconnected")){
			try {
            	int value = Integer.valueOf(newValue.toString());
            	preference.setSummary(translateDisconnected(value));
            }catch(NumberFormatException e){
            	Logger.e(Tag, "", e, false);
            }
        }
        return true;
    }

    /**
     * Codes 0, 1 and 2 select the same index of power_connected_actions, e.g. 1 gives variants[1];
     * any other code gives an empty string.
     */
    private String translateConnected(int value) {
        String res = "";
        String[] variants = getResources().getStringArray(R.array.power_connected_actions);
        if (value == 0)
            res = variants[0];
        else if (value == 1)
            res = variants[1];
        else if (value == 2)
            res = variants[2];
        return res;
    }

    /**
     * Uses the same mapping as translateConnected, but with the power_disconnected_actions array.
     */
    private String translateDisconnected(int value) {
        String res = "";
        String[] variants = getResources().getStringArray(R.array.power_disconnected_actions);
        if (value == 0)
            res = variants[0];
        else if (value == 1)
            res = variants[1];
        else if (value == 2)
            res = variants[2];
        return res;
    }
}
