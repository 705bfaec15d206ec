/*
 * Small replacement written for this project, standing in for WakefulIntentService of the outside
 * library cwac-wakeful (com.commonsware.cwac.wakeful, not served by Maven Central), with only the
 * members the app calls.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a partial wake lock. sendWakefulWork takes the lock
 * before starting the service, and it is released once doWakefulWork has returned.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";

	// One reference-counted lock for the process: one acquire per start, one release per handled
	// intent.
	private static PowerManager.WakeLock lockStatic = null;

	public WakefulIntentService(String name) {
		super(name);
	}

	/**
	 * Does the work of one intent on the worker thread; the device stays awake until it returns.
	 */
	protected abstract void doWakefulWork(Intent intent);

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context ctx, Class<?> clsService) {
		// The lock is taken and released on different threads, always under the class lock.
		synchronized (WakefulIntentService.class) {
			getLock(ctx).acquire();
		}
		ctx.startService(new Intent(ctx, clsService));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that did not come through sendWakefulWork takes the lock here.
		synchronized (WakefulIntentService.class) {
			PowerManager.WakeLock lock = getLock(this);
			if (!lock.isHeld()) {
				lock.acquire();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			synchronized (WakefulIntentService.class) {
				PowerManager.WakeLock lock = getLock(this);
				if (lock.isHeld()) {
					lock.release();
				}
			}
		}
	}
}
