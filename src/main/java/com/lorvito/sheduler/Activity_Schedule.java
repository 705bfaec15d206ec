/*
 * Edits one schedule row in the shedulers table through a preference screen. onCreate resolves the
 * row id: for an edit it comes from the intent extras, and for a create it reuses or inserts a
 * placeholder row with sc_empty '0'. It then fills the name, days and state preferences from that
 * row. Name and state changes arrive in onPreferenceChange, and days are chosen in a dialog. Each
 * change writes the row with sc_empty '1', and state or days changes also update alarms for that
 * schedule's times whose tm_state is '0'.
 */
package com.lorvito.sheduler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Schedule extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private static final String Tag = "Schedule_params";

	/**
	 * Set true in onCreate and cleared in onPause, onConfigurationChanged and onResume; nothing
	 * else here reads it.
	 */
	private boolean is_oncreate = false;

	/**
	 * Row id of the schedule being edited, kept as a string and used in every query and in the
	 * time screen's extras.
	 */
	private String _id;
	/**
	 * Seven characters of '0' or '1', Monday first; for example "1000001" means Monday and Sunday.
	 * It is updated when the days dialog is applied.
	 */
	private String sc_days = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.schedule_form);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.text_header);
		Logger.i(Tag, "onCreate", false);
		is_oncreate = true;

		// *** *** Setting custom title
		TextView header_text = (TextView) findViewById(R.id.header_text);
		header_text.setText(getString(R.string.schedule_header));

		// ***** ***** Getting extras from previous activity

		boolean is_create = true;

		SQLiteDatabase db;
		try {
			Bundle extras = getIntent().getExtras();
			// With no extras, the NullPointerException is caught, is_create stays true and a new
			// schedule is prepared.
			is_create = extras.getBoolean("create");
			_id = extras.getString("_id");
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

		String sc_name = "";
		int sc_state = -1;

		if (is_create) { // If creating shedule

			// The newest row still marked sc_empty '0' is reused as the schedule. A new
			// placeholder row is inserted only when none exists.
			db = SQL_DataBaseManager.getInstance().openDatabase();
			Cursor empty_cursor = db
					.rawQuery(
							"SELECT _id FROM shedulers WHERE sc_empty = '0' ORDER BY _id DESC",
							null);

			if (empty_cursor.moveToFirst()) {
				_id = String.valueOf(empty_cursor.getInt(0));
			} else {
				String query = "INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES ('"
						+ getString(R.string.schedule_caption)
						+ "','0000000','1','0')";

				// This method still holds an open count on the manager, so the closeDatabase
				// inside ExecuteQuery does not close the connection. last_insert_rowid, which is
				// per connection, therefore returns the row just inserted.
				SQL_DataBaseWrapper.ExecuteQuery(query);

				Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);

				if (cursor.moveToFirst()) {
					_id = String.valueOf(cursor.getInt(0));
				}
				cursor.close();
			}
			empty_cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();

			// The UI shows these defaults whether the row was reused or newly inserted.
			sc_name = getString(R.string.schedule_caption); // Default name
			sc_state = Constants.STATE_PAUSE; // Default state

		} else { // If editing shedule

			db = SQL_DataBaseManager.getInstance().openDatabase();
			// The id is bound as a query parameter rather than concatenated.
			Cursor cursor = db.rawQuery(
					"SELECT * FROM shedulers WHERE _id = ?",
					new String[] { String.valueOf(_id) });
			// If no row matches, sc_name and sc_days stay empty and sc_state stays -1.
			if (cursor.moveToFirst()) {
				sc_name = cursor.getString(cursor.getColumnIndexOrThrow("sc_name"));
				sc_days = cursor.getString(cursor.getColumnIndexOrThrow("sc_days"));
				sc_state = cursor.getInt(cursor.getColumnIndexOrThrow("sc_state"));
			}
			cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
			
		}

		// *** *** Seting parameteres

		// Schedule name field
		final EditTextPreference pref_sc_name = (EditTextPreference) findPreference("pref_sc_name");
		try {
			pref_sc_name.setSummary(sc_name);
			pref_sc_name.setText(sc_name);
			pref_sc_name.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

		// Schedule days field
		final Preference_Days pref_sc_days = (Preference_Days) findPreference("pref_sc_days");
		// Empty or null days become all seven days off, so the dialog below can index characters 0
		// to 6.
		if(sc_days==null||sc_days.equals("")){sc_days="0000000";}
		pref_sc_days.setDaysView(sc_days);
		pref_sc_days.setOnPreferenceChangeListener(this);
		pref_sc_days.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference parent) {

				// ***** ***** Creating and showing dialog for choosing
				// days ***** *****

				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = li.inflate(R.layout.days_chooser, null, false);

				// **** **** Getting params for current layout
				Rect displayRectangle = new Rect();
				Window window = Activity_Schedule.this.getWindow();
				// The visible display frame gives the width used to size the dialog.
				window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

				// **** **** Creating dialog form
				final Dialog days_dlg = new Dialog(Activity_Schedule.this, android.R.style.Theme_Dialog);

				days_dlg.setContentView(dialogView);
				days_dlg.setCancelable(true);
				days_dlg.setCanceledOnTouchOutside(false);
				days_dlg.setTitle(getString(R.string.days_dlg_title));

				// ***** **** Define display size
				int orientation = getResources().getConfiguration().orientation;
				Logger.i(Tag, String.valueOf(orientation), false);

				// Both dimensions come from the frame width. At width 1000, landscape gives 700 by
				// 500 and portrait gives 900 by 900; any other orientation keeps the dialog's
				// default size.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Logger.i(Tag, "landscape", false);
					days_dlg.getWindow().setLayout(
							(int) (displayRectangle.width() * 0.7f),
							(int) (displayRectangle.width() * 0.5f));
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					days_dlg.getWindow().setLayout(
							(int) (displayRectangle.width() * 0.9f),
							(int) (displayRectangle.width() * 0.9f));
					Logger.i(Tag, "portrait", false);
				}

				// **** **** Adding days
				ArrayList<Commons.DayInfo> days_arr = new ArrayList<Commons.DayInfo>();

				// List position i mirrors sc_days character i, with Monday at 0 and Sunday at 6. A
				// shorter string stops at the first missing index, so "101" lists only Monday to
				// Wednesday.
				try {

					days_arr.add(getDayInfo(
							getString(R.string.monday_long),
							sc_days.charAt(0)));

					days_arr.add(getDayInfo(
							getString(R.string.tuesday_long),
							sc_days.charAt(1)));
					
					days_arr.add(getDayInfo(
							getString(R.string.wednesday_long),
							sc_days.charAt(2)));
					
					days_arr.add(getDayInfo(
							getString(R.string.thursday_long),
							sc_days.charAt(3)));
					
					days_arr.add(getDayInfo(
							getString(R.string.friday_long),
							sc_days.charAt(4)));
					
					days_arr.add(getDayInfo(
							getString(R.string.saturday_long),
							sc_days.charAt(5)));
					
					days_arr.add(getDayInfo(
							getString(R.string.sunday_long),
							sc_days.charAt(6)));

				} catch (java.lang.StringIndexOutOfBoundsException e) {
				}

				final Adapter_Days_MultiSelect adapter = new Adapter_Days_MultiSelect(
						dialogView.getContext(), R.layout.days_list_row,
						days_arr);

				final ListView listdays = (ListView) days_dlg
						.findViewById(R.id.list_days);
				listdays.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listdays.setAdapter(adapter);

				listdays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> madapter, View view,
							int pos, long arg3) {

						Logger.i(Tag, "Item.click", false);

						Commons.DayInfo day_info = (Commons.DayInfo) madapter
								.getItemAtPosition(pos);

						// Each tap flips the stored checked flag, and notifyDataSetChanged makes
						// the adapter redraw from it.
						if (day_info.getChecked())
							day_info.setChecked(false);
						else
							day_info.setChecked(true);

						adapter.notifyDataSetChanged();
					}
				});

				Button btn_apply = (Button) days_dlg.findViewById(R.id.apply_days);
				btn_apply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						StringBuffer new_sc_days = new StringBuffer();
						
						// Builds the new days string in list order, one '1' or '0' per listed day.
						for (int i = 0; i < listdays.getAdapter().getCount(); i++) {

							try {
								Commons.DayInfo info = adapter.getItem(i);

								if (info.getChecked()) {
									new_sc_days.append("1");
								} else {
									new_sc_days.append("0");
								}
							} catch (IndexOutOfBoundsException e) {
							}
						}

						// Padding with unchecked days up to a full week
						if (new_sc_days.length() < 7) {
							// Pads unlisted days as off, so three listed days giving "101" become
							// "1010000".
							int count = 7 - new_sc_days.length();
							for (int j = 0; j < count; j++) {
								new_sc_days.append("0");
							}
						}

						// updating days

						String query = "UPDATE shedulers SET sc_days = "
								+ DatabaseUtils.sqlEscapeString(new_sc_days.toString())
								+ ",sc_empty='1' WHERE _id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(_id));
						// Values are quoted with sqlEscapeString. sc_empty '1' marks the row as
						// edited, so the create path no longer reuses it.
						SQL_DataBaseWrapper.ExecuteQuery(query);
						// Keeps the field in step with the database so reopening the dialog shows
						// the new selection.
						sc_days=new_sc_days.toString();
						
						runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            pref_sc_days.setDaysView(Activity_Schedule.this.sc_days);
	                        }
	                    });
						
						// updating alarms
						int schedule_state = Commons.getStateCode(
								"shedulers", _id, "sc_state");
						// Alarms are rescheduled only when the stored state is STATE_ACTIVE, and
						// only for this schedule's times whose tm_state is '0'. Otherwise the loop
						// changes nothing.
						SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
						Cursor tm_cursor = db
								.rawQuery(
										"SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'",
										new String[] { String.valueOf(_id) });
						while (tm_cursor.moveToNext()) {
							int tm_id = tm_cursor.getInt(0);

							if (schedule_state == Constants.STATE_ACTIVE) {
								Commons.SetAlarmUpdate(Activity_Schedule.this,
										String.valueOf(tm_id), String.valueOf(_id));
							}
						}
						tm_cursor.close();
						SQL_DataBaseManager.getInstance().closeDatabase();
						// The dialog closes only after the row and alarms have been updated.
						days_dlg.dismiss();
					}
				});

				days_dlg.show();
				return true;
			}
		});

		// Schedule time field
		Preference pref_sc_time_title = findPreference("pref_sc_time");
		pref_sc_time_title.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {       
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Activity_Schedule.this,
						Activity_Schedule_Time.class);
				intent.putExtra("schedule_id", _id);
				// Opens the time list for this schedule with request code 11, passing _id as
				// schedule_id.
				startActivityForResult(intent, 11);
				return true;
			}
		});

		// Schedule state
		ListPreference pref_sc_state = (ListPreference) findPreference("pref_sc_state");
		try {
			// For a create this is STATE_PAUSE; for a row that was not found it is -1.
			pref_sc_state.setSummary(Commons.getTextState(Activity_Schedule.this, sc_state));
			// Shows the summary for the stored sc_state and selects its entry.
			pref_sc_state.setValue(String.valueOf(sc_state));
			pref_sc_state.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SQLiteDatabase db;

		// *** *** Listening for updating state
		if (preference.getKey().equals("pref_sc_state")) {
			// The selected list value is the state code as text, parsed here to pick the alarm
			// action.
			int new_state = Integer.valueOf(newValue.toString());
			preference.setSummary(Commons.getTextState(this, new_state));

			// updating state field
			String query = "UPDATE shedulers SET sc_state = "
					+ DatabaseUtils.sqlEscapeString(newValue.toString())
					+ ",sc_empty='1' WHERE _id="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(_id));
			// The new state is written before alarms are touched, with sc_empty '1' so the row no
			// longer counts as a placeholder.
			SQL_DataBaseWrapper.ExecuteQuery(query);

			// updating alarms
			db = SQL_DataBaseManager.getInstance().openDatabase();
			Cursor tm_cursor = db
					.rawQuery(
							"SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'",
							new String[] { String.valueOf(_id) });
			while (tm_cursor.moveToNext()) {
				int tm_id = tm_cursor.getInt(0);

				// STATE_ACTIVE reschedules each matching time, STATE_PAUSE removes its alarm, and
				// any other state leaves alarms as they are.
				if (new_state == Constants.STATE_ACTIVE) {
					Commons.SetAlarmUpdate(this, String.valueOf(tm_id), String.valueOf(_id));
				} else if (new_state == Constants.STATE_PAUSE) {
					Commons.RemoveAlarm(this,tm_id);
				}
			}
			tm_cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}

		// *** *** Listening for updating cpation
		if (preference.getKey().equals("pref_sc_name")) {
			String new_value = newValue.toString();
			String query = "UPDATE shedulers SET sc_name = " + DatabaseUtils.sqlEscapeString(new_value)
					+ ",sc_empty='1' WHERE _id=" + DatabaseUtils.sqlEscapeString(String.valueOf(_id));
			SQL_DataBaseWrapper.ExecuteQuery(query);

			// The summary shows the new caption at once.
			preference.setSummary(new_value);
		}

		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.i(Tag, "onConfigurationChanged", false);

		is_oncreate = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		is_oncreate = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (is_oncreate) {
			is_oncreate = false;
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

	// Catching back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown", false);

		// exitcode is never changed from -1, so every key, including back, is passed on to
		// super.onKeyDown.
		int exitcode = -1;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			Intent result = new Intent();
			// Back sets SCHEDULE_EDIT_BACK_CODE as the result before the default handling runs.
			setResult(Constants.SCHEDULE_EDIT_BACK_CODE, result);
		}

		if (exitcode == 0) {
			return true;
		} else {
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			return super.onKeyDown(keyCode, event);
		}
	}

	// *********** Getting Commons.DayInfo data for the days dialog

	private Commons.DayInfo getDayInfo(String day_name, char sc_days_char) {

		Commons.DayInfo info = new Commons.DayInfo();
		info.setDay(day_name);
		// Characters other than '0' and '1' leave the DayInfo's checked flag as constructed.
		if (sc_days_char == '0') {
			info.setChecked(false);

		} else if (sc_days_char == '1') {
			info.setChecked(true);
		}

		return info;
	}
}
