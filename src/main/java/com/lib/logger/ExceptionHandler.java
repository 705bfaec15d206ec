package com.lib.logger;

import android.content.Context;
import android.os.Process;

/**
 * Default handler for uncaught exceptions: writes the crash to the log file, then hands it on to
 * the handler that was installed before, so the crash goes on as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String Tag = "ExceptionHandler";

	private final Thread.UncaughtExceptionHandler previousHandler;

	private ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	/**
	 * Must be called before the result is installed, so that the current default handler is kept
	 * as the one to hand on to.
	 */
	public static ExceptionHandler inContext(Context context) {
		return new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The log call sits in try so the crash is still handed on, or the process ended, if
		// logging itself throws.
		try {
			Logger.e(Tag, "Uncaught exception in thread " + thread.getName(), throwable, true);
		} finally {
			if (previousHandler != null) {
				previousHandler.uncaughtException(thread, throwable);
			} else {
				// With no earlier handler the process is ended here; System.exit covers the case
				// where killProcess returns.
				Process.killProcess(Process.myPid());
				System.exit(10);
			}
		}
	}
}
