package com.app.lgtlogin;

/**
 * Callback of Connection.TaskLoginConfirm; output is the non-empty server answer to the login
 * check.
 */
public interface CheckLoginTaskComplete {
	/**
	 * Receives the server's answer to the login check.
	 */
	void checkLoginProcessFinish(String output);
}
