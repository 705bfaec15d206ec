/*
 * Renders each WidgetInfo as a row from checked_list_row, with a caption and a checkbox. Rows are
 * sized so that they share the parent's height evenly. While binding, the adapter copies each
 * row's checked state into selected_widgets, keyed by position.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;

import java.util.ArrayList;

public class Adapter_Widgets_MultiSelect extends ArrayAdapter<Activity_Settings.WidgetInfo> {
    private ArrayList<Activity_Settings.WidgetInfo> items;
    private Context context;
    /**
     * Filled only in getView, so it holds positions that have already been bound; a rebound
     * position is overwritten with its current state.
     */
    private SparseBooleanArray selected_widgets = new SparseBooleanArray();

    public Adapter_Widgets_MultiSelect(Context context, int textViewResourceId, ArrayList<Activity_Settings.WidgetInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;               
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
            // A recycled row is reused, and only the caption, the checkbox and the height are
            // reset.
            View view = convertView;

            if (view == null) {
                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = vi.inflate(R.layout.checked_list_row, parent, false);
            }
            

            Activity_Settings.WidgetInfo info = items.get(position);
            // A null item skips the text and checkbox binding, but the height is still set.
            if (info != null) {

                    TextView textview = (TextView) view.findViewById(R.id.textview_caption);
                    textview.setText(info.getWidgetName());
            
                    CheckBox chekbox_selected = (CheckBox) view.findViewById(R.id.chekbox_selected);
                    chekbox_selected.setChecked(info.getChecked());
                    selected_widgets.append(position, info.getChecked());
            }
            
            // Rows share the parent's height evenly
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Integer division: a 500 px parent with 3 items gives 166 px rows, leaving 2 px
            // unused; a parent not yet laid out has height 0, which gives 0 px rows.
            params.height = parent.getHeight() / items.size();
            view.setLayoutParams(params);
            
            return view;
    }
    
}
