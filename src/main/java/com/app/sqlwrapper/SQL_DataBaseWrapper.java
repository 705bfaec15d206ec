/*
 * Static helpers that run inserts, deletes, raw statements and counts against the shared database.
 * Each one brackets its work with openDatabase and closeDatabase on the manager, so the connection
 * stays open while any other caller still holds it. The query helpers instead take a database from
 * the caller and return an open cursor that the caller must close.
 */
package com.app.sqlwrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQL_DataBaseWrapper {

	// **** **********WORK WITH THE BASE

	public static boolean isBaseOpen() {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		boolean is_open = db.isOpen();
		SQL_DataBaseManager.getInstance().closeDatabase();
		return is_open;
	}

	// **** **********ADDING VALUES TO THE BASE

	public static void AddNewValue(String value, String field, String table) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put(field, value);
		db.insert(table, null, values);
		SQL_DataBaseManager.getInstance().closeDatabase();
	}

	// **** **********GETTING VALUES FROM BASE

	public static Cursor GetValues(SQLiteDatabase db, String[] from,String select, String table) {
		// Passing null for select returns every row of the table.
		return db.query(table, from, select, null, null, null, null);
	}

	public static Cursor GetRawValues(SQLiteDatabase db, String select) {
		return db.rawQuery(select, null);
	}
	
	// **** **********DELETE VALUE FROM BASE

	public static void DeleteValues(String key, String value, String operator,String table) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		db.beginTransaction();
		try {
			// When both are null, every row is deleted. Otherwise the delete runs inside the
			// transaction and is committed only if it throws no SQLException.
			if (key == null && value == null) {
				db.delete(table, null, null);
			} else {
				// The WHERE clause is built by joining key, operator and value with no quoting, so
				// value must already be a valid SQL literal.
				db.delete(table, key + operator + value, null);
			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
		} finally {
			db.endTransaction();
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
	}

	// **** **********EXECUTING A QUERY TO BASE

	public static void ExecuteQuery(String query) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			// SQL errors are printed and swallowed, so callers get no signal that the statement
			// failed.
			db.execSQL(query);
		} catch (NullPointerException e) {
		} catch (SQLException e) {
			e.printStackTrace();
		}
		SQL_DataBaseManager.getInstance().closeDatabase();
	}

	// **** **********SHOW VALUES FROM BASE

	public static void ShowValues(Cursor cursor) {
		StringBuilder ret = new StringBuilder("list:\n\n");
		while (cursor.moveToNext()) {
			// Assumes columns 0, 1 and 2 hold an id, a time and a title.
			long id = cursor.getLong(0);
			long time = cursor.getLong(1);
			String title = cursor.getString(2);
			ret.append(id + ": " + time + ": " + title + "\n");
		}
	}

	// **** **********GET LAST NUMBER FROM CURSOR

	public static int GetLastIndex(Cursor cursor) {
		// Returns the first column of the last row that parses as an int, or 1 if no row does. For
		// example, rows "3", "x", "7" give 7, and rows "4", "x" give 4. The cursor is closed here.
		int index = 1;
		while (cursor.moveToNext()) {
			String string = cursor.getString(0);
			try {
				index = Integer.parseInt(string);
			} catch (NumberFormatException | NullPointerException e) {

			}
		}
		cursor.close();
		return index;
	}
	
	// **** **********GET COUNT FROM DATABASE
	
	public static long GetCount(String table){
		// -1 means the count query returned no rows; 0 is returned when a NullPointerException is
		// raised.
		long count=-1;
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		
		try {
			String countQuery = "SELECT COUNT(*) FROM "+table+" WHERE 1";
			Cursor cursor = db.rawQuery(countQuery, null);
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (NullPointerException e) {
			count=0;
		}
		
		SQL_DataBaseManager.getInstance().closeDatabase();
		return count;
	}
}
