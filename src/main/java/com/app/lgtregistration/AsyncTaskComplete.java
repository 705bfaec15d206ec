package com.app.lgtregistration;

/**
 * Callback of the registration requests in com.lib.constants.Connection; output is the server
 * answer.
 */
public interface AsyncTaskComplete {
	/**
	 * Receives the server's answer to one registration request.
	 */
	void processFinish(String output);
}
