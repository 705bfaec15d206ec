/*
 * Settings screen for remote control by SMS. It loads the remote_sms layout and shows each of the
 * three master number fields' stored text as that field's summary. The activity is registered as
 * change listener for the enable checkbox and the number fields; its handler accepts every change
 * without doing anything else, so the framework saves the values as entered.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.R;

public class Activity_Settings_SMS extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    //set tags for log messages (error, debug, exception)
    private final static String Tag = "RTT_Activity_Settings_SMS";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);

        addPreferencesFromResource(R.xml.remote_sms);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        CheckBoxPreference pref_enable_sms = (CheckBoxPreference) findPreference("pref_enable_sms");
        try {
            pref_enable_sms.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        // Each master number summary is set once here from its stored text; a key absent from the
        // layout makes findPreference return null, and the step is skipped.
        EditTextPreference pref_master_num1 = (EditTextPreference) findPreference("master_num1");
        try {
            pref_master_num1.setSummary(pref_master_num1.getText());
            pref_master_num1.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        EditTextPreference pref_master_num2 = (EditTextPreference) findPreference("master_num2");
        try {
            pref_master_num2.setSummary(pref_master_num2.getText());
            pref_master_num2.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        EditTextPreference pref_master_num3 = (EditTextPreference) findPreference("master_num3");
        try {
            pref_master_num3.setSummary(pref_master_num3.getText());
            pref_master_num3.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }
    }


    /**
     * Returning true lets the framework store newValue; no other work is done on a change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

}
