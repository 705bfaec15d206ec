/*
 * Shows the time entries of one schedule: the rows of the times table whose tm_sc_id equals the
 * schedule id from the launching intent, ordered by tm_time. The user can add, edit and delete
 * them. Adding and editing hand off to Activity_Time_Edit, and deleting cancels each row's alarm
 * through Commons.RemoveAlarm before removing the row. A long click enters multi-select mode, in
 * which short clicks toggle entries of the selected map that the adapter also holds, and the
 * header delete button removes every checked row. After each change the single cursor is requeried
 * and the adapter notified, instead of a new adapter being built.
 */
package com.lorvito.sheduler;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

public class Activity_Schedule_Time  extends ListActivity{
	private SQLiteDatabase db;
	private Cursor cursor;
	private static final String Tag = "Shedulers_time";
	/**
	 * Set in onCreate and cleared by the first onResume, so the list just built in onCreate is not
	 * requeried at once.
	 */
	private boolean is_oncreate = false;
	private ListView lv;
	
	private Adapter_Times adapter;
	
	
	/**
	 * Maps list position to checked state; the same instance is handed to the adapter in
	 * SetAdapter.
	 */
	private SparseBooleanArray  selected = new SparseBooleanArray(); 
    /**
     * True while multi-select mode is on: a long click sets it, select_item clears it once no
     * entry is true, and a confirmed bulk delete clears it.
     */
    private boolean mass_select = false;
    /**
     * Quoted, comma-separated _id list built by deleteSelected and read later by its confirm
     * handler; for example, ids 4 and 9 give '4','9'.
     */
    private String sel_numbers_for_delete;
    
    private String[] displayFields = {"_id", "tm_sc_id", "tm_time", "tm_action", "tm_state", "tm_empty"};
    private int[] displayViews = {R.id.textview_time, R.id.textview_action, R.id.checkbox_status };
    /**
     * Filters the times query and is passed on as _id_schedule to the edit screen.
     */
    private String schedule_id= "";
    String _id = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and the custom title layout is
        // set only after the content view exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.shedulers_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
        
        Logger.i(Tag, "onCreate", false);
        
        is_oncreate = true;
        
		
		try
		{
			// getExtras returns null when the intent carries none; the resulting exception is
			// caught and both ids keep their empty defaults.
			Bundle extras = getIntent().getExtras();
			schedule_id = extras.getString("schedule_id");
			_id = extras.getString("_id");	
		} catch(NullPointerException e)
		{
			
		}		
        
        ImageButton create_time = (ImageButton)findViewById(R.id.header_create);
        create_time.setOnClickListener(new View.OnClickListener() {                       
            public void onClick(View v) 
            {
        			// Creation passes the _id received from the launching intent, not the id of a
        			// list row.
        			create_or_edit(true, _id);       	
            }
        });  
        
        ImageButton delete_time = (ImageButton)findViewById(R.id.header_delete_all);
        delete_time.setOnClickListener(new View.OnClickListener() {                       
            public void onClick(View v) 
            {
        			deleteSelected();         	
            }
        });  
        
		lv = getListView();		
		
		// The database is opened before SetAdapter, which queries it straight away.
		db = SQL_DataBaseManager.getInstance().openDatabase();
		
