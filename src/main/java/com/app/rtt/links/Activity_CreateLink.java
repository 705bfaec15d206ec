/*
 * Edits one shared link's name, password, optional limit switch and from/to date-time bounds on a
 * preference screen, then returns the values to the caller as result extras. onCreate fills the
 * widgets from the launching intent's extras. Two Preference_DateTime rows collect the dates and
 * times, and onActivityResult copies a date picked in the calendar screen into the row that
 * date_type selects. The save button packs every field into an Intent with result code
 * CREATE_LINK_BACK_CODE, while cancel finishes without setting a result. Both buttons first clear
 * the values the preference widgets stored in the default shared preferences.
 */
package com.app.rtt.links;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Activity_CreateLink extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

private EditTextPreference link_name;
private EditTextPreference link_password;
private Preference_DateTime date_from;
private Preference_DateTime date_to;

/**
 * Set in onCreate and cleared again by the first onResume.
 */
private boolean is_oncreate = false;
/**
 * Defaults to true, so a launch without extras counts as creating a new link; it is sent back
 * unchanged in the save result.
 */
private boolean is_create = true;
private String link_id = "";

/**
 * Editor on the default shared preferences, where the preference widgets persist their values
 * under their keys; DeleteValues uses it to drop those entries.
 */
private SharedPreferences.Editor settings_editor;

