/*
 * Holds one process-wide SQL_DataBaseHelper and hands out a shared writable database with
 * reference counting. initialize must run once before getInstance, and each openDatabase call must
 * be matched by one closeDatabase.
 */
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SQL_DataBaseManager {

	private static SQL_DataBaseManager instance;
	private static SQL_DataBaseHelper helperData;

	/**
	 * Counts open calls not yet closed. Only the first open fetches the database and only the last
	 * close closes it, so nested users share one connection.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	SQLiteDatabase db = null;

	public SQL_DataBaseManager(Context context, String db_name,Map<String, String> tables, int update_code) {
		helperData = new SQL_DataBaseHelper(context, db_name, tables,update_code);
	}

	public static synchronized void initialize(Context context,
			String db_name, Map<String, String> tables, int update_code) {
		if (instance == null) {
			instance = new SQL_DataBaseManager(context, db_name, tables,
					update_code);
		}
	}

	public static synchronized SQL_DataBaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(SQL_DataBaseWrapper.class
					.getSimpleName()
					+ " is not initialized, call initialize(..) method first.");
		}

		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			db = helperData.getWritableDatabase();
		}
		return db;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}
	}

}
