/*
 * Lets the user pick which settings categories to export to a file, import from a file, or reset
 * from built-in defaults, chosen by the "start_type" intent extra (0 export, 1 import, 2
 * defaults). onCreate builds one category_info row per entry of the settings_export_categories
 * string array. For import and defaults, each row is enabled only when the JSON holds its key.
 * Clicks toggle a row's stored check state, and Apply turns the rows into twenty booleans in
 * string-array order, passed to Settings_Export or Settings_Import. The path field is shared:
 * export writes to it, import reads from it, and picking a new file during import rebuilds the
 * list. A one-button alert reports the result and closes the activity.
 */
package com.app.rtt.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Export_Categories extends Activity {
	/**
	 * Values of the "start_type" extra; type stays TYPE_EXPORT when the extra is absent.
	 */
	private static final int TYPE_EXPORT = 0;
	private static final int TYPE_IMPORT = 1;
	private static final int TYPE_DEFAULTS = 2;



	private ListView list;
	/**
	 * Rows shown in the list. An import reload replaces this list rather than refilling it, so the
	 * adapter must be rebuilt after each replacement.
	 */
	private ArrayList<category_info> list_items;
	private ArrayAdapter<category_info> adapter;
	private SharedPreferences preferences;
	private TextView file_path_view;
	/**
	 * Selected mode; it decides what loading, Apply, the alert and the file picker do.
	 */
	private int type = TYPE_EXPORT;
	/**
	 * Apply button; greyed out and disabled while an import list is empty.
	 */
	private TextView apply;

	private static final String Tag = "RTT_Activity_Categories";

	/**
	 * Creates the activity
	 * 
	 * @param savedInstanceState
	 *            The current state of this activity
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Always call super
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.settings_export);
		
		Bundle extras = null;
		try{
			extras = getIntent().getExtras();
		}catch(NullPointerException e){
			Logger.e(Tag, "", e, false);
		}
		// With no extras, extras stays null and the NullPointerException is logged, leaving type
		// at TYPE_EXPORT; a missing key also yields 0, the same mode.
		try{
			type = extras.getInt("start_type");
		}catch(NullPointerException e){
			Logger.e(Tag, "", e, false);
		}	
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		this.list_items = new ArrayList<category_info>();

		// Get text for each category from resource array
		final String[] values = getResources().getStringArray(R.array.settings_export_categories);
		
		this.apply = (TextView)findViewById(R.id.sett_export_categories_apply);
		
		// Export offers every category, checked and enabled.
		if(type == TYPE_EXPORT){
		
			for (int i = 0; i < values.length; i++) {			
				category_info item = new category_info();
				item.set_name(values[i]);
				item.set_check_box_state(true);
				item.set_enabled(true);
				this.list_items.add(item);
			}		
		}else if(type == TYPE_IMPORT){
			// Import opens with settings.conf in the saved app folder, falling back to "rtt" under
			// external storage, the same file the path field set further down names.
			String app_folder = preferences.getString("app_folder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/rtt");
			String file_path_to_load = app_folder+"/"+"settings.conf";
			list_items = this.load_for_import(file_path_to_load, TYPE_IMPORT);
			// An unreadable, empty or non-JSON file gives an empty list, so Apply stays disabled
			// until a valid file is chosen in the picker.
			if(list_items.size()<=0){
				this.apply.setEnabled(false);
				this.apply.setTextColor(Color.GRAY);
			}
		}else if(type == TYPE_DEFAULTS){
			// Built-in default settings
			list_items = this.load_for_import(  
			Default_Settings.default_settings_object,
			TYPE_DEFAULTS);			
		}
		
		// Must run after list_items holds its final list, because the adapter is built over that
		// list instance.
		this.init_adapter();

		this.list = (ListView) findViewById(R.id.sett_export_categories_list);
		// Check state is kept in category_info rather than in the ListView's own choice state;
		// the click listener below flips it.
		this.list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);		
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				
				category_info item = (category_info)parent.getItemAtPosition(position);
				// Disabled rows are categories missing from the loaded JSON; they ignore clicks,
				// so they stay unchecked. Enabled rows flip their stored state and the adapter
				// redraws.
				if(item.get_enabled()){
					if(item.get_state()){
						item.set_check_box_state(false);					
					}else{
						item.set_check_box_state(true);
					}			
					adapter.notifyDataSetChanged();
				}	
			}			
		});
		
		this.apply.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// values is the same resource array the rows were built from, so make_export and
				// make_import can map each row back to its category by label.
				if(type == TYPE_EXPORT){
					make_export(values);
				}else if(type == TYPE_IMPORT || type == TYPE_DEFAULTS){
					make_import(values);
				}
			}
		});
		
		// Cancel closes without setting a result, in every mode.
		TextView cancel = (TextView)findViewById(R.id.sett_export_categories_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
			
		TextView file_path = (TextView)findViewById(R.id.file_path_btn);
		file_path_view = (TextView)findViewById(R.id.file_path);
		
		file_path.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				// The picker opens in the folder of the current path, e.g.
				// "/sdcard/rtt/settings.conf" gives "/sdcard/rtt". An empty field falls back to
				// the saved app folder, or "" if none is saved.
				String default_path = file_path_view.getText().toString();
				if(default_path.equals("")){
					default_path = preferences.getString("app_folder", "");				
				}else{
					default_path = default_path.substring(0, default_path.lastIndexOf("/"));
				}				
				Commons.open_file_dlg(Activity_Export_Categories.this, onFileSelectedListener, default_path, false);
			}
		});
		
		
		// Sets the initial path shown and used by export and import: settings.conf in the app
		// folder, or in "rtt" under external storage when "app_folder" is unset. It is never
		// empty, so the empty-path fallbacks in make_export and make_import do not fire for it.
		file_path_view.setText(preferences.getString("app_folder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/rtt")+"/settings.conf");	
		
		// Tapping the path text opens the same picker as the button beside it.
		file_path_view.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				String default_path = file_path_view.getText().toString();
				if(default_path.equals("")){
					default_path = preferences.getString("app_folder", "");				
				}else{
					default_path = default_path.substring(0, default_path.lastIndexOf("/"));
				}				
				Commons.open_file_dlg(Activity_Export_Categories.this, onFileSelectedListener, default_path, false);
			}
		});
		
		
		// Defaults need no file, so the path row and its divider are hidden and the list is
		// resized to take up the room.
		if(type == TYPE_DEFAULTS){
			LinearLayout file_row = (LinearLayout)findViewById(R.id.setting_file);
			file_row.setVisibility(View.GONE);
			
			View divider = findViewById(R.id.view_devider1);
			divider.setVisibility(View.GONE);
			
			// Zero height with a weight sizes the list from the parent's spare space rather than
			// from its content.
			LinearLayout.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.21f);
			this.list.setLayoutParams(params);		
		}			
	}
	
	/**
	 * Collects one flag per category from the rows, hands them to Settings_Export, then writes the
	 * resulting JSON to the path field's file. Each flag starts true, so a category with no
	 * matching row is exported. Rows are matched by label against values, so values[i] must stay
	 * the label of the i-th flag. Example: unchecking the row labelled values[3] sets charge to
	 * false and leaves the others true.
	 */
	private void make_export(String[] values){
		boolean imei = true;
		boolean authorization = true;
		boolean schedule = true;
		boolean charge = true;
		boolean gps_off_alert = true;
		boolean full_mode = true;
		boolean eco_mode = true;
		boolean write_file = true;
		boolean sms_control = true;
		boolean sos = true;
		boolean settings_password = true;
		boolean start_after_reboot = true;
		boolean indicator = true;
		boolean log = true;
		boolean dev_admin = true;
		boolean widgets = true;
		boolean update_po = true;
		boolean remote = true;
		boolean accelerometr = true;
		boolean a6settings = true;
		for(int i=0;i<list.getAdapter().getCount();i++){			
			category_info item = adapter.getItem(i);			
			// The imei check stands alone; the remaining labels form one else-if chain, so a row
			// sets at most one of them.
			if(item.get_name().equals(values[0])){
				imei = item.get_state();			
			}
			if(item.get_name().equals(values[1])){
				authorization = item.get_state();			
			}else if(item.get_name().equals(values[2])){
				schedule = item.get_state();			
			}else if(item.get_name().equals(values[3])){
				charge = item.get_state();			
			}else if(item.get_name().equals(values[4])){
				gps_off_alert = item.get_state();			
			}else if(item.get_name().equals(values[5])){
				full_mode = item.get_state();			
			}else if(item.get_name().equals(values[6])){
				eco_mode = item.get_state();			
			}else if(item.get_name().equals(values[7])){
				write_file = item.get_state();			
			}else if(item.get_name().equals(values[8])){
				sms_control = item.get_state();			
			}else if(item.get_name().equals(values[9])){
				sos = item.get_state();			
			}else if(item.get_name().equals(values[10])){
				settings_password = item.get_state();			
			}else if(item.get_name().equals(values[11])){
				start_after_reboot = item.get_state();			
			}else if(item.get_name().equals(values[12])){
				indicator = item.get_state();			
			}else if(item.get_name().equals(values[13])){
				log = item.get_state();			
			}else if(item.get_name().equals(values[14])){
				dev_admin = item.get_state();			
			}else if(item.get_name().equals(values[15])){
				widgets = item.get_state();			
			}else if(item.get_name().equals(values[16])){
				update_po = item.get_state();			
			}else if(item.get_name().equals(values[17])){
				remote = item.get_state();			
			}else if(item.get_name().equals(values[18])){
				accelerometr = item.get_state();			
			}else if(item.get_name().equals(values[19])){
				a6settings = item.get_state();			
			}
		}
		Settings_Export obj = new Settings_Export(this);
		JSONObject sett = obj.export(imei, authorization, schedule, charge, gps_off_alert, full_mode, eco_mode, write_file, sms_control, sos, settings_password, start_after_reboot, indicator, log, dev_admin, widgets, update_po, remote, accelerometr, a6settings);
		try {					
			// toString(1) indents nested JSON by one space; the same text is logged and saved.
			Logger.i(Tag, sett.toString(1), false); 		
			
			String file_path_to_save = this.file_path_view.getText().toString();
			if(file_path_to_save.equals("")){
				String app_folder = this.preferences.getString("app_folder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/rtt");
				file_path_to_save = app_folder+"/"+"settings.conf";
			}
			obj.save_settings_in_file(sett.toString(1), file_path_to_save);
			
			// The success alert shows the saved path on a new line. A JSONException from toString
			// skips both the save and the alert.
			String msg_text = getString(R.string.pref_settings_export_ok)+":\r\n"+file_path_to_save;
			show_alert(msg_text);	
		} catch (JSONException e) {
			Logger.e(Tag, "", e, false);
		}		
	}
	
	/**
	 * Builds the same flags as make_export, then applies them from the chosen file (import) or
	 * from the built-in defaults. Disabled rows always hold state false, so categories missing
	 * from the source are passed as false. The success alert follows in both modes without
	 * checking any result.
	 */
	private void make_import(String[] values){
		boolean imei = true;
		boolean authorization = true;
		boolean schedule = true;
		boolean charge = true;
		boolean gps_off_alert = true;
		boolean full_mode = true;
		boolean eco_mode = true;
		boolean write_file = true;
		boolean sms_control = true;
		boolean sos = true;
		boolean settings_password = true;
		boolean start_after_reboot = true;
		boolean indicator = true;
		boolean log = true;
		boolean dev_admin = true;
		boolean widgets = true;
		boolean update_po = true;
		boolean remote = true;
		boolean accelerometr = true;
		boolean a6settings = true;
		for(int i=0;i<list.getAdapter().getCount();i++){			
			category_info item = adapter.getItem(i);			
			if(item.get_name().equals(values[0])){
				imei = item.get_state();			
			}
			if(item.get_name().equals(values[1])){
				authorization = item.get_state();			
			}else if(item.get_name().equals(values[2])){
				schedule = item.get_state();			
			}else if(item.get_name().equals(values[3])){
				charge = item.get_state();			
			}else if(item.get_name().equals(values[4])){
				gps_off_alert = item.get_state();			
			}else if(item.get_name().equals(values[5])){
				full_mode = item.get_state();			
			}else if(item.get_name().equals(values[6])){
				eco_mode = item.get_state();			
			}else if(item.get_name().equals(values[7])){
				write_file = item.get_state();			
			}else if(item.get_name().equals(values[8])){
				sms_control = item.get_state();			
			}else if(item.get_name().equals(values[9])){
				sos = item.get_state();			
			}else if(item.get_name().equals(values[10])){
				settings_password = item.get_state();			
			}else if(item.get_name().equals(values[11])){
				start_after_reboot = item.get_state();			
			}else if(item.get_name().equals(values[12])){
				indicator = item.get_state();			
			}else if(item.get_name().equals(values[13])){
				log = item.get_state();			
			}else if(item.get_name().equals(values[14])){
				dev_admin = item.get_state();			
			}else if(item.get_name().equals(values[15])){
				widgets = item.get_state();			
			}else if(item.get_name().equals(values[16])){
				update_po = item.get_state();			
			}else if(item.get_name().equals(values[17])){
				remote = item.get_state();			
			}else if(item.get_name().equals(values[18])){
				accelerometr = item.get_state();			
			}else if(item.get_name().equals(values[19])){
				a6settings = item.get_state();			
			}
		}
		if(type == TYPE_IMPORT){		
			// Reads the path field at Apply time, so it is the file last chosen in the picker, the
			// one the rows were built from.
			String file_path_to_load = this.file_path_view.getText().toString();
			if(file_path_to_load.equals("")){
				String app_folder = this.preferences.getString("app_folder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/rtt");
				file_path_to_load = app_folder+"/"+"settings.conf";
			}
			Settings_Import obj = new Settings_Import(this);
			obj.load_from_file(file_path_to_load, imei, authorization, schedule, charge, gps_off_alert, full_mode, eco_mode, write_file, sms_control, sos, settings_password, start_after_reboot, indicator, log, dev_admin, widgets, update_po, remote, accelerometr, a6settings);		
		}else if(type == TYPE_DEFAULTS){
			// The same defaults that load_for_import read in onCreate, so the enabled rows match
			// what is applied.
			Settings_Import obj = new Settings_Import(this);
			obj.import_settings(  
					Default_Settings.default_settings_object,
							imei, authorization, schedule, charge, gps_off_alert, full_mode, eco_mode, write_file, sms_control, sos, settings_password, start_after_reboot, indicator, log, dev_admin, widgets, update_po, remote, accelerometr, a6settings);
			// After defaults are applied, the device IMEI, when non-empty, is stored under
			// "pref_imei" with commit, which writes before returning.
			String phone_imei = Commons.getImei(this);
			if(phone_imei!=null && !phone_imei.equals("")){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("pref_imei", phone_imei);
				editor.commit();
			}
		}			
		String msg_text = getString(R.string.pref_settings_import_ok);
		show_alert(msg_text);
	}

	
	/**
	 * Builds rows from a settings JSON. For TYPE_IMPORT, file_path is read from disk; for
	 * TYPE_DEFAULTS, it is the JSON text itself. The parameter type shadows the field. A read
	 * failure, empty text or invalid JSON returns an empty list. Otherwise each category is
	 * checked and enabled only if its key exists with a non-null value. Example: a file holding
	 * only "imei" and "sos_mode" yields rows 0 and 9 checked and the rest grey.
	 */
	private ArrayList<category_info> load_for_import(String file_path, int type){
		ArrayList<category_info> new_list_items = new ArrayList<category_info>();
		String file = "";
		if(type == TYPE_IMPORT){	
			try {
				file = TrackTools.read_file_as_string(file_path);
				Logger.i(Tag, file, false);
			} catch (IOException e) {
				Logger.e(Tag, "", e, true);
			}
		}else if(type == TYPE_DEFAULTS){
			file = file_path;
		}
		if(file!=null && !file.equals("")){
			JSONObject sett_obj = null;
			try {
				sett_obj = new JSONObject(file);			
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			}
			if(sett_obj!=null){
				// Get text for each category from resource array
				final String[] values = getResources().getStringArray(R.array.settings_export_categories);
				// Order must match values: json_objects[i] is looked up for the row labelled
				// values[i], so the resource array and this list must stay the same length and
				// order, the one make_export and make_import read the rows in.
				final String[] json_objects = {"imei", "authorization", "schedule", "charge", "gps_off_alert", 
												"full_time_mode", "eco_mode", "write_file_mode", 
												"sms_control", "sos_mode", "settings_password", "start_after_reboot", "indicator", 
												"log", "admin_mode", "widgets", "update_po", "remote", "accelerometr", "a6settings"};
				
				for (int i = 0; i < values.length; i++) {			
					category_info item = new category_info();
					item.set_name(values[i]);				
					
					// isNull is true both for a missing key and for a JSON null, so either makes
					// the row unchecked and unclickable.
					item.set_check_box_state(sett_obj.isNull(json_objects[i])? false : true);
					
					item.set_enabled(sett_obj.isNull(json_objects[i])? false : true);
										
					new_list_items.add(item);
				}		
			}
		}			
		return new_list_items;
	}
	
	/**
	 * Shows a one-button alert. OK closes it, reports IMPORT_SETTINGS_BACK_CODE to the caller
	 * after import or defaults (export sets no result), and finishes the activity, so every Apply
	 * path ends here.
	 */
	private void show_alert(String message_text){

		final Dialog dlg = Commons.init_alert(this , this, R.layout.alert_message_ok);
		TextView message = (TextView)dlg.findViewById(R.id.textview_message);
		message.setText(message_text);
		Button alert_ok = (Button)dlg.findViewById(R.id.btn_alert_close);
		alert_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				if(type == TYPE_IMPORT || type == TYPE_DEFAULTS){
					setResult(Constants.IMPORT_SETTINGS_BACK_CODE, new Intent());
				}
				finish();
			}	  	       
		});	   
		dlg.show();	
		
	}
	
	/**
	 * Picker callback: stores the chosen path in the path field and, in import mode, reloads the
	 * rows from it and rebuilds the adapter. In export mode only the target path changes.
	 */
	private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {		
		@Override
		public void onFileSelected(Dialog source, File file) {
			source.dismiss();
			final String new_path = file.getPath();		
			file_path_view.setText(new_path);
			if(type == TYPE_IMPORT){
				// Clearing the old list also empties the current adapter before load_for_import
				// swaps in a new list for init_adapter to wrap.
				list_items.clear();
				list_items = load_for_import(new_path, TYPE_IMPORT);
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						init_adapter();
						list.setAdapter(adapter);	
						// Re-enables Apply for a valid file, undoing the greying set in onCreate
						// or by an earlier bad pick.
						if(list_items.size()<=0){
							apply.setEnabled(false);
							apply.setTextColor(Color.GRAY);
						}else{
							apply.setEnabled(true);
							apply.setTextColor(Color.WHITE);
						}
					}					
				});	
							
			}
		}		
		@Override
		public void onFileSelected(Dialog source, File folder, String name) {
			source.dismiss();
			final String dir_path = folder.getPath()+"/"+name;
			file_path_view.setText(dir_path);
			if(type == TYPE_IMPORT){
				list_items.clear();
				list_items = load_for_import(dir_path, TYPE_IMPORT);
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						init_adapter();
						list.setAdapter(adapter);
						if(list_items.size()<=0){
							apply.setEnabled(false);
							apply.setTextColor(Color.GRAY);
						}else{
							apply.setEnabled(true);
							apply.setTextColor(Color.WHITE);
						}
					}					
				});					
			}
		}
	};
		
	//===========================================================================
	// Inner Class
	//===========================================================================	

	public class category_info{
		/**
		 * Label shown for the row, matched against the resource array when applying.
		 */
		private String category_name;
		/**
		 * Whether the category is selected; this, not the ListView's own checked state, is what
		 * Apply reads.
		 */
		private boolean check_box_state;
		/**
		 * False when the loaded JSON lacks the category; such rows are drawn grey and ignore
		 * clicks.
		 */
		private boolean is_enabled;
		
		public void set_name(String new_name){
			category_name = new_name;
		}
		
		public void set_check_box_state(boolean new_state){
			check_box_state = new_state;
		}		
		
		public void set_enabled(boolean new_state){
			is_enabled = new_state;
		}
		
		public String get_name(){
			return category_name;
		}
		
		public boolean get_state(){
			return check_box_state;
		}
		
		public boolean get_enabled(){
			return is_enabled;
		}	
	}
	
	/**
	 * Wraps the current list_items in an adapter whose rows show the label and a checkbox.
	 * Disabled rows always draw unchecked and grey, whatever their stored state, while enabled
	 * rows mirror get_state. Recycled views are reused, so both branches set text colour, checked
	 * and enabled state to avoid leftovers from an earlier row.
	 */
	private void init_adapter(){
		adapter = new ArrayAdapter<category_info>(this, R.layout.checked_list_row, list_items) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
				// If there was no re-usable view, inflate a new one
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate( R.layout.checked_list_row,parent, false);
			}
			// Get the selected item and set its values to the views
			category_info item = getItem(position);
			
			TextView textview = (TextView)view.findViewById(R.id.textview_caption);
			textview.setText(item.get_name());
						
			CheckBox chekbox_selected = (CheckBox)view.findViewById(R.id.chekbox_selected);
			
			if(item.get_enabled()){
				chekbox_selected.setChecked(item.get_state());
				textview.setTextColor(Color.WHITE);
				chekbox_selected.setEnabled(true);
			}else{
				chekbox_selected.setChecked(false);
				textview.setTextColor(Color.GRAY);
				chekbox_selected.setEnabled(false);
			}			
			return view;
		}
		};
	}
	
	// ===========================================================================
	// Callbacks
	// ===========================================================================

	protected void onSaveInstanceState(final Bundle outState) {
		// These lifecycle overrides only call through. Row states are not saved, so a recreated
		// activity rebuilds them from scratch in onCreate.
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();				
	}
}
