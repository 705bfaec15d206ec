/*
 * Binds rows of the times table to schedule_time_row views, showing the time, the action text from
 * Commons and a state checkbox. Clicking the checkbox flips the stored tm_state. The alarm is then
 * set only when both this time and its schedule are active, and removed otherwise. Selected
 * positions come from a map shared with the creator.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

/**
 * Adapter for the times of a schedule; rows with tm_empty 0 are placeholders that have never been
 * edited, and they are drawn blank.
 */
public class Adapter_Times extends SimpleCursorAdapter {

	/**
	 * The cursor getView reads from; it is the one passed to the constructor.
	 */
	private Cursor c;
	private Context context;
	private int[] colors = new int[] { Color.parseColor("#000000"),
			Color.parseColor("#0B0B0B") };
	
	/**
	 * Replaced in the constructor by the caller's map, so selection changes made outside show here
	 * on the next redraw.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();

	public Adapter_Times(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, SparseBooleanArray selected) {
		// The layout argument is not passed on; getView inflates schedule_time_row itself.
		super(context, 0, c, from, to, flags);
		this.context = context;
		this.c = c;
		this.selected = selected;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.schedule_time_row, null);
		}
		
		TextView time = (TextView) v.findViewById(R.id.textview_time);
		TextView action = (TextView) v.findViewById(R.id.textview_action);
		final CheckBox state = (CheckBox) v.findViewById(R.id.checkbox_status);
		
		// Moves the cursor to the list position before any column is read for this row.
		c.moveToPosition(pos);
		if(c.getInt(c.getColumnIndex("tm_empty")) != 0) {
			final int _id = c.getInt(c.getColumnIndex("_id"));
			final int _id_schedule = c.getInt(c.getColumnIndex("tm_sc_id"));

			String time_val = c.getString(c.getColumnIndex("tm_time"));
			time.setText(time_val);
			
			int action_val = c.getInt(c.getColumnIndex("tm_action"));
			action.setText(Commons.getTextAction(context, action_val));
			
			int state_val = c.getInt(c.getColumnIndex("tm_state"));	
			if (state_val == Constants.STATE_ACTIVE) state.setChecked(true);
			else if (state_val == Constants.STATE_PAUSE) state.setChecked(false);
			
			state.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Both states are read from the database at click time rather than taken from
					// the checkbox. A stored tm_state that is neither active nor paused is written
					// back unchanged.
					int schedule_state = Commons.getStateCode("shedulers", String.valueOf(_id_schedule), "sc_state");
					int saved_state_code = Commons.getStateCode("times", String.valueOf(_id), "tm_state");
					int state_code = saved_state_code;
					
					if (saved_state_code == Constants.STATE_ACTIVE) {
						state_code = Constants.STATE_PAUSE;
					}
					else if (saved_state_code == Constants.STATE_PAUSE) {
						state_code = Constants.STATE_ACTIVE;
					}
					String query = "UPDATE times SET tm_state = '"+state_code+"' WHERE _id='"+_id+"'";
					SQL_DataBaseWrapper.ExecuteQuery(query);
					
					if (state_code == Constants.STATE_ACTIVE && schedule_state == Constants.STATE_ACTIVE) {
						Commons.SetAlarmUpdate(context, String.valueOf(_id), String.valueOf(_id_schedule));
					}
					else {
						Commons.RemoveAlarm(context, _id);
					}
				}
			});
			
			if (selected.get(pos)) {
				v.setBackgroundColor(Color.parseColor("#474646"));
			} else {
				// Unselected rows alternate colours by position: even positions get colors[0] and
				// odd positions get colors[1].
				int colorPos = pos % colors.length;
				v.setBackgroundColor(colors[colorPos]);
			}
		} else {
			time.setText("");
			action.setText("");
			state.setChecked(false);
			// The listener is cleared so that a recycled view from a real row cannot toggle that
			// row from a blank one.
			state.setOnClickListener(null);
		}

		return v;

	}
}
