/*
 * Lists the user's monitoring links in a selectable list and keeps them in step with the server
 * through five numbered actions run off the UI thread. Header buttons start creation, full
 * synchronisation and deletion of the selected rows. A tap opens a per-link menu, unless
 * multi-select mode is on, in which case it toggles the row. Creation and editing go through
 * Activity_CreateLink and come back in onActivityResult, which writes the table first and then
 * calls the server. Every table change is followed by UpdateAdapter, so the shared cursor and the
 * selection array handed to the adapter stay current.
 */
package com.app.rtt.links;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Connection;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of monitoring links kept in the local link_table and mirrored on the LGT server. Each
 * server call runs in CheckMonitoringLink, and the table is updated after the reply.
 */
public class Activity_Link extends ListActivity
{
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	private final static String Tag = "RTT_Link";
	/**
	 * Set in onCreate and cleared on the first onResume.
	 */
	private boolean is_oncreate = false;
	//для показа
	private String[] displayFields = new String[]{"_id","link_address","link_name","link_password","link_date_from","link_date_to","link_time_from","link_time_to"};
	/**
	 * Handed to SQL_LinkCursorAdapter as its view-id list and holds no ids.
	 */
	private int[] displayViews = new int[] { };
    
	/**
	 * Built once in SetAdapter over mCursor. Afterwards it is only refreshed, never replaced.
	 */
	private SQL_LinkCursorAdapter adapter;
	/**
	 * Checked state keyed by list position. The same instance is given to the adapter, so toggling
	 * it here changes what the adapter sees after the next UpdateAdapter.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();
	
	/**
	 * Cursor over every row of link_table in _id order. It backs the adapter and is re-run by
	 * UpdateAdapter.
	 */
	private Cursor mCursor = null;
	
	/**
	 * Default shared preferences. They are read for the login check and for the platform host used
	 * to build share links.
	 */
	private SharedPreferences settings;
	private ProgressBar progress;
	
