package com.app.realtimetracker;

/**
 * Callback of the app's background requests: the server's answer, and the result of the
 * platform check.
 */
public interface AsyncTaskComplete {
	void processFinish(String output);
	/**
	 * Receives the platform check's outcome as true or false.
	 */
	void processYandexFinish(boolean output);
}