		SetAdapter();
		
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	           @Override
	           public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id)
	           {
	        	    // A long click both enters multi-select mode and toggles the pressed row, so
	        	    // that row becomes the first selection.
	        	    mass_select = true;
	        	   
	        	   select_item(position);
	               return true;
	           }
	    });
			
	}
	
	private void SetAdapter()
	{
		try
		{		
			// The result stays open as the cursor field for the whole activity; UpdateAdapter
			// requeries it and onDestroy closes it.
			cursor = db.rawQuery("SELECT * FROM times WHERE tm_sc_id=? ORDER BY tm_time", new String[] { String.valueOf(schedule_id) });
			// Seeds one false entry per row position, so a list of three rows starts as {0:false,
			// 1:false, 2:false}.
			for (int i = 0; i < cursor.getCount(); i++)
			{
				 selected.append(i, false ); 				
			}
			
			adapter = new Adapter_Times(this, R.layout.schedule_time_row, cursor, displayFields, displayViews, 0, selected);
			
			lv.setAdapter(adapter);
		}catch(SQLiteException e)
		{
			// On failure the adapter stays null, and UpdateAdapter then does nothing.
			Logger.e(Tag, "", e, false);			
		}	
	}
	
	private void UpdateAdapter()
	{			
		if(cursor != null &&  adapter != null)
		{
			// The adapter is notified only when requery reports success.
			if (cursor.requery())
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        
    	// In multi-select mode a short click only toggles the row instead of opening the menu.
    	if (mass_select)
    	{
    		select_item(position);
    	}
    	else
    	{
	    	SQLiteCursor cursor =(SQLiteCursor)l.getItemAtPosition(position); 
			// The id is read now and captured as final, so the dialog handlers act on the row that
			// was clicked.
			final String _id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	    	
			final CharSequence[] items = {getString(R.string.menu_edit), getString(R.string.menu_delete), getString(R.string.cancel)};
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.menu_title));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// Choices are matched by their label text, not by index; Cancel matches no
			    	// branch, so the list dialog simply closes.
			    	if (items[item].equals(getString(R.string.menu_edit)))
	    			{
			    			create_or_edit(false, _id);
	    			}
	    			else if (items[item].equals(getString(R.string.menu_delete)))
	    			{
	    				AlertDialog.Builder alert = new AlertDialog.Builder(Activity_Schedule_Time.this)
	    					.setMessage(getString(R.string.delete_sc_message))
	    					.setTitle(getString(R.string.delete_title))
	    					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	    			            public void onClick(DialogInterface dialog, int which) {
	    			            	
	    			            	// The alarm is removed first, with the row id as an int, and
	    			            	// then the row is deleted and the cursor requeried.
	    			            	Commons.RemoveAlarm(getApplicationContext(), Integer.valueOf(_id));
	    			            	
	    			            	String query = "DELETE FROM times WHERE _id like '"+_id+"'";
	    			        		db.execSQL(query);
	    			        		UpdateAdapter();
	    			        		
	    			        		Commons.ShowToast(getApplicationContext(), getString(R.string.all_deleted));  			        		
	    			            }
	    			        })
	    			        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	    			            public void onClick(DialogInterface dialog, int which) { 
	    			            	dialog.dismiss();
	    			            }
	    			        });
	    				             
	    				alert.show();
	    			}   	
	    			else if (items[item].equals(getString(R.string.menu_test)))
	    			{
	    				Commons.RestartAllAlarms(getApplicationContext());
	    			}
			    }
			}).show();
    	}
    }
	
	/**
	 * Request code 1001 is sent, but onActivityResult branches on the result code alone.
	 */
	private void create_or_edit(boolean is_create, String _id)
	{
			Intent intent = new Intent(Activity_Schedule_Time.this, Activity_Time_Edit.class);
			intent.putExtra("is_create", is_create);
			intent.putExtra("_id", _id);
			intent.putExtra("_id_schedule", schedule_id);			
			startActivityForResult(intent, 1001);	
	}
	
	private void deleteSelected()
	{
		// Reset on every press so ids from an earlier run are not carried into this list.
		sel_numbers_for_delete = "";
		ListView lv = getListView();            
        // Keys of selected are list positions; each true entry is mapped back to its row's _id
        // through the list item at that position.
        for (int i = 0; i < selected.size(); i++)
        {
            if (selected.valueAt(i))
            {
            	SQLiteCursor cursor = (SQLiteCursor)lv.getItemAtPosition(selected.keyAt(i));
        		final String _id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        		if (sel_numbers_for_delete.equals(""))
        		{
        			sel_numbers_for_delete = "'" + _id + "'";
        		}
        		else
        		{
        			sel_numbers_for_delete = sel_numbers_for_delete + ",'" + _id + "'";
        		}	    		
            }
        }
        
		Logger.i(Tag, "numbers_for_delete = " + sel_numbers_for_delete, false);
		
		// With no checked rows no dialog is shown, only the nothing_for_delete toast.
		if (!sel_numbers_for_delete.equals(""))
		{			
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.delete_sc_all_message))
			.setTitle(getString(R.string.delete_title))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	ListView lv = getListView();    	           
	            	
	            	// Alarms are cancelled before the DELETE and the requery, while the selected
	            	// positions still point at the rows being removed.
	            	for (int i = 0; i < selected.size(); i++)
	                {
	                    if (selected.valueAt(i))
	                    {
	                    	SQLiteCursor cursor = (SQLiteCursor)lv.getItemAtPosition(selected.keyAt(i));
	                		final String _id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	                		Commons.RemoveAlarm(getApplicationContext(), Integer.valueOf(_id));
	                    }
	                }
	            	
	            	// One statement removes all checked rows, using the IN list built when the
	            	// dialog was opened.
	            	String query = "DELETE FROM times WHERE _id in (" +sel_numbers_for_delete + ")";
	        		db.execSQL(query);	      		
	        		UpdateAdapter();
	        		
	        		Commons.ShowToast(getApplicationContext(), getString(R.string.all_deleted));
	            	
	        		// Emptying the map and clearing the flag ends multi-select mode; later toggles
	        		// add their keys again through put.
	        		selected.clear();
	        		mass_select = false;
	            }
	        })
	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { 
	            	dialog.dismiss();
	            }
	        });
			             
			alert.show();		
		}
		else
		{
			Commons.ShowToast(getApplicationContext(), getString(R.string.nothing_for_delete));
		}	
	}
	
	/**
	 * Flips the row's checked state, then counts false entries, and ends multi-select mode when
	 * every entry is false. With three rows, toggling position 1 leaves 2 of 3 unchecked, so the
	 * mode stays on; toggling it again makes 3 of 3 unchecked, so the mode ends.
	 */
	private void select_item(int position)
	{
		boolean is_selected;
	    is_selected = selected.get(position);
	    selected.put(position, !is_selected);
	    
	    int unchecked = 0;
	    
	    for (int i = 0; i < selected.size(); i++)
	    {
	    	if (!selected.valueAt(i))
	    	{
	    		 unchecked = unchecked + 1;
	    	}
	    }
	    
	    // leave selection mode once nothing is selected
	    if (unchecked == selected.size())
    	{
    		mass_select = false;
    	}
		
	    // Requeries so the adapter is notified of the changed selection.
	    UpdateAdapter();
	}
	
	 @Override
	 protected void onActivityResult(int requestCode,
	                                    int resultCode,
	                                    Intent data) {
		 Logger.i(Tag, "onActivityResult", false); 
		 // Switches on the result code returned by the edit screen; any other code leaves the
		 // table unchanged.
		 switch (resultCode)
		 {			 
			 case Constants.TIME_EDIT_BACK_CODE:
				 // drop time rows that were never filled in
				 String update_query = "DELETE FROM times WHERE tm_empty='"+ 0 +"'";
		 		 // This runs before onResume, whose requery then drops the deleted rows from the
		 		 // list.
		 		 db.execSQL(update_query);
				 break;
		 }		 
	 }
	
	 @Override
	 public void onPause()
	 {
		 super.onPause();
	 }
	 
	 
	@Override
	public void onResume()
	{
		super.onResume();
		// The first resume follows onCreate, which has just built the cursor, so only later
		// resumes requery, for example on returning from the edit screen.
		if (!is_oncreate)
		{
			UpdateAdapter();
		}
		else
		{
			is_oncreate = false;
		}
	}
	
	@Override
	public void onDestroy()
	{
		// The cursor is null if the query in SetAdapter failed.
		if (cursor != null)
		{
			cursor.close();
		}
		super.onDestroy();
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