	/**
	 * Comma-joined link addresses built by DeleteLinks. It is a field because the confirm-dialog
	 * callback reads it later.
	 */
	private String sel_numbers_for_delete = "";
	/**
	 * True while multi-select mode is on. A long press sets it, and select_item clears it once no
	 * row is checked.
	 */
	private boolean mass_select = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView, and setFeatureInt only works
		// after it, so these three steps must keep this order.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.link_form);
    	this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.link_header);
    	
    	Logger.i(Tag, "onCreate", false);
    	
    	is_oncreate = true;
    	progress = (ProgressBar) findViewById(R.id.link_progress);
    	
    	//чтение настроек
    	settings = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// The local table is discarded when the login and password are both empty, or when the
    	// login differs from the one stored as old_login. This keeps one account's links from
    	// being shown under another.
    	if ((settings.getString("pref_lgt_login", "").equals("") &&
    		settings.getString("pref_lgt_passwd", "").equals("")) ||
    		!settings.getString("old_login", "").equals(settings.getString("pref_lgt_login", "")))
    	{
    		// Dropping is enough; CreateTable below recreates the table empty.
    		String sql = "DROP TABLE IF EXISTS link_table";
    		SQL_DataBaseWrapper.ExecuteQuery(sql);
            
    		//сохраняем новый пользователь для проверки следующий раз
            SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    		// Stores the current login so the next onCreate compares against it. With an empty
    		// login, an empty string is stored.
    		settings_editor.putString("old_login", settings.getString("pref_lgt_login", ""));
    		settings_editor.commit();
    	}
    	
    	// The table must exist before SetAdapter queries it.
    	CreateTable(); // если нет
    	SetAdapter();
    	
    	ImageButton create_link = (ImageButton)findViewById(R.id.header_link_create);
    	create_link.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				CreateNewLink();
			}
		});
    	
    	ImageButton sync_links = (ImageButton)findViewById(R.id.header_link_synchronize);
    	sync_links.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				SynchronizeLinks();
			}
		});
    	
    	ImageButton delete_links = (ImageButton)findViewById(R.id.header_link_delete_all);
    	delete_links.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{   
				DeleteLinks();
			}
		});

    	// A long press switches on multi-select mode and toggles the pressed row. Later taps in
    	// onListItemClick then toggle rows instead of opening the menu.
    	ListView lv = getListView();
    	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    	{
			public boolean onItemLongClick(AdapterView<?> adapterview, View view, int position, long id) 
			{
				mass_select = true;
				select_item(position);
				return true;
			}
		});
	}
	
	//экранирование кавычек для строковых литералов SQL
	private static String EscapeSql(String value)
	{
		// Doubles each single quote so a value can sit inside a quoted SQL literal, for example
		// it's becomes it''s. A null input gives null back.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Flips the checked state at a position, then leaves multi-select mode when every entry is
	 * false. For example, with three entries where only position 1 is true, toggling position 1
	 * makes all three false, so unchecked equals size and mass_select becomes false.
	 */
	private void select_item(int position)
	{
		//проверяем отмечана ли строка
		boolean is_selected = selected.get(position);
		//делаем противоположное значние для данного пункта
		selected.put(position, !is_selected);
		
		//проверка на то что сняты все отметки
		int unchecked = 0;
		for (int i = 0; i < selected.size(); i++)
		{
			if (!selected.valueAt(i))
				unchecked += 1;
		}
		
		if (unchecked == selected.size())
			mass_select = false;

		// Re-runs the cursor so the adapter redraws the changed check marks.
		UpdateAdapter();
	}
    
    //клик на строке
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	if (mass_select)
    	{
    		select_item(position);
    	}
    	else
    	{
	    	// The adapter item is the shared cursor moved to the tapped row, so the address is
	    	// read from that row.
	    	SQLiteCursor cursor = (SQLiteCursor) l.getItemAtPosition(position);
			final String link_addr = cursor.getString(cursor.getColumnIndexOrThrow("link_address"));
	    	
	    	//формируем меню выбора
	    	final CharSequence[] items = {getString(R.string.menu_link_send), getString(R.string.menu_link_copy), getString(R.string.menu_link_edit), getString(R.string.menu_link_delete), getString(com.app.lgtregistration.R.string.cancel)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.menu_link_title));
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item) 
				{
					// The chosen entry is matched by comparing its label with the string
					// resources, so each branch depends on those labels staying distinct.
					if (items[item].equals(getString(R.string.menu_link_send)))
					{
		        		// The bar is hidden again in onPostExecute.
		        		progress.setVisibility(View.VISIBLE);
		        		
		        		String[] values = new String[]{"link_password","link_date_from","link_date_to","link_time_from","link_time_to"};
		        		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		        		// The row is looked up again by address to get its password and range. If
		        		// no row matches, empty strings are sent.
		        		Cursor cursor = SQL_DataBaseWrapper.GetValues(db, values, "link_address like '" + EscapeSql(link_addr) + "'", "link_table");
		     
		        		int cursor_size = cursor.getCount();
		        		String link_password = "";
		        		String link_date_from = "";
		        		String link_date_to = "";
		        		String link_time_from = "";
		        		String link_time_to = "";
		        		if (cursor_size > 0)
		        		{
		        			cursor.moveToFirst();
		        			
		        			link_password = cursor.getString(0);
		        			link_date_from = cursor.getString(1);
		        			link_date_to = cursor.getString(2);
		        			link_time_from = cursor.getString(3);
		        			link_time_to = cursor.getString(4);
		        		}
		        		cursor.close();
	        			SQL_DataBaseManager.getInstance().closeDatabase();
	        			
		        		//действие, ссылка, имя, пароль, дата с, дата по, время с, время по
		        		String[] params = new String[]{"3", link_addr, "", link_password, link_date_from, link_date_to, link_time_from, link_time_to};
		        		// Action 3 asks the server about this link. On an ok reply, onPostExecute
		        		// builds the share text from the values passed here.
		        		new CheckMonitoringLink().execute(params);
					}
					else if (items[item].equals(getString(R.string.menu_link_copy)))
					{
						String platform = settings.getString("m_platform", "");
						if (!platform.equals(""))
						{
							// The share link is built from the m_platform preference and the link
							// address. Nothing is copied while the platform is unset.
							String link = "http://" + platform + "/dv_" + link_addr + ".html";
							CustomTools.CopyToClipboard(Activity_Link.this, link);
						}
						else
						{
							CustomTools.ShowToast(Activity_Link.this, getString(R.string.pref_link_empty_platform));
						}
					}
					else if (items[item].equals(getString(R.string.menu_link_edit)))
					{
						// Opens the editor in edit mode. The address travels as link_id and comes
						// back to onActivityResult as the key for the UPDATE.
						Intent intent = new Intent(Activity_Link.this, Activity_CreateLink.class);
						intent.putExtra("is_create", false);
						
						String[] values = new String[]{"link_name","link_password","link_date_from","link_date_to","link_time_from","link_time_to"};
		        		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		        		Cursor cursor = SQL_DataBaseWrapper.GetValues(db, values, "link_address like '" + EscapeSql(link_addr) + "'", "link_table");
		        		int cursor_size = cursor.getCount();
		        		if (cursor_size > 0)
		        		{
		        			cursor.moveToFirst();
		        			
		        			String link_name = cursor.getString(0);
		        			String link_password = cursor.getString(1);
		        			String link_date_from = cursor.getString(2);
		        			String link_date_to = cursor.getString(3);
		        			String link_time_from = cursor.getString(4);
		        			String link_time_to = cursor.getString(5);
		        			
		        			intent.putExtra("link_id", link_addr);
		        			intent.putExtra("link_name", link_name);
		        			intent.putExtra("link_password", link_password);
		        			intent.putExtra("link_date_from", link_date_from);
		        			intent.putExtra("link_date_to", link_date_to);
		        			intent.putExtra("link_time_from", link_time_from);
		        			intent.putExtra("link_time_to", link_time_to);
		        		}
		        		cursor.close();
	        			SQL_DataBaseManager.getInstance().closeDatabase();
	        			
	        			// If no row matched, the editor starts with only is_create set to false.
	        			startActivityForResult(intent, Constants.CREATE_LINK_BACK_CODE);
					}
					else if (items[item].equals(getString(R.string.menu_link_delete)))
					{
						if (link_addr != null && !link_addr.equals(""))
						{
							//удаление только текущего номера
							new AlertDialog.Builder(Activity_Link.this)
									.setMessage(getString(R.string.pref_link_delete_link))
									.setTitle(getString(R.string.pref_link_delete_all_selected_title))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											progress.setVisibility(View.VISIBLE);
											// Action 2 with a single address and no comma, so
											// onPostExecute takes its single-row delete branch.
											new CheckMonitoringLink().execute("2", link_addr);
										}
									})
									.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.dismiss();
										}
									}).show();
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.pref_link_lgt_nothing_to_delete), Toast.LENGTH_LONG).show();
						}
					}
				}
			}).show();
    	}
    }
    
    /**
     * Opens the editor in create mode. The result is handled in onActivityResult.
     */
    private void CreateNewLink()
    {
    	Intent intent = new Intent(this, Activity_CreateLink.class);
    	intent.putExtra("is_create", true);
		
		startActivityForResult(intent, Constants.CREATE_LINK_BACK_CODE);
    }
    
    private void SynchronizeLinks()
    {
		progress.setVisibility(View.VISIBLE);
		// Action 5 with an empty link id. The reply's Data array replaces the whole local table.
		new CheckMonitoringLink().execute("5", "");
    }
    
    private void DeleteLinks()
    {
    	// Reset first so addresses from an earlier attempt are not sent again.
    	sel_numbers_for_delete = "";
    	
		ListView lv = getListView();
		for (int i = 0; i < selected.size(); i++)
		{
			if (selected.valueAt(i))
			{
				// Keys of the selection array are list positions, so each checked position is
				// mapped back to its row to read the address.
				SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
				String link_addr = cursor.getString(cursor.getColumnIndexOrThrow("link_address"));
				
				// Builds a comma-joined list. For example, checked rows with addresses A and B
				// give "A,B", which the delete reply later splits into an IN list.
				if (sel_numbers_for_delete.equals(""))
					sel_numbers_for_delete = link_addr;
				else
					sel_numbers_for_delete = sel_numbers_for_delete + "," + link_addr;
			}
		}
		
		Logger.i(Tag, "numbers_for_delete = " + sel_numbers_for_delete, false);
		
		if (!sel_numbers_for_delete.equals(""))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.pref_link_delete_all_selected))
					.setTitle(getString(R.string.pref_link_delete_all_selected_title))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							progress.setVisibility(View.VISIBLE);
							// The selection is cleared as soon as the request is sent, before the
							// server answers.
							new CheckMonitoringLink().execute("2", sel_numbers_for_delete);
							selected.clear();
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
			alert.show();
		}
		else
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_not_for_delete));
    }
    
    private void SetAdapter()
    {
    	// The wrapper uses this as the selection text. The constant-true condition selects all
    	// rows, and the ORDER BY is appended after it.
    	String select = "1 order by _id";

    	SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		mCursor = SQL_DataBaseWrapper.GetValues(db, displayFields, select, "link_table");
		// Lets the activity manage the cursor across its lifecycle.
		startManagingCursor(mCursor);
		
		//заполняем список невыбранными элементами по умолчанию
		for (int i = 0; i < mCursor.getCount(); i++)
		{
			// Starts with one unchecked entry per row, so select_item's all-unchecked count
			// compares against the row count.
			selected.append(i, false);
		}
		
		adapter = new SQL_LinkCursorAdapter(this, 
				R.layout.link_list_row, 
				mCursor, 
				displayFields, 
				displayViews,
				selected
		);

		setListAdapter(adapter);
    }
    
    private void UpdateAdapter()
    {
    	// The adapter is notified only when re-running the query succeeds.
    	if (mCursor.requery())
		{
			adapter.notifyDataSetChanged(); 
		}
    }
    
    private void CreateTable()
	{
		// Every column except _id is NOT NULL, so each INSERT must supply all seven text values.
		String column = "( _id integer primary key autoincrement, link_address text not null, link_name text not null, link_password text not null, link_date_from text not null, link_date_to text not null, link_time_from text not null, link_time_to text not null);";
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS link_table" + column);
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Logger.v(Tag, "onKeyDown", false);
          
		int exitcode = -1;
		// The back key releases the database through the shared manager before the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			SQL_DataBaseManager.getInstance().closeDatabase();
		
		if (exitcode == 0) 
			return true;
		else 
		{
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	public void onResume() 
	{
		super.onResume();
		if (is_oncreate)
		{	
			is_oncreate = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
	}
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.i(Tag, "onActivityResult", false);
		
		// Acts only when the returned result code equals CREATE_LINK_BACK_CODE. Any other result
		// leaves the table untouched.
		switch (resultCode) 
		{
			case Constants.CREATE_LINK_BACK_CODE:
				boolean is_create = data.getBooleanExtra("is_create", true);
				String link_name = data.getStringExtra("link_name");
				String link_password = data.getStringExtra("link_password");
				String link_date_from = data.getStringExtra("link_date_from");
				String link_date_to = data.getStringExtra("link_date_to");
				String link_time_from = data.getStringExtra("link_time_from");
				String link_time_to = data.getStringExtra("link_time_to");
				
				// Normalises the range before storage. The all-zero date and midnight mark an open
				// bound. With both dates empty, every date and time becomes that placeholder.
				if (link_date_from.equals("") && link_date_to.equals(""))
				{
					link_date_from = "0000-00-00";
					link_time_from = "00:00:00";
					link_date_to = "0000-00-00";
					link_time_to = "00:00:00";
				}
				else
				{
					if (link_date_from.equals("") && !link_date_to.equals(""))
					{
						link_date_from = "0000-00-00";
						link_time_from = "00:00:00";
					}
					
					// With only a start date, the end becomes the all-zero date at midnight.
					if (!link_date_from.equals("") && link_date_to.equals(""))
					{
						link_date_to = "0000-00-00";
						link_time_to = "00:00:00";
					}
					
					if (link_date_from.equals("0000-00-00"))
					{
						link_time_from = "00:00:00";
					}
					
					if (link_date_from.equals("") && link_time_from.equals(""))
					{
						link_time_from = "00:00:00";
					}
					
					// A real end date with no time, or with midnight, is moved to 23:59 so the
					// whole end day is covered.
					if (!link_date_to.equals("") && (link_time_to.equals("") || link_time_to.equals("00:00:00")))
					{
						link_time_to = "23:59:00";
					}
					
					// This must come after the 23:59 step. An open end bound keeps midnight. For
					// example, with a start date and an empty end, the end date becomes all-zero,
					// its time is briefly set to 23:59, and then it is reset here to midnight.
					if (link_date_to.equals("0000-00-00"))
					{
						link_time_to = "00:00:00";
					}
				}
				if (is_create)
				{
					// An empty name is replaced by the localised auto-name before the row is
					// stored and sent.
					if (link_name.equals(""))
						link_name = getText(R.string.pref_link_autoname).toString();
					
					// The address is left empty because the server assigns it. The reply to action
					// 1 fills it in, or the row is removed.
					String query = "INSERT INTO link_table (link_address,link_name,link_password,link_date_from,link_date_to,link_time_from,link_time_to)" +
			    			"VALUES ('" + "" + "','" + EscapeSql(link_name) + "','" + EscapeSql(link_password) + "','" + EscapeSql(link_date_from) + "','" + EscapeSql(link_date_to) + "','" + EscapeSql(link_time_from) + "','" + EscapeSql(link_time_to) + "')";
			    		SQL_DataBaseWrapper.ExecuteQuery(query);
			    		
			    		progress.setVisibility(View.VISIBLE);
			    		// Action 1 sends no link id. The reply is matched to the row just
			    		// inserted, which is taken to be the one with the highest _id.
			    		String[] params = new String[]{"1", "", link_name, link_password, link_date_from, link_date_to, link_time_from, link_time_to};
			    		new CheckMonitoringLink().execute(params);
				}
				else
				{
					String link_id = data.getStringExtra("link_id");
					
					// The row is found by its address, the link_id extra the editor echoes back.
					// The local row is updated before the server replies.
					String query = "UPDATE link_table SET link_name= '" + EscapeSql(link_name) + "',link_password='" + EscapeSql(link_password) +
							"',link_date_from='" + EscapeSql(link_date_from) +
							"',link_date_to='" + EscapeSql(link_date_to) +
							"',link_time_from='" + EscapeSql(link_time_from) +
							"',link_time_to='" + EscapeSql(link_time_to) +
							"' WHERE link_address like '" + EscapeSql(link_id) + "'";
		    		SQL_DataBaseWrapper.ExecuteQuery(query);
		    		UpdateAdapter();
		    		progress.setVisibility(View.VISIBLE);
		    		// Action 4 carries the same values just written locally.
		    		new CheckMonitoringLink().execute("4", link_id, link_name, link_password, link_date_from, link_date_to, link_time_from, link_time_to);
				}
			break;
		}
	}
	
	//клас для работы со ссылками на сервере ЛГТ
	class CheckMonitoringLink extends AsyncTask<String, Void, String> 
	{
		/**
		 * These are per-task fields. doInBackground fills them, and onPostExecute reads them again
		 * to know which action the reply belongs to and what was sent.
		 */
		String action = "", link_id = "", link_name = "", link_pass = "", date_start = "", date_stop = "", time_start = "", time_stop = "";
		
		@Override
		protected String doInBackground(String... params) 
		{
			if (params.length > 0)
			{
				// A short parameter array leaves the later fields empty through the caught index
				// exception. For example, execute("2", addr) sets action and link_id, and every
				// other field stays empty.
				try { action = params[0]; } catch(IndexOutOfBoundsException e){ action = ""; }
				try { link_id = params[1];} catch(IndexOutOfBoundsException e){ link_id = ""; }
				try { link_name = params[2];} catch(IndexOutOfBoundsException e){ link_name = ""; } 
				try { link_pass = params[3];} catch(IndexOutOfBoundsException e){ link_pass = ""; } 
				try { date_start = params[4];} catch(IndexOutOfBoundsException e){ date_start = ""; } 
				try { date_stop = params[5];} catch(IndexOutOfBoundsException e){ date_stop = ""; } 
				try { time_start = params[6];} catch(IndexOutOfBoundsException e){ time_start = ""; } 
				try { time_stop = params[7];} catch(IndexOutOfBoundsException e){ time_stop = ""; } 
			}
			
			return Connection.ConnetToLGT(Activity_Link.this, link_id, action, link_name, link_pass, date_start, date_stop, time_start, time_stop);
		}
		
		@Override
		protected void onProgressUpdate(Void... values) 
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String reply)
		{
			super.onPostExecute(reply);
			
		    // The bar is hidden whatever the result, including a null reply.
		    progress.setVisibility(View.GONE);
		    
		    if (reply != null)
    		{
		    	// Action 1 answers a create request. The result field carries either the new link
		    	// code or an error.
		    	if (action.equals("1"))
			    {
		    		JSONObject obj = null; 
		    		try { obj = new JSONObject(reply); } catch(JSONException e) {}
		    		if (obj != null)
		    		{
		    			String answer_code = "";
		    			try { answer_code = obj.getString("result"); } catch (JSONException e) {}
		    			
			    		boolean is_link = false;
			    		// Accepts only a result made of at least eleven digits. For example,
			    		// 12345678901 is taken as a link code, while 1234567890 is not.
			    		Pattern pattern = Pattern.compile("^\\d{10}\\d+$");
			    		Matcher matcher = pattern.matcher(answer_code);
			    		if (matcher.find())
			    		{
			    			is_link = true;
			    		}
			    		
			    		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			    		// Takes the newest row, which is the placeholder with an empty address
			    		// inserted in onActivityResult.
			    		String query = "SELECT _id FROM link_table WHERE 1 order by _id desc limit 1";
			    		Cursor cursor = SQL_DataBaseWrapper.GetRawValues(db, query);
			    		cursor.moveToFirst();
			    		int index = cursor.getInt(0);
			    		cursor.close();
		    			SQL_DataBaseManager.getInstance().closeDatabase();
			    		
			    		if (is_link)
			    		{
			    			// The code matched the digits-only pattern above before it is placed
			    			// in the query.
			    			query = "UPDATE link_table SET link_address= '" + answer_code + "' WHERE _id = '" + String.valueOf(index) + "'";
			    			SQL_DataBaseWrapper.ExecuteQuery(query);
			    			UpdateAdapter();
			    		}
			    		else 
			    		{
			    			// When Connection.isLinkCorrect reports true, the "exists" toast is
			    			// shown. Otherwise the server message is translated and shown. In both
			    			// cases the placeholder row is deleted.
			    			boolean exist = Connection.isLinkCorrect(reply);
			    			
			    			if (exist)
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_exist));
			    			else
			    			{
			    				String message = Connection.TranslateServerAnswer(getApplicationContext(), reply);
			    				
			    				CustomTools.ShowToast(getApplicationContext(), message);
			    			}
			    			
			    			query = "DELETE FROM link_table WHERE _id = '" + String.valueOf(index) + "'";
			    			SQL_DataBaseWrapper.ExecuteQuery(query);
			    			UpdateAdapter();
			    		}
		    		}
			    }
			    else if (action.equals("2"))
			    {
			    	JSONObject obj = null; 
		    		try { obj = new JSONObject(reply); } catch(JSONException e) {}
		    		if (obj != null)
		    		{
		    			String answer_code = "";
		    			try { answer_code = obj.getString("result"); } catch (JSONException e) {}
			    		if (answer_code.equalsIgnoreCase("ok"))
			    		{
			    			String message = Connection.TranslateServerAnswer(getApplicationContext(), reply);
			    			
			    			Logger.i(Tag, message, true);
			    			
			    			// A comma means the request came from DeleteLinks with several
			    			// addresses. Each address is quoted and escaped into an IN list.
			    			if (link_id.contains(","))
			    			{
			    				String[] ids = link_id.split(",");
		    					String for_delete = "";
			    				for (int k = 0; k < ids.length; k++)
			    				{
			    					if (for_delete.equals(""))
			    						for_delete = "'" + EscapeSql(ids[k]) + "'";
			    					else
			    						for_delete = for_delete + ",'" + EscapeSql(ids[k]) + "'";
			    				}
			    				
			    				String query = "DELETE FROM link_table WHERE link_address in (" + for_delete + ")";
			    				SQL_DataBaseWrapper.ExecuteQuery(query);
			    				UpdateAdapter();
			    				
			    				CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_all_deleted));
			    			}
			    			else
			    			{
			    				// Single delete from the row menu, matched with LIKE on the
			    				// escaped address.
			    				String query = "DELETE FROM link_table WHERE link_address like '" + EscapeSql(link_id) + "'";
								SQL_DataBaseWrapper.ExecuteQuery(query);
								UpdateAdapter();
								
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_deleted));
			    			}
			    		}
			    		else
			    		{
			    			// When the server does not answer ok, the local rows stay and only the
			    			// translated reply is shown.
			    			String message = Connection.TranslateServerAnswer(getApplicationContext(), reply);
			    			
		    				CustomTools.ShowToast(getApplicationContext(), message);
			    		}
		    		}
			    }
			    else if (action.equals("3"))
        		{
		    		JSONObject obj = null; 
		    		try { obj = new JSONObject(reply); } catch(JSONException e) {}
		    		if (obj != null)
		    		{
		    			String answer_code = "";
		    			try { answer_code = obj.getString("result"); } catch (JSONException e) {}
			    		if (answer_code.equalsIgnoreCase("ok"))
			        	{
			        		// range_to starts empty and stays empty when both bounds are the
			        		// all-zero date. Only range_from then carries the all-time text.
			        		String range_from, range_to = "";
			        		
			        		if (date_start.equals("0000-00-00") && date_stop.equals("0000-00-00"))
			        			range_from = getString(R.string.pref_link_alltime);
			        		else
			        		{
			        			// Each bound is either the all-time text, when it holds the
			        			// all-zero date, or its date and time joined by a space.
			        			if (date_start.equals("0000-00-00"))
			        				range_from = getString(R.string.pref_link_alltime);
			        			else
			        				range_from = date_start + " " + time_start;
			        			
			        			if (date_stop.equals("0000-00-00"))
			        				range_to = getString(R.string.pref_link_alltime);
			        			else
			        				range_to = date_stop + " " + time_stop;
			        		}
			        		
			        		String platform = settings.getString("m_platform", "");
							if (!platform.equals(""))
							{
			        			String message = "http://" + platform + "/dv_" + link_id + ".html";
			        			String password = link_pass;
			        			
			        			// The link, password and range text go to Commons.ShareChooser.
			        			Commons.ShareChooser(Activity_Link.this, message, password, range_from, range_to);
							}
				        	else
				    		{
				    			CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_empty_platform));
				    		}
			        	}
		    		}
        		}
			    else if (action.equals("4"))
			    {
			    	JSONObject obj = null; 
		    		try { obj = new JSONObject(reply); } catch(JSONException e) {}
		    		if (obj != null)
		    		{
		    			String answer_code = "";
		    			try { answer_code = obj.getString("result"); } catch (JSONException e) {}
			    		// For an edit, a non-ok reply is shown only when Connection.isLinkCorrect
			    		// reports false. Otherwise nothing is shown, and the local row keeps the
			    		// edited values in both cases.
			    		if (answer_code.equalsIgnoreCase("ok"))
			    		{
			    			CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_chanded));
			    		}
			    		else
			    		{
			    			boolean exist = Connection.isLinkCorrect(reply);
			    			
			    			//если не существует линка
			    			if (!exist)
			    			{
			    				String message = Connection.TranslateServerAnswer(getApplicationContext(), reply);
				    			
			    				CustomTools.ShowToast(getApplicationContext(), message);
			    			}
			    		}
		    		}
			    }
			    else if (action.equals("5"))
			    {
			    	JSONObject obj = null; 
		    		try { obj = new JSONObject(reply); } catch(JSONException e) {}
		    		if (obj != null)
		    		{
		    			String answer_code = "";
		    			try { answer_code = obj.getString("result"); } catch (JSONException e) {}
			    		if (answer_code.equalsIgnoreCase("ok"))
			    		{
			    			JSONArray links_arr = null;
			    			try { links_arr = obj.getJSONArray("Data"); } catch (JSONException e) {}
			    			if (links_arr != null)
			    			{
			    				String query;
			    				
				    			// A successful sync rebuilds the table from scratch. Rows made
				    			// locally since the last sync are replaced by the server's list.
				    			SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS link_table");
	    	    	    		CreateTable();
	    	    	    		// The selection named rows of the old list, so it ends with it.
	    	    	    		selected.clear();
	    	    	    		mass_select = false;
	    	    	    		// Refreshes the list against the now empty table before any server
	    	    	    		// rows are inserted.
	    	    	    		UpdateAdapter();
		    	    	    			
			    				JSONObject lnk;
			    				String link_id, link_name, link_password, link_date_from, link_date_to, link_time_from, link_time_to;
			    				// Each array item is inserted on its own. A JSONException, such as
			    				// a missing field or an out-of-range index, skips only that item.
			    				for (int i = 0; i <= links_arr.length(); i++)
			    				{
			    					try 
			    					{
										lnk = links_arr.getJSONObject(i);
										
										link_id = lnk.getString("code");
		    				    		link_name = lnk.getString("linkname");
		    				    		link_password = lnk.getString("linkpass");
		    				    		link_date_from = lnk.getString("datestart");
		    				    		link_date_to = lnk.getString("datestop");
		    				    		link_time_from = lnk.getString("timestart");
		    				    		link_time_to = lnk.getString("timestop");
		    				    		
		        			    		query = "INSERT INTO link_table " +
		        			    						"(link_address,link_name,link_password,link_date_from,link_date_to,link_time_from,link_time_to)" +
		        			    						"VALUES ('" + EscapeSql(link_id) + 
		        			    						"','" + EscapeSql(link_name) +
		        			    						"','" + EscapeSql(link_password) + 
		        			    						"','" + EscapeSql(link_date_from) + 
		        			    						"','" + EscapeSql(link_date_to) + 
		        			    						"','" + EscapeSql(link_time_from) + 
		        			    						"','" + EscapeSql(link_time_to) + "')";
		        			    		SQL_DataBaseWrapper.ExecuteQuery(query);
									} 
			    					catch (JSONException e) 
			    					{ }
			    				}
			    				
			    				// A single refresh shows all the inserted rows together.
			    				UpdateAdapter();
			    			}
			    		}
			    		else
			    		{
			    			String message = Connection.TranslateServerAnswer(getApplicationContext(), reply);
			    			
		    				CustomTools.ShowToast(getApplicationContext(), message);
			    		}
		    		}
			    }
    		}
		    else
		    {
		    	// A null reply from Connection.ConnetToLGT is reported as a connection error,
		    	// whatever the action.
		    	CustomTools.ShowToast(getApplicationContext(), getString(R.string.pref_link_lgt_connection_error));
		    }
		}
	}
}
