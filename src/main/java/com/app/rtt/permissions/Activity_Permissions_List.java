/*
 * Lists the location, SMS, phone-state and storage permissions as checkable rows and requests a
 * row's permissions when it is tapped. onCreate builds the rows with fill_array, taking each
 * checked flag from CustomTools.check_permission, and hands them to Adapter_Permissions_List. A
 * tap commits the row position to shared preferences and calls requestPermissions with a request
 * code per group. onRequestPermissionsResult reads that position back, removes it, and sets that
 * row's checked state from the results. A granted phone request also stores Commons.getImei in
 * pref_imei when none is stored.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Permissions_List extends ListActivity {
	private static final String Tag = "RTT_Permissions_List";
	/**
	 * Besides the IMEI, these preferences carry item_position from a tap to its permission result.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	private ArrayList<permission_info> data;
	private Adapter_Permissions_List adapter;
	/**
	 * Set in onCreate and cleared in onPause or onResume; it only chooses which line onResume
	 * logs.
	 */
	private boolean is_oncreate = false;
	/**
	 * Request codes passed to requestPermissions; only PHONE_BACK has its own case in
	 * onRequestPermissionsResult.
	 */
	private static final int GPS_BACK = 123456;
	private static final int SMS_BACK = 123457;
	private static final int PHONE_BACK = 123458;
	private static final int STORAGE_BACK = 123459;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_form);

		Logger.i(Tag, "onCreate", false);
		this.is_oncreate = true;

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		this.data = new ArrayList<permission_info>();

		fill_array();
		this.adapter = new Adapter_Permissions_List(
				Activity_Permissions_List.this, R.layout.checked_list_row_hint,
				data);

		ListView list = this.getListView();
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				permission_info item = (permission_info) adapter
						.getItemAtPosition(position);
				// Committed before the request because the result callback gets only the request
				// code, not the row.
				settings_editor.putInt("item_position", position);
				settings_editor.commit();
				// Stays 0 for any group not matched below.
				int back_code = 0;
				String group = item.get_group();
				// The location and SMS rows each stand for two permissions, which Android 8 and
				// later grant separately, so both are asked for together.
				String[] permissions = new String[] { group };
				if (group.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					back_code = Activity_Permissions_List.GPS_BACK;
					permissions = new String[] { group, Manifest.permission.ACCESS_COARSE_LOCATION };
				} else if (group.equals(Manifest.permission.RECEIVE_SMS)) {
					back_code = Activity_Permissions_List.SMS_BACK;
					permissions = new String[] { group, Manifest.permission.SEND_SMS };
				} else if (group.equals(Manifest.permission.READ_PHONE_STATE)) {
					back_code = Activity_Permissions_List.PHONE_BACK;
				} else if (group
						.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					back_code = Activity_Permissions_List.STORAGE_BACK;
				}
				ActivityCompat.requestPermissions(Activity_Permissions_List.this,
						permissions, back_code);
			}
		});
	}

	/**
	 * Row model: title, summary, the permission string to request, and whether it is granted. As a
	 * non-static inner class it needs an enclosing activity, and fill_data creates it.
	 */
	public class permission_info {
		private String permission_title;
		private String permission_summary;
		private String permission_group;
		private boolean permission_checked = false;

		public void set_title(String new_title) {
			permission_title = new_title;
		}

		public void set_summary(String new_summary) {
			permission_summary = new_summary;
		}

		public void set_permission_group(String new_group) {
			permission_group = new_group;
		}

		public void set_checked(boolean new_state) {
			permission_checked = new_state;
		}

		public String get_title() {
			return permission_title;
		}

		public String get_summary() {
			return permission_summary;
		}

		public String get_group() {
			return permission_group;
		}

		public boolean get_checked() {
			return permission_checked;
		}
	}

	private permission_info fill_data(String title, String summary,
			String perm_group, boolean checked) {
		permission_info p_object = new permission_info();
		p_object.set_title(title);
		p_object.set_summary(summary);
		p_object.set_permission_group(perm_group);
		p_object.set_checked(checked);
		return p_object;
	}

	/**
	 * Rows are added in a fixed order (location, SMS, phone, storage), and that order gives the
	 * positions saved as item_position. Each checked flag is the grant state when the list is
	 * built.
	 */
	private void fill_array() {
		if (data == null) {
			data = new ArrayList<permission_info>();
		} else {
			data.clear();
		}

		data.add(fill_data(
				this.getString(R.string.permission_GPS_title),
				this.getString(R.string.permission_GPS_summary),
				Manifest.permission.ACCESS_FINE_LOCATION,
				CustomTools.check_permission(this,
						Manifest.permission.ACCESS_FINE_LOCATION)));

		data.add(fill_data(
				this.getString(R.string.permission_SMS_title),
				this.getString(R.string.permission_SMS_summary),
				Manifest.permission.RECEIVE_SMS,
				CustomTools.check_permission(this,
						Manifest.permission.RECEIVE_SMS)));

		data.add(fill_data(
				this.getString(R.string.permission_Phone_title),
				this.getString(R.string.permission_Phone_summary),
				Manifest.permission.READ_PHONE_STATE,
				CustomTools.check_permission(this,
						Manifest.permission.READ_PHONE_STATE)));

		data.add(fill_data(
				this.getString(R.string.permission_Storage_title),
				this.getString(R.string.permission_Storage_summary),
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				CustomTools.check_permission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)));
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(Tag, "onPause", false);
		this.is_oncreate = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(Tag, "onResume", false);
		if (!this.is_oncreate) {
			Logger.i(Tag, "onResume. Create false", false);
		} else {
			Logger.i(Tag, "onResume. Create true", false);
			this.is_oncreate = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
		Logger.i(Tag, "onRequestPermissionsResult", false);
		// -1 means no tap is pending, and then the result changes nothing.
		int item_position = settings.getInt("item_position", -1);
		if (item_position >= 0) {
			// Removed before use so that a later result without a new tap is not applied to this
			// row.
			settings_editor.remove("item_position");
			settings_editor.commit();
			permission_info item = adapter.getItem(item_position);
			switch (requestCode) {
			case PHONE_BACK: {
				// Only the first result counts here, and the phone request asks for a single
				// permission.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// An IMEI already stored is kept; it is only filled when pref_imei is empty or
					// unset.
					String curr_imei = settings.getString("pref_imei", "");
					if (curr_imei == null || curr_imei.equals("")) {
						String phone_imei = Commons.getImei(this);
						// A null or empty value from Commons.getImei is not stored.
						if (phone_imei != null && !phone_imei.equals("")) {
							settings_editor.putString("pref_imei", phone_imei);
							settings_editor.commit();
						}
					}
				}
				break;
			}
			default:
				break;
			}
			// A row is granted when every permission asked for is; an empty array, as when the
			// request is cancelled, counts as denied.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= (result == PackageManager.PERMISSION_GRANTED);
			}
			// For the location row, results of granted and denied give false, so the checkbox is
			// cleared.
			item.set_checked(granted);
			// The adapter keeps no state of its own to redraw from, so the list is updated and
			// then notified.
			adapter.UpdateData(item_position, item);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(Tag, "onActivityResult", false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown", false);
		// exitcode stays -1, so every key, Back included, also goes to super.onKeyDown.
		int exitcode = -1;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();
			// Back sets result code 10001 with an empty intent before the default Back handling
			// runs.
			this.setResult(10001, returnIntent);
		}
		if (exitcode == 0) {
			return true;
		} else {
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			return super.onKeyDown(keyCode, event);

		}
	}

}
