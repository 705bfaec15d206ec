/*
 * Renders permission_info rows into checked_list_row_hint views, showing the title, the summary
 * and a checkbox that mirrors the row's checked flag. It holds the same list it passes to
 * ArrayAdapter, the one the activity built, so UpdateData changes what getItem and getView return.
 * UpdateData does not redraw; the activity calls notifyDataSetChanged after it. Summary heights
 * are fixed per screen-size class.
 */
package com.app.rtt.permissions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;

import java.util.ArrayList;

public class Adapter_Permissions_List extends
		ArrayAdapter<Activity_Permissions_List.permission_info> {
	private Context context;
	/**
	 * Same list object given to super, so getItem and this field always agree.
	 */
	private ArrayList<Activity_Permissions_List.permission_info> items;

	public Adapter_Permissions_List(Context context, int textViewResourceId,
			ArrayList<Activity_Permissions_List.permission_info> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row is reused and only a missing one is inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.checked_list_row_hint, null);
		}

		Activity_Permissions_List.permission_info object = items.get(position);

		// A null item returns the view as it was, with no fields set.
		if (object != null) {

			TextView title = (TextView) v.findViewById(R.id.permission_title);
			title.setText(object.get_title());

			TextView summary = (TextView) v
					.findViewById(R.id.permission_summary);
			summary.setText(object.get_summary());
			// setHeight takes pixels: 140 on normal, large and xlarge screens and 80 on small
			// ones. Any other size class keeps the layout's own height.
			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				summary.setHeight(80);
				summary.setMinimumHeight(80);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
			} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				summary.setHeight(140);
				summary.setMinimumHeight(140);
			}

			CheckBox chekbox_selected = (CheckBox) v
					.findViewById(R.id.permission_checkbox);
			// The checkbox only shows the stored flag; taps are handled by the activity's item
			// listener.
			chekbox_selected.setChecked(object.get_checked());
		}
		return v;
	}

	/**
	 * Replaces the item at position in the shared list; an out-of-range position throws
	 * IndexOutOfBoundsException. The caller must call notifyDataSetChanged to redraw.
	 */
	public void UpdateData(int position,
			Activity_Permissions_List.permission_info object) {
		this.items.set(position, object);
	}
}