private static final String Tag = "RTT_Link_Create_or_Edit";

	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before super.onCreate adds any content; setFeatureInt
		// then installs link_edit_header as the custom title bar.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.linkedit);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.link_edit_header);
        
		Logger.i(Tag, "onCreate", false);
		
		is_oncreate = true;

		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
		// clear link_id
		link_id = "";
		//Retrieve and fill the fields
		String saved_name = "";
		String saved_password = "";
		String saved_date_from = "";
		String saved_date_to = "";
		String saved_time_from = "";
		String saved_time_to = "";
		// A missing extras Bundle throws NullPointerException at the first read, and the catch
		// ignores it: is_create stays true, link_id stays empty and every field keeps its empty
		// default. If the Bundle exists but lacks a key, that string comes back null instead.
		try{
			Bundle extras = getIntent().getExtras(); 
			is_create = extras.getBoolean("is_create");
			link_id = extras.getString("link_id");
			saved_name = extras.getString("link_name");
			saved_password = extras.getString("link_password");
			saved_date_from = extras.getString("link_date_from");
			saved_date_to = extras.getString("link_date_to");
			saved_time_from = extras.getString("link_time_from");
			saved_time_to = extras.getString("link_time_to");
		}
		catch(NullPointerException ex){
		}
		
		// findPreference returns null when linkedit has no such key, and each block catches the
		// resulting NullPointerException, so one absent row does not stop the rest of the screen
		// from being built.
		link_name = (EditTextPreference)findPreference("pref_link_name");
		try{
			link_name.setText(saved_name);
			link_name.setSummary(link_name.getText());
			link_name.setOnPreferenceChangeListener(Activity_CreateLink.this);
		}
		catch(NullPointerException ex){	
		}
		
		link_password = (EditTextPreference)findPreference("pref_link_password");
		try{
			link_password.setText(saved_password);
			// The summary shows a fixed message rather than the password itself.
			link_password.setSummary(getString(R.string.pref_passwd_message));
			link_password.setOnPreferenceChangeListener(Activity_CreateLink.this);
		} 
		catch(NullPointerException ex){	
		}
		
		try{
			// Only the listener is attached here; onPreferenceChange applies the limit's effect on
			// the date and time colours.
			findPreference("pref_link_limit").setOnPreferenceChangeListener(Activity_CreateLink.this);
		}
		catch(NullPointerException ex){	
		}
		
		date_from = (Preference_DateTime)findPreference("pref_link_date_from");
		try{
		date_from.setDateText(saved_date_from);
		date_from.setTimeText(saved_time_from);
		// Type 0 marks the start row and type 1 the end row. The row sends this value to the
		// calendar as date_type, and onActivityResult uses it to route the chosen date back to the
		// right row.
		date_from.SetType(0);
		} catch(NullPointerException ex){
			ex.printStackTrace();
		}
		date_to = (Preference_DateTime)findPreference("pref_link_date_to");
		try{
		date_to.setDateText(saved_date_to);
		date_to.setTimeText(saved_time_to);
		date_to.SetType(1);
		} catch(NullPointerException ex){
		}
		
		RelativeLayout cancel = (RelativeLayout)findViewById(R.id.link_edit_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel finishes without calling setResult, so the caller receives no link data.
				DeleteValues();
				finish();
			}
		});
		RelativeLayout save = (RelativeLayout)findViewById(R.id.link_edit_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//return values
				Intent iValues = new Intent();

				// A null widget value is sent as an empty string, so the caller always finds all
				// six text extras.
				if(link_name.getText() == null) {
					iValues.putExtra("link_name", "");
				}
				else{
					iValues.putExtra("link_name", link_name.getText());
				}
				if(link_password.getText() == null) {
					iValues.putExtra("link_password", "");
				}
				else{
					iValues.putExtra("link_password", link_password.getText());
				}
				if(date_from.getDateText() == null) {
					iValues.putExtra("link_date_from", "");
				}
				else{
					iValues.putExtra("link_date_from", date_from.getDateText());
				}
				if(date_to.getDateText() == null) {
					iValues.putExtra("link_date_to", "");
				}
				else{
					iValues.putExtra("link_date_to", date_to.getDateText());
				}
				if(date_from.getTimeText() == null) {
					iValues.putExtra("link_time_from", "");
				}
				else{
					iValues.putExtra("link_time_from", date_from.getTimeText());
				}
				if(date_to.getTimeText() == null) {
					iValues.putExtra("link_time_to", "");
				}
				else{
					iValues.putExtra("link_time_to", date_to.getTimeText());
				}
				iValues.putExtra("link_id", link_id);
				
				iValues.putExtra("is_create", is_create);
								
				setResult(Constants.CREATE_LINK_BACK_CODE, iValues);
				DeleteValues();
				finish();
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();

		if(is_oncreate == true){
			is_oncreate = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
		    // Back is consumed and a toast points to the cancel button, so the screen can only be
		    // left through cancel or save; every other key goes to the default handling.
		    Logger.v(Tag, "onKeyDown", false);
		    int code = -1;
	        //Handle the back button
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	CustomTools.ShowToast(getApplicationContext(), getText(R.string.pref_link_exit_via_cancel).toString());
	        	code = 0;
	        }
	        if(code != 0){
	    		Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
	        	return super.onKeyDown(keyCode, event);
	        }
	        else {
	        	return true;
	        }
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(Tag, "onActivityResult", false);
		// Switches on resultCode rather than requestCode. The calendar is launched with
		// CALENDAR_BACK_CODE both as the request code and as the back_code extra.
		switch (resultCode) {
		case Constants.CALENDAR_BACK_CODE:
			String date = data.getStringExtra("date");
			int date_type = data.getIntExtra("date_type", -1);
			
			// date_type echoes the value given to SetType: 0 goes to the start row, 1 to the end
			// row, and the default -1 matches neither. The background goes back to the normal
			// grey, undoing the highlight set when the date button was pressed. A null or empty
			// date keeps the earlier text.
			if(date_type == 0){
				date_from.SetDateBackground(Color.rgb(98, 98, 98));
				if(date != null && !date.equals("")){
					date_from.setDateText(date);				
				}
			}
			else if(date_type == 1){
				date_to.SetDateBackground(Color.rgb(98, 98, 98));
				if(date != null && !date.equals("")){
					date_to.setDateText(date);				
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Name changes are copied into the summary, and returning true lets every change be
		// stored.
		if(preference.getKey().equals("pref_link_name")){
			preference.setSummary((CharSequence)newValue);
		}
		if(preference.getKey().equals("pref_link_limit")){
			// The new value is parsed from its text, so only a case-insensitive "true" counts as
			// on. When off, all four date and time texts are set to dark grey; when on, they are
			// set to white. The rows only store the colour, and their onBindView applies it.
			Boolean b = Boolean.valueOf(newValue.toString());
			if(b == false){
				int color = Color.rgb(77, 74, 74);
				date_from.SetDateTextColor(color);
				date_from.SetTimeTextColor(color);
				date_to.SetDateTextColor(color);
				date_to.SetTimeTextColor(color);
			}
			else{
				date_from.SetDateTextColor(Color.WHITE);
				date_from.SetTimeTextColor(Color.WHITE);
				date_to.SetDateTextColor(Color.WHITE);
				date_to.SetTimeTextColor(Color.WHITE);
			}
		}
		return true;
	}

	/**
	 * Removes the three keys this screen's widgets persist, so their stored values do not outlive
	 * the edit; commit writes the change synchronously.
	 */
	private void DeleteValues(){
		settings_editor.remove("pref_link_name");
		settings_editor.remove("pref_link_password");
		settings_editor.remove("pref_link_limit");
		settings_editor.commit();
	}
}
