package com.app.realtimetracker;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The maps of R.array.mmaps, one row of layout mapslist each.
 */
public class Adapter_MapsList extends ArrayAdapter<String> {

	public Adapter_MapsList(Context context) {
		// The map_name view of each row shows one entry of mmaps, in array order.
		super(context, R.layout.mapslist, R.id.map_name, context.getResources().getStringArray(R.array.mmaps));
	}
}
