/*
 * Lists the saved links from link_table and, when one is tapped, sends its details through
 * Connection.ConnetToLGT before offering it for sharing. onCreate first checks the table. With no
 * rows it shows a dialog that offers to open Activity_Link; otherwise SetAdapter queries again and
 * binds the rows through SQL_LinkCursorAdapter. A tap reads the row's link_address, looks up its
 * password and date-time bounds, and starts CheckMonitoringLink with action "3". On a JSON reply
 * whose result is ok, the task builds a readable time range and a page address from the m_platform
 * preference and passes them to Commons.ShareChooser.
 */
package com.app.rtt.links;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Connection;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ShareLink extends ListActivity {

/**
 * Cursor over all link rows. SetAdapter reassigns it and hands it to startManagingCursor.
 */
private Cursor mCursor;

	private boolean is_oncreate = false;
	
	private static final String Tag = "RTT_ShareLink";
	private SQL_LinkCursorAdapter adapter;

	/**
	 * Columns read from link_table, in the order given to the adapter. _id is included because
	 * Android cursor adapters require that column.
	 */
	private String[] displayFields = new String[] { 
  		"_id", 
  		"link_address",
  		"link_name",
  		"link_password",
  		"link_date_from",
  		"link_date_to",
  		"link_time_from",
  		"link_time_to",
  		};
    /**
     * Empty list of target views, so no column-to-view pairs are passed from here.
     */
    private int[] displayViews = new int[] { 
		};
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_form);
		
        Logger.i(Tag, "onCreate", false);
		
		is_oncreate = true;
		
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		
		// Selection text: the always-true condition 1 matches every row, and the rest orders the
		// rows by _id.
		String select = "1 order by _id";
		try{
			mCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, select, "link_table");
		}catch(SQLiteException ex){
			mCursor = null;
		}
		
		// Only an empty result leads to the dialog. A failed query leaves mCursor null and falls
		// through to SetAdapter, which tries again. The first cursor is closed in both branches
		// because SetAdapter opens its own.
		if((mCursor != null) && (mCursor.getCount() <= 0)){
			mCursor.close();
			//If we haven't links - suggest to enter to creation of links
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setCancelable(false)				
			.setTitle("")
			.setMessage(getString(R.string.link_share_nolinks))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				// Yes opens link management and finishes this list, so Back does not return to it.
				public void onClick(DialogInterface dialog, int which) {											
					//Go to link monitoring
					Intent mainIntent = new Intent(Activity_ShareLink.this, Activity_Link.class);
					startActivity(mainIntent);
					finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					finish();
				}
			});
			// The dialog is not cancelable, so it can only be left through Yes or No, and each of
			// them finishes this screen.
			alert.show();
		}
		else{
			if(mCursor != null){
				mCursor.close();
			}
		    SetAdapter();
		}
	}
	
	/**
	 * Background request for one link. Its parameters are positional, and its result is the raw
	 * reply of ConnetToLGT; onPostExecute treats a null reply as a connection failure.
	 */
	class CheckMonitoringLink extends AsyncTask<String, Void, String> {
		/**
		 * Held weakly so that a finished activity can still be collected; onPostExecute checks it
		 * before touching the UI.
		 */
		private WeakReference<Activity_ShareLink> mainActivityWeakRef = null;
		
		String action = "";
		String link_id = "";
		String link_name = "";
		String link_pass = "";
		String date_start = "";
		String date_stop = "";
		String time_start = "";
		String time_stop = "";
		
		public CheckMonitoringLink(Activity_ShareLink act_ShareLink) {
          mainActivityWeakRef = new WeakReference<Activity_ShareLink>(act_ShareLink);
        }

		@Override
		protected String doInBackground(String... params) {
			// Indexes 0 to 7 are action, link id, name, password, start date, stop date, start
			// time and stop time. Any index past the array's end leaves that field empty, and an
			// empty array leaves all of them empty.
			if(params.length > 0){
				try{
					action = params[0];
				}
				catch(IndexOutOfBoundsException ex){
					action = "";
				}
				try{
					link_id = params[1];
				}
				catch(IndexOutOfBoundsException ex){
					link_id = "";
				}
				try{
					link_name = params[2];
				}
				catch(IndexOutOfBoundsException ex){
					link_name = "";
				}
				try{
					link_pass = params[3];
				}
				catch(IndexOutOfBoundsException ex){
					link_pass = "";
				}
				try{
					date_start = params[4];
				}
				catch(IndexOutOfBoundsException ex){
					date_start = "";
				}
				try{
					date_stop = params[5];
				}
				catch(IndexOutOfBoundsException ex){
					date_stop = "";
				}
				try{
					time_start = params[6];
				}
				catch(IndexOutOfBoundsException ex){
					time_start = "";
				}
				try{
					time_stop = params[7];
				}
				catch(IndexOutOfBoundsException ex){
					time_stop = "";
				}
		    }
			// Runs on the worker thread and passes all eight fields, even the empty ones.
			return Connection.ConnetToLGT(Activity_ShareLink.this, link_id, action, link_name, link_pass, date_start, date_stop, time_start, time_stop);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String reply) {
			super.onPostExecute(reply);
			
		    // Skips all UI work if the activity is gone or finishing, so a reply that arrives
		    // after the user left shows nothing.
		    if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
		    	if(reply != null){
					//Define action type
					if(action.equals("3")){
						
						// Only action 3 is handled. A reply that is not JSON leaves obj null, and
						// a missing result field leaves answer_code empty; either way the task
						// ends silently.
						JSONObject obj = null;
						try {
							obj = new JSONObject(reply);
						} catch (JSONException e) {
						}
						
						if(obj != null){
							String answer_code = "";
							try {
								answer_code = obj.getString("result");
							} catch (JSONException e) {
							}
							if(answer_code.equalsIgnoreCase("ok")){
								String range_to = "";
								String range_from = "";
								// A date of 0000-00-00 is treated as an open bound and shown as
								// the all-time text. When both bounds are open, only range_from is
								// set and range_to stays empty. Otherwise each side is either the
								// all-time text or the date, a space and the time. For example, an
								// open start with a set stop gives the all-time text and then the
								// stop date and time.
								if(date_start.equals("0000-00-00") && date_stop.equals("0000-00-00")){
									range_from = getString(R.string.pref_link_alltime);
								}
								else{
									if(date_start.equals("0000-00-00")){
										range_from = getString(R.string.pref_link_alltime);
									}
									else{
										range_from = date_start + " " + time_start;
									}
									if(date_stop.equals("0000-00-00")){
										range_to = getString(R.string.pref_link_alltime);
									}
									else{
										range_to = date_stop + " " + time_stop;
									}
								}
								String platform = PreferenceManager.getDefaultSharedPreferences(Activity_ShareLink.this).getString("m_platform", "");
								if(!platform.equals("")){
									Commons.ShareChooser(Activity_ShareLink.this, "http://" + platform + "/dv_" + link_id + ".html", link_pass, range_from, range_to);
								}
								else{
									CustomTools.ShowToast(Activity_ShareLink.this, getString(R.string.pref_link_empty_platform));
								}
							}
						}
					}
		    	}
		    	else{
					// A null reply from ConnetToLGT is reported as a connection error.
					CustomTools.ShowToast(Activity_ShareLink.this, getString(R.string.pref_link_lgt_connection_error));
				}
		    }
		}
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The list item is the adapter's cursor moved to this row, so its link_address column
		// identifies the link.
		SQLiteCursor addr_cursor = (SQLiteCursor)l.getItemAtPosition(position);
		String link_addr = addr_cursor.getString(addr_cursor.getColumnIndexOrThrow("link_address"));

		String[] fields = new String[] { 
	  		"link_password",
	  		"link_date_from",
	  		"link_date_to",
	  		"link_time_from",
	  		"link_time_to",
	  		};
		Cursor cursor = null;
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try{
			// The address is quoted with sqlEscapeString before it goes into the LIKE clause. With
			// no matching row the task still runs with an empty password and empty bounds; a
			// failed query leaves cursor null and starts no task.
			cursor = SQL_DataBaseWrapper.GetValues(db, fields, 
		    		"link_address like " + DatabaseUtils.sqlEscapeString(String.valueOf(link_addr)), 
		    		"link_table");
		}catch(SQLiteException ex){
		}
		if(cursor != null){
			int cursor_size = cursor.getCount();
			String link_password = "";
			String link_date_from = "";
			String link_date_to = "";
			String link_time_from = "";
			String link_time_to = "";
			if(cursor_size > 0){
				cursor.moveToFirst();
				link_password = cursor.getString(0);
				link_date_from = cursor.getString(1);
				link_date_to = cursor.getString(2);
				link_time_from = cursor.getString(3);
				link_time_to = cursor.getString(4);					
			}
			
			// The address is sent as the link id and the name is sent empty. The values were
			// already copied into strings, so closing the cursor right after execute does not
			// affect the task.
			new CheckMonitoringLink(Activity_ShareLink.this).execute("3", link_addr, "", link_password, link_date_from, link_date_to, link_time_from, link_time_to);
			cursor.close();
		}
		// Balances the openDatabase call above, whether or not the query succeeded.
		SQL_DataBaseManager.getInstance().closeDatabase();
	}	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(is_oncreate == true){
			is_oncreate = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.link_share_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Opens link management and finishes this list, so Back does not return to it.
		case R.id.link_management:
			Intent mainIntent = new Intent(Activity_ShareLink.this, Activity_Link.class);
			startActivity(mainIntent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void SetAdapter() {
  	
    	String select = "1 order by _id";
    	SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
    	try{
        	mCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, select, "link_table");
    	} catch(SQLiteException ex){
    		mCursor = null;
    	}
        
        if(mCursor != null){
        	// startManagingCursor ties the cursor to the activity's lifecycle, which is why it is
        	// not closed here.
        	startManagingCursor(mCursor);
    		
        	// One false entry per row index, handed to the adapter as the starting per-row flags.
        	SparseBooleanArray selected = new SparseBooleanArray();
        	for(int i = 0; i < mCursor.getCount(); i++)
            {
                selected.append(i, false);
            }
        	
	        adapter = new SQL_LinkCursorAdapter(this, R.layout.link_list_row, mCursor, displayFields, displayViews, selected);
        
	        setListAdapter(adapter);
        }
        // Pairs with openDatabase above; the managed cursor stays open for the adapter.
        SQL_DataBaseManager.getInstance().closeDatabase();
    }
}
