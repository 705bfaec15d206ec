/*
 * Binds a list of Commons.DayInfo to days_list_row views, showing each day's name and a checkbox
 * set from its checked flag.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_Days_MultiSelect extends ArrayAdapter<Commons.DayInfo> {

	/**
	 * The same list given to the superclass; getView reads each row's data from it by position.
	 */
	private ArrayList<Commons.DayInfo> items;
	private Context context;
	private SparseBooleanArray selected_days = new SparseBooleanArray();
	
	public Adapter_Days_MultiSelect(Context context ,int textViewResourceId,
			ArrayList<Commons.DayInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, and the text and checkbox are overwritten for the
		// new position.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.days_list_row, null);
		}
		
		Commons.DayInfo info = items.get(position);
		if (info != null ) {
			TextView textview_day = (TextView) view.findViewById(R.id.textview_day);
			textview_day.setText(info.getDay());
			
			CheckBox chekbox_selected = (CheckBox) view.findViewById(R.id.chekbox_selected);
			chekbox_selected.setChecked(info.getChecked());
			// Records the checked state for each position as it is drawn, so only positions that
			// have been displayed appear in selected_days.
			selected_days.append(position, info.getChecked());
		}
		
		return view;
	}
}
