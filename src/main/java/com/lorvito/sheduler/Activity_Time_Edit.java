/*
 * Shows and edits one row of the times table, which belongs to a schedule, and writes each change
 * to the database as soon as it is picked. onCreate reads is_create, _id_schedule and _id from the
 * intent extras. In create mode it reuses or inserts a placeholder row; otherwise it loads
 * tm_time, tm_action and tm_state for display. Three clickable sections open dialogs for the time,
 * the action (listed from the "actions" preference) and the state. Each dialog updates one column
 * through executeTimesUpdate, sets tm_empty to '1', and then asks Commons to re-arm or remove the
 * alarm, depending on the time's and the schedule's states.
 */
package com.lorvito.sheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pickers.TimePicker;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Time_Edit extends Activity {

	private static final String Tag = "Time_edit";
	
	/**
	 * Set in onCreate and cleared by the first onResume; nothing else in the class reads it.
	 */
	private boolean is_oncreate = false;
	/**
	 * Id of the times row this screen edits. Every dialog writes to this row, so it has to be
	 * filled in by onCreate before any section is clicked.
	 */
	private String _id;
	private String _id_schedule;
	/**
	 * Defaults to true, so if the intent carries no extras the create path runs.
	 */
	private boolean is_create = true;

	/**
	 * Kept as a field because the time picker dialog updates this label after onCreate has
	 * returned.
	 */
	private TextView time_timeset_choise;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.time_chooser);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.text_header);
		Logger.i(Tag, "onCreate", false);
		
		TextView header_text = (TextView) findViewById(R.id.header_text);
		header_text.setText(getString(R.string.time_header));

		is_oncreate = true;
		
		// getExtras() can return null; the NullPointerException is swallowed and the fields keep
		// their defaults.
		try {
			Bundle extras = getIntent().getExtras();
			is_create = extras.getBoolean("is_create");
			_id_schedule = extras.getString("_id_schedule");
			_id = extras.getString("_id");
		} catch (NullPointerException e) {
		}
		
		// Values shown in create mode: an empty time label, action code 1 and the paused state.
		String tm_time = "";
		int tm_action = 1;
		int tm_state = Constants.STATE_PAUSE;
		
		// A row with tm_empty '0' has never been edited, so it is reused instead of adding another
		// placeholder each time the screen is opened for creation of a time of the same schedule.
		if (is_create) {
			// Reuse an unfinished row (tm_empty = '0') of this schedule or insert a new placeholder row
			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			// Newest first, so when several placeholders exist, the one with the highest _id is
			// reused.
			Cursor empty_cursor = db.rawQuery("SELECT _id FROM times WHERE tm_empty = '0' AND tm_sc_id = ? ORDER BY _id DESC", new String[] { String.valueOf(_id_schedule) });
			if (empty_cursor.moveToFirst()) {
				_id = String.valueOf(empty_cursor.getInt(0));
			}
			else {
				// A new placeholder starts at '00:00', action 1, state 1 and tm_empty '0', which
				// keeps it reusable until a dialog marks it edited.
				String query = "INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES (?,'00:00','1','1', '0')";
				try {
					db.execSQL(query, new Object[] { String.valueOf(_id_schedule) });
				}
				catch (SQLException e) {
					Logger.e(Tag, "", e, false);
				}
				
				// last_insert_rowid() is read on the same open connection, before closeDatabase,
				// so it returns the id of the row just inserted.
				Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);
		        if (cursor.moveToFirst()) {
		        	_id = String.valueOf(cursor.getInt(0));  
		        }
		        cursor.close();
			}
			empty_cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		else {
			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			// If no row matches _id, the defaults above stay in place.
			Cursor cursor = db.rawQuery("SELECT * FROM times WHERE _id = ?", new String[] { String.valueOf(_id) });
	        if (cursor.moveToFirst()) {
	        	tm_time = cursor.getString(cursor.getColumnIndexOrThrow("tm_time"));
	        	tm_action = cursor.getInt(cursor.getColumnIndexOrThrow("tm_action"));
	        	tm_state = cursor.getInt(cursor.getColumnIndexOrThrow("tm_state"));
	        }
	        cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}

		LinearLayout time_timeset = (LinearLayout) findViewById(R.id.time_timeset);
		time_timeset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateTimePickerDlg();
			}
		});
		
		time_timeset_choise = (TextView) findViewById(R.id.time_timeset_choise);
		// In create mode this shows an empty label, even though the placeholder row stores
		// '00:00'.
		time_timeset_choise.setText(tm_time);
		
		
		LinearLayout time_action = (LinearLayout) findViewById(R.id.time_action);
		time_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Activity_Time_Edit.this);
				String[] s_array = null;
				int index_selected = -1;
				// Read from the database on each click, so the dialog checks the action saved by
				// an earlier choice on this screen.
				int selected_code = getSavedCode("tm_action");
				try {
					// The preference holds a JSON array of objects with action_name and
					// action_code. index_selected stays -1 when no code matches, and the dialog
					// then opens with nothing checked.
					JSONArray actions_list = new JSONArray(settings.getString("actions", ""));
					s_array = new String[actions_list.length()];
					for (int i = 0; i < actions_list.length(); ++i) {
						JSONObject obj = actions_list.getJSONObject(i);
						s_array[i] = obj.getString("action_name");
						if ( obj.getInt("action_code") == selected_code) {
							index_selected = i;
						}
					}
				} catch (JSONException e) {
					Logger.e(Tag, "", e, false);
				}
				// The dialog opens only if the preference parsed and holds at least one action.
				if (s_array != null && s_array.length > 0) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
					builder.setTitle(getString(R.string.timeedit_action_caption));
					builder.setSingleChoiceItems(s_array, index_selected, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialogInterface, int item) {
					    	TextView action_choise = (TextView) findViewById(R.id.time_action_choise);
					    	String item_caption;
					    	int item_code = 0;
							try {
								// The preference is parsed again at choice time, and the clicked
								// position is used as an index into that array. This relies on the
								// list not changing while the dialog is open.
								JSONArray actions_list = new JSONArray(settings.getString("actions", ""));
								JSONObject item_obj = actions_list.getJSONObject(item);
								item_caption = item_obj.getString("action_name");
								item_code = item_obj.getInt("action_code");
								action_choise.setText(item_caption);
							} catch (JSONException e) {
							}
					    	 
					    	// Setting tm_empty to '1' marks the row as edited. onCreate then stops
					    	// reusing it as a placeholder, and Adapter_Times draws it.
					    	String query = "UPDATE times SET tm_action = ?,tm_empty='1' WHERE _id=?";
					    	executeTimesUpdate(query, new Object[] { String.valueOf(item_code), String.valueOf(_id) });
					    	
					    	// After an action change the alarm is re-armed only when both the time
					    	// and its schedule are active; in any other case the alarm is left as
					    	// it is.
					    	int state_code = Commons.getStateCode("times", _id, "tm_state");
							int schedule_state = Commons.getStateCode("shedulers", String.valueOf(_id_schedule), "sc_state");
							if (state_code == Constants.STATE_ACTIVE && schedule_state == Constants.STATE_ACTIVE) {
								Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule);
							}
					        dialogInterface.dismiss();
					    }
					});

					final AlertDialog dialog = builder.create();
					dialog.show();
				}
				
				
			}
		});
		
		TextView time_action_choise = (TextView) findViewById(R.id.time_action_choise);
		time_action_choise.setText(Commons.getTextAction(this, tm_action));
		
		LinearLayout time_status = (LinearLayout) findViewById(R.id.time_status);
		time_status.setOnClickListener(new OnClickListener() {

		@Override
			public void onClick(View v) {
				// The stored tm_state code is passed directly as the checked index, so the array
				// order must follow the state codes. A missing code (-1) leaves nothing checked.
				final String[] statuses = getResources().getStringArray(R.array.status);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
				builder.setTitle(getString(R.string.timeedit_action_caption));
				
				builder.setSingleChoiceItems(statuses, getSavedCode("tm_state"), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialogInterface, int item) {
				    	TextView status = (TextView) findViewById(R.id.time_status_choise);
				    	status.setText(statuses[item]);
				    	// The new code is derived from the chosen label text, not from its
				    	// position.
				    	int state_code = Commons.getIntState(Activity_Time_Edit.this, statuses[item]);
				    	
				    	String query = "UPDATE times SET tm_state = ?,tm_empty='1' WHERE _id=?";
				    	executeTimesUpdate(query, new Object[] { String.valueOf(state_code), String.valueOf(_id) });
				    	
				    	// A state change arms the alarm only when the time and the schedule are
				    	// both active; any other combination removes this time's alarm.
				    	int schedule_state = Commons.getStateCode("shedulers", _id_schedule, "sc_state");
				    	if (state_code == Constants.STATE_ACTIVE && schedule_state == Constants.STATE_ACTIVE) {
				    		Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule);
				    	}
				    	else {
				    		Commons.RemoveAlarm(getApplicationContext(), Integer.valueOf(_id));
				    	}
				        dialogInterface.dismiss();
				    }
				});

				final AlertDialog dialog = builder.create();
				dialog.show();

				
				
			}
		});
		
		TextView time_status_choise = (TextView) findViewById(R.id.time_status_choise);
		time_status_choise.setText(Commons.getTextState(this, tm_state));
		
	}
	
	
	/**
	 * Builds the time dialog with the picker preset from the stored tm_time, which is split on
	 * ':'. For example, "07:30" becomes hour "07" and minute "30". A value without a colon, such
	 * as "07", sets the hour, then throws at index 1, which is caught, so the minute keeps the
	 * picker's default.
	 */
	private void CreateTimePickerDlg() {
		final View dialogView = View.inflate(Activity_Time_Edit.this, R.layout.timepickerdlg, null);
        final Dialog time_dlg = new Dialog(Activity_Time_Edit.this,R.style.NoTitleDialog);
        
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try {
        	cursor = db.rawQuery("SELECT tm_time FROM times WHERE _id = ?", new String[] { String.valueOf(_id) });
        }
        catch (SQLiteException e) {
        	Logger.e(Tag, "", e, false);
        }
        if (cursor != null && cursor.moveToFirst() ) {
        	String[] time_arr = cursor.getString(cursor.getColumnIndexOrThrow("tm_time")).split(":");
        	
        	TimePicker picker = (TimePicker) dialogView.findViewById(R.id.timePicker);
        	try {
        		picker.setHour(time_arr[0]);
            	picker.setMin(time_arr[1]);
        	}
        	catch (IndexOutOfBoundsException e) {
				
			}
        }
        // The cursor is closed before closeDatabase, so open and close calls stay paired on every
        // path.
        if (cursor != null) {
        	cursor.close();
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
		

        Button set_time = (Button) dialogView.findViewById(R.id.set_time);
        set_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePicker picker = (TimePicker)dialogView.findViewById(R.id.timePicker);
				// Stored as the picker returns the hour and minute, joined by ':'. That is the
				// form this dialog splits when it opens.
				String time_text = picker.getHour() + ":" + picker.getMin();
				time_timeset_choise.setText(time_text);
				
				String query = "UPDATE times SET tm_time = ?,tm_empty='1' WHERE _id=?";
		    	executeTimesUpdate(query, new Object[] { time_text, String.valueOf(_id) });
		    	
		    	// Both states are read back from the database after the update to decide whether
		    	// the alarm must be re-armed with the new time.
		    	int state_code = Commons.getStateCode("times", _id, "tm_state");
				int schedule_state = Commons.getStateCode("shedulers", _id_schedule, "sc_state");
				if (state_code == Constants.STATE_ACTIVE && schedule_state == Constants.STATE_ACTIVE) {
					Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule);
				}
				
				time_dlg.dismiss();
			}
		});
        
        Button cancel = (Button) dialogView.findViewById(R.id.cancel_time_dlg);
        cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				time_dlg.dismiss();
			}
		});
		
		time_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
					
			}
		});
        time_dlg.setContentView(dialogView);
		// Touching outside does not close the dialog, so only the buttons or Back dismiss it.
		time_dlg.setCanceledOnTouchOutside(false);
		time_dlg.show();
		
	}

	/**
	 * Runs one write statement and logs any SQLException. The finally block always calls
	 * closeDatabase, so each openDatabase is matched even when the write fails.
	 */
	private void executeTimesUpdate(String sql, Object[] args) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			db.execSQL(sql, args);
		}
		catch (SQLException e) {
			Logger.e(Tag, "", e, false);
		}
		finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Reads one column of the current row as text and parses it as an int. The result is -1 when
	 * the query fails, the row is missing, or the value is null or empty. col is spliced into the
	 * SQL text, so callers pass a fixed column name.
	 */
	private int getSavedCode(String col) {
		int res = -1;
		{
			String saved_code = "";
			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
	        Cursor cursor = null;
	        try {
	        	cursor = db.rawQuery("SELECT "+col+" FROM times WHERE _id = ?", new String[] { String.valueOf(_id) });
	        }
	        catch (SQLiteException e) {
	        	Logger.e(Tag, "", e, false);
	        }
	        if (cursor != null && cursor.moveToFirst() ) {
	        	saved_code = cursor.getString(cursor.getColumnIndexOrThrow(col));
	        }
	        if (cursor != null) {
	        	cursor.close();
	        }
	        SQL_DataBaseManager.getInstance().closeDatabase();
			if (saved_code != null && !saved_code.equals("")) {
				res = Integer.valueOf(saved_code);
			}
		}
		return res;
	}
	
	/**
	 * Back sets TIME_EDIT_BACK_CODE with an empty intent as the result. The key then goes to the
	 * default handling, which finishes the activity, so the caller receives that code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // обработчик кнопки
															// Назад
		boolean result = false;
		Logger.v(Tag, "onKeyDown", false);
		int exitcode = -1;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Возврат в предыдущую активити
			Intent intent = new Intent();
			setResult(Constants.TIME_EDIT_BACK_CODE, intent);
		}
		if (exitcode == 0) {
			result = true;
		} else {
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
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

}
