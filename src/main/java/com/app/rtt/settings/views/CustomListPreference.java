/*
 * Replaces the stock list preference dialog with a borderless panel dialog inflated from its own
 * layout, showing entries as radio rows under a close button. showDialog sizes the window from the
 * visible display frame, copies getEntries into a private adapter and marks the row whose value is
 * stored. A row tap maps its position into getEntryValues, offers that value to the change
 * listener, saves it if accepted and dismisses the dialog. The inner adapter reads the outer
 * preference's context and entry count, so it only works inside this class.
 */
package com.app.rtt.settings.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class CustomListPreference extends ListPreference{

	/**
	 * Kept from the constructor for inflating layouts, reading resources and building the dialog,
	 * both here and in the inner adapter.
	 */
	private Context context;
	
	public CustomListPreference(Context context) {
        super(context);
        this.context = context;
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
        this.context = context;
	}
	
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
      // Clears the buttons, title, custom view and adapter on the builder, so the stock list
      // dialog carries none of them; the dialog the user sees is built by hand in showDialog.
      builder.setPositiveButton(null,null);
      builder.setNegativeButton(null,null);
      builder.setTitle(null);
      builder.setView(null);
      builder.setAdapter(null,null);
    }

	@Override
	protected void showDialog(Bundle state)
	{
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myDialogView = inflater.inflate(R.layout.dlg_list_with_apply, null, false);
		// Panel theme plus the transparent background set below leave the inflated layout to draw
		// the whole frame.
		final Dialog dlg = new Dialog(context, android.R.style.Theme_Panel);
		
		//setup size of dialog
		Rect displayRectangle = new Rect();
		Window window = dlg.getWindow();
		// The visible frame is read from the new dialog's own decor view, and only its width is
		// used for both dialog dimensions below.
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.setContentView(myDialogView);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		int orientation = context.getResources().getConfiguration().orientation;
		// change size of dialog depending on orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// Landscape: for a visible width of 2000 px the dialog is 1400 wide and 1000 high; any
        	// orientation other than these two keeps the layout's own size.
        	dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
        	// Portrait gives a square: a width of 1080 px yields 972 by 972.
        	dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }
        
	    ArrayList<String> list_items = new ArrayList<String>();
	    // Entries keep their order, so a row position indexes both getEntries and getEntryValues.
	    for (int i = 0; i < getEntries().length; i++){
	    	String item = getEntries()[i].toString();
	    	list_items.add(item);
	    }

	    final CustomListAdapter adapter = new CustomListAdapter(context, R.layout.radio_list_row, list_items);
	    
	    //get ListView from dialog layout
	    ListView list = (ListView) dlg.findViewById(R.id.list_dlg);
	    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    //set index from previous
	    adapter.setSelectedIndex(findIndexOfValue(getValue()));
	    list.setAdapter(adapter);
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos,
						long id) {
	    	        // The value is stored only if the change listener accepts it, yet the dialog
	    	        // closes either way.
	    	        String value = getEntryValues()[pos].toString();
	    	        if (callChangeListener(value)) {
	    	            setValue(value);
	    	        }
	    	        dlg.dismiss();
				}
			}        
	    );
	    
	    // Closing through this button leaves the stored value unchanged.
	    Button close = (Button) dlg.findViewById(R.id.apply_btn_dlg);
	    close.setText(this.context.getString(com.lorvito.updater.R.string.close));
	    close.setOnClickListener(
	    		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				}
	    );
	    
	    dlg.show();
	}
	
	@Override
    protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		Logger.i("", "onDialogClosed", false);
	}
		
    /**
     * Renders each entry as a caption plus a radio button that is checked only at selectedIndex.
     */
    private class CustomListAdapter extends ArrayAdapter<String> {
	        
		private ArrayList<String> items;
		/**
		 * -1 means no row is shown as selected.
		 */
		private int selectedIndex = -1;
		
	    public CustomListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
	            super(context, textViewResourceId, objects);
	            items = objects;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View view = convertView;
	            if (view == null) {
	                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    view = vi.inflate(R.layout.radio_list_row, parent, false);
	            } 
	                ViewGroup.LayoutParams params = view.getLayoutParams();
	                // spread rows over the list height when they would be taller than 60px
	                int new_height = parent.getHeight() / getEntries().length;
	                // Example: a 600 px list with 5 entries gives 120, so every row is stretched
	                // to 120 px; with 15 entries it gives 40 and the layout's own row height
	                // stays.
	                if (60 < new_height) params.height = new_height;
                    view.setLayoutParams(params);
	                
                    TextView text = (TextView) view.findViewById(R.id.textview_caption);
                    text.setText(items.get(position));
	                    
                    RadioButton rbSelect = (RadioButton)view.findViewById(R.id.radio_selected);
                    // Set explicitly both ways because recycled row views would otherwise keep the
                    // check state of an earlier row.
                    if ( selectedIndex == position) rbSelect.setChecked(true);
                    else rbSelect.setChecked(false);

	                    
	                return view;
	        }
	            
	        public void setSelectedIndex( int index ) {
	        	this.selectedIndex = index;
	        }
	  }    
          
 }
