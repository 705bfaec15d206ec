/*
 * Creates and rebuilds the SQLite schema from a map of table name to column definition text.
 * onCreate issues one CREATE TABLE IF NOT EXISTS per entry, and onUpgrade drops every mapped table
 * and then reruns onCreate.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lib.logger.Logger;

import java.util.Map;

public class SQL_DataBaseHelper extends SQLiteOpenHelper {
	private static final String Tag = "SQL_DataBaseHelper";

	Map<String, String> tables;

	public SQL_DataBaseHelper(Context context, String db_name,Map<String, String> tables, int update_code) {
	
		super(context, db_name, null, update_code);
		this.tables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String, String> entry : tables.entrySet()) {
			Logger.i("","CREATE TABLE IF NOT EXISTS "+ entry.getKey()+ entry.getValue(),false);
			// The map value is appended directly after the table name, so it must hold the rest of
			// the statement, such as a parenthesised column list.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ entry.getKey()+ entry.getValue());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.w(Tag, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data",false);
		for (Map.Entry<String, String> entry : tables.entrySet()) {
			
			db.execSQL("DROP TABLE IF EXISTS " + entry.getKey());
		}
		onCreate(db);
	}

}
