/*
 * Shared keys for the scheduler: preference keys, table and column names, activity result codes,
 * and state codes.
 */
package com.lorvito.sheduler;

public interface Constants {
	String APP_PACKAGE = "app_package";
	String INTENT_SCHEDULER = "scheduler_event";
	String ACTIONS = "actions";
	String SC_NAME = "sc_name";
	String SC_DAYS = "sc_days";
	String SC_STATE = "sc_state";
	String SC_EMPTY = "sc_empty";
	String TABLE_SHEDULERS = "shedulers";
	String TABLE_TIMES = "times";
	String TM_TIME = "tm_time";
	String TM_ACTION = "tm_action";
	String TM_STATE = "tm_state";
	String TM_SC_ID = "tm_sc_id";
	String TM_EMPTY = "tm_empty";
	int SCHEDULE_EDIT_BACK_CODE = 1002;
	int TIME_EDIT_BACK_CODE = 1001; 
	int SCHEDULE_TIMES_BACK_CODE = 1003;
	/**
	 * Stored in sc_state and tm_state. The -1 used elsewhere for "not found" matches neither
	 * active nor pause.
	 */
	int STATE_ACTIVE = 0;
	int STATE_PAUSE = 1;
}
