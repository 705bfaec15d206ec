/*
 * Binds each row of a link list to a cursor of link records. getView moves the shared cursor to
 * the row's position, reads the address, name and from/to date and time columns, and writes them
 * into the row's text views, building the address into a URL from the m_platform preference. Rows
 * flagged in the selection array get a highlight background, and the others alternate between two
 * colours. UpdateSelected and UpdateCursor only change the state getView reads.
 */
package com.app.rtt.links;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.realtimetracker.R;

public class SQL_LinkCursorAdapter extends SimpleCursorAdapter {
	private Context context;
	/**
	 * Cursor that getView positions and reads; UpdateCursor keeps it the same as the adapter's own
	 * cursor.
	 */
	private Cursor c;
	/**
	 * The constructor replaces this default with the array passed in, so UpdateSelected writes
	 * into the caller's array.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();
	/**
	 * Backgrounds for unselected rows, picked by row position modulo the array length.
	 */
	private int[] colors = new int[] { Color.parseColor("#000000"),
			Color.parseColor("#0B0B0B") };

	public SQL_LinkCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, SparseBooleanArray selected) {
		super(context, layout, c, from, to);
		this.c = c;
		this.context = context;
		this.selected = selected;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.link_list_row, null);
		}
		// Every column read below depends on the cursor being at this row first.
		this.c.moveToPosition(pos);
		String link_addr = this.c.getString(c.getColumnIndex("link_address"));
		String link_name = this.c.getString(c.getColumnIndex("link_name"));
		String link_date_from = this.c.getString(c
				.getColumnIndex("link_date_from"));
		String link_date_to = this.c.getString(c
				.getColumnIndex("link_date_to"));
		String link_time_from = this.c.getString(c
				.getColumnIndex("link_time_from"));
		String link_time_to = this.c.getString(c
				.getColumnIndex("link_time_to"));

		TextView view_addr = (TextView) v.findViewById(R.id.textview_link_addr);
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			String platform = settings.getString("m_platform", "");
			// Joins the m_platform preference (empty when unset) and the link address into an http
			// URL with a dv_ prefix and an .html suffix.
			view_addr.setText("http://" + platform + "/dv_"
					+ link_addr + ".html");
		} catch (NullPointerException e) {
			view_addr.setText("");
		}

		TextView view_name = (TextView) v.findViewById(R.id.textview_link_name);
		try {
			view_name.setText(link_name);
		} catch (NullPointerException e) {
			view_name.setText("");
		}

		TextView view_date_from = (TextView) v
				.findViewById(R.id.textview_link_date_from);
		// A null date or time column makes equals throw here, and the catch then leaves the text
		// empty.
		try {
			String date_from = null;
			// Only the all-zero date together with a 00:00:00 start shows the pref_link_alltime
			// text; any other value prints the date and time separated by three spaces.
			if (link_date_from.equals("0000-00-00")
					&& link_time_from.equals("00:00:00")) {
				date_from = context.getString(
						R.string.pref_link_alltime);
			} else {
				date_from = link_date_from + "   " + link_time_from;
			}
			view_date_from.setText(context.getText(R.string.pref_link_from)
					.toString() + " " + date_from);
		} catch (NullPointerException e) {
			view_date_from.setText("");
		}
		TextView view_date_to = (TextView) v
				.findViewById(R.id.textview_link_date_to);
		try {
			String date_to = null;
			// Unlike the start bound, the end bound also treats 23:59:00 on the all-zero date as
			// the pref_link_alltime case.
			if (link_date_to.equals("0000-00-00")
					&& (link_time_to.equals("00:00:00") || link_time_to
							.equals("23:59:00"))) {
				date_to = context.getString(
						R.string.pref_link_alltime);
			} else {
				date_to = link_date_to + "   " + link_time_to;
			}
			view_date_to.setText(context.getText(R.string.pref_link_to)
					.toString() + " " + date_to);
		} catch (NullPointerException e) {
			view_date_to.setText("");
		}

		// Unselected rows alternate by position: row 0 gets the first colour, row 1 the second,
		// row 2 the first again.
		if (selected.get(pos)) {
			v.setBackgroundColor(Color.parseColor("#474646"));
		} else {
			int colorPos = pos % colors.length;
			v.setBackgroundColor(colors[colorPos]);
		}
		return v;
	}

	/**
	 * Only records the flag; nothing here redraws, so it shows on the row's next getView.
	 */
	public void UpdateSelected(int pos, boolean val) {
		selected.put(pos, val);
	}

	/**
	 * Replaces the field read by getView and the adapter's own cursor, which gives the row count,
	 * and redraws the rows from the new cursor. The old cursor is not closed.
	 */
	public void UpdateCursor(Cursor new_value) {
		this.c = new_value;
		swapCursor(new_value);
	}

}
