/*
 * Cursor adapter for the shedulers list. Each row shows the schedule name, highlights its active
 * weekdays and has a checkbox that toggles the schedule. A toggle writes the new sc_state and then
 * arms or removes alarms for the schedule's matching times through Commons. Row highlighting comes
 * from a SparseBooleanArray that is shared with the creator and updated through UpdateSelected.
 * getView reads the cursor held in its own field, so a new cursor has to be passed to setCursor as
 * well.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

public class Adapter_Shedulers extends SimpleCursorAdapter {

	/**
	 * The cursor getView reads from; setCursor replaces it.
	 */
	private Cursor c;
	private Context context;
	private int default_color = Color.GRAY;
	private int default_typeface = Typeface.NORMAL;
	private int active_color = Color.GREEN;
	private int active_typeface = Typeface.BOLD;
	/**
	 * Two background colours for alternating rows.
	 */
	private int[] colors = new int[] { Color.parseColor("#000000"),
			Color.parseColor("#0B0B0B") };

	/**
	 * The constructor replaces this map with the caller's, so selection changes made by either
	 * side are seen by both.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();

	public Adapter_Shedulers(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, SparseBooleanArray selected) {
		// The layout argument is not passed on; getView inflates shedulers_row itself.
		super(context, 0, c, from, to, flags);
		this.context = context;
		this.c = c;
		this.selected = selected;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.shedulers_row, null);

		}
		// Moves the cursor to the list position before any column is read for this row.
		c.moveToPosition(pos);

		// Rows whose sc_empty is 0 are not bound, and the view is returned as it is.
		if(c.getInt(c.getColumnIndex("sc_empty")) != 0) {
			final int _id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("sc_name"));
			TextView tname = (TextView) v.findViewById(R.id.textview_name);
			tname.setText(name);

			TextView mon = (TextView) v.findViewById(R.id.textview_monday);
			TextView tue = (TextView) v.findViewById(R.id.textview_tuesday);
			TextView wed = (TextView) v.findViewById(R.id.textview_wednesday);
			TextView thu = (TextView) v.findViewById(R.id.textview_thursday);
			TextView fri = (TextView) v.findViewById(R.id.textview_friday);
			TextView sat = (TextView) v.findViewById(R.id.textview_saturday);
			TextView sun = (TextView) v.findViewById(R.id.textview_sunday);

			// sc_days holds one character per weekday, starting with Monday. For example,
			// "1100000" highlights Monday and Tuesday only.
			String days_values = c.getString(c.getColumnIndex("sc_days"));
			setDays(mon, days_values.charAt(0));
			setDays(tue, days_values.charAt(1));
			setDays(wed, days_values.charAt(2));
			setDays(thu, days_values.charAt(3));
			setDays(fri, days_values.charAt(4));
			setDays(sat, days_values.charAt(5));
			setDays(sun, days_values.charAt(6));

			CheckBox state = (CheckBox) v.findViewById(R.id.checkbox_status);
			int state_val = c.getInt(c.getColumnIndex("sc_state"));
			if (state_val == Constants.STATE_ACTIVE)
				state.setChecked(true);
			else if (state_val == Constants.STATE_PAUSE)
				state.setChecked(false);

			state.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// The new state is computed from the stored sc_state, not from the checkbox. A
					// stored value that is neither active nor paused is written back unchanged.
					int saved_state_code = Commons.getStateCode("shedulers", String.valueOf(_id), "sc_state");
					int state_code = saved_state_code;

					if (saved_state_code == Constants.STATE_ACTIVE) {
						state_code = Constants.STATE_PAUSE;
					} else if (saved_state_code == Constants.STATE_PAUSE) {
						state_code = Constants.STATE_ACTIVE;
					}
					String query = "UPDATE shedulers SET sc_state = '"
							+ state_code + "' WHERE _id='" + _id + "'";
					SQL_DataBaseWrapper.ExecuteQuery(query);
					
					SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
					// Only the schedule's times whose tm_state is '0' are armed or disarmed by the
					// toggle.
					Cursor tm_cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id= '"+_id+"' AND tm_state = '0'", null);
			        while (tm_cursor.moveToNext()) {
			        	int tm_id = tm_cursor.getInt(0);
				        if (state_code == Constants.STATE_ACTIVE) {
				        	Commons.SetAlarmUpdate(context, String.valueOf(tm_id), String.valueOf(_id));
				        }
				        else if (state_code == Constants.STATE_PAUSE) {
				        	Commons.RemoveAlarm(context, tm_id);
				        }
			        }
			        tm_cursor.close();
			        SQL_DataBaseManager.getInstance().closeDatabase();
					
				}
			});

			if (selected.get(pos)) {
				v.setBackgroundColor(Color.parseColor("#474646"));
			} else {
				// Unselected rows alternate colours: even positions get colors[0] and odd
				// positions get colors[1].
				int colorPos = pos % colors.length;
				v.setBackgroundColor(colors[colorPos]);
			}
		}

		return v;

	}

	/**
	 * Writes into the shared selection map; the list has to be redrawn for the highlight to
	 * change.
	 */
	public void UpdateSelected(int pos, boolean val) {
		selected.put(pos, val);
	}

	public void setCursor(Cursor cursor) {
		this.c = cursor;
	}

	/**
	 * '0' draws the day label grey and normal, and '1' draws it green and bold. Any other
	 * character leaves the label as it was.
	 */
	private void setDays(TextView tview, char day) {
		try {
			if (day == '0') {
				tview.setTypeface(null, default_typeface);
				tview.setTextColor(default_color);
			} else if (day == '1') {
				tview.setTypeface(null, active_typeface);
				tview.setTextColor(active_color);
			}
		}
		catch (StringIndexOutOfBoundsException e) {
		} catch (NullPointerException e) {
		}
	}
}
