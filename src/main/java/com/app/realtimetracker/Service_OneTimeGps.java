package com.app.realtimetracker;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lib.holdwakelock.Alarmer;
import com.lib.logger.Logger;

/**
 * Takes one position and stops: a cycle of the economy mode (Service_start_type 2), which
 * Alarm_OneTimeGpsChecker starts every send_interval_econom seconds, or a one-time request (type 1
 * while the tracker is stopped, 3 in economy mode, both set back when it ends). It waits up to
 * wait_interval_econom seconds for a position from the GPS provider, or from the network provider
 * (cell towers) when econom_sbor_type is cell only, takes the accuracy_econom-th fix of the wait
 * (the later ones are the settled ones), and queues and sends it through Commons.AddPosition,
 * with the cell data of com.lib.holdwakelock when the collection type asks for it. It writes
 * econom_wait_start and live_timestamp, which ForceStopAnalyzer reads, answers get_states_intent,
 * and shows the tray notification 100005 while waiting and between cycles when pref_notification
 * is on.
 */
public class Service_OneTimeGps extends Service implements LocationListener {
	private static final String Tag = "RTT_Service_OneTimeGps";

	private SharedPreferences settings;
	private LocationManager location_manager;
	private NotificationManager notification_manager;
	private Handler handler;
	private boolean waiting = false;
	private int fixes = 0;
	private int gps_state = 1;
	private String cell = "";
	private String strength = "";

	private final Runnable timeout = new Runnable() {
		public void run() {
			Logger.i(Tag, "No position in the wait time", true);
			stopSelf();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.GET_STATES_INTENT)) {
				Commons.SendGpsState(context, gps_state);
			} else if (action.equals(Constants.LBS_INTENT) || action.equals(Constants.LBS_CHECK_INTENT)) {
				Alarmer.startHoldAlarm(context, 1);
			} else if (action.equals(Constants.LBS_UPDATE_INTENT)) {
				cell = intent.getStringExtra("new_id");
			} else if (action.equals(Constants.STRENGTH_UPDATE_INTENT)) {
				strength = String.valueOf(intent.getIntExtra("new_strength", 0));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		notification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler();
		IntentFilter filter = new IntentFilter(Constants.GET_STATES_INTENT);
		filter.addAction(Constants.LBS_INTENT);
		filter.addAction(Constants.LBS_CHECK_INTENT);
		filter.addAction(Constants.LBS_UPDATE_INTENT);
		filter.addAction(Constants.STRENGTH_UPDATE_INTENT);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (waiting) {
			return START_NOT_STICKY;
		}
		waiting = true;
		int wait = 180;
		try {
			wait = Integer.valueOf(settings.getString(Constants.WAIT_INTERVAL_ECONOM, "180"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		String sbor_type = settings.getString(Constants.SBOR_TYPE_ECONOM, "1");
		String provider = String.valueOf(Constants.SBOR_LBS).equals(sbor_type) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		Logger.i(Tag, "Wait " + wait + " s for a position, provider " + provider, true);
		long now = System.currentTimeMillis();
		settings.edit().putLong(Constants.ECONOM_WAIT_START, now).putLong(Constants.LIVE_TIMESTAMP, now).commit();
		if (Commons.is_cell_type(sbor_type)) {
			Alarmer.startHoldAlarm(this, 1);
		}
		location_manager.requestLocationUpdates(provider, 0, 0, this);
		handler.postDelayed(timeout, wait * 1000L);
		set_state(location_manager.isProviderEnabled(provider) ? 1 : 2);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		location_manager.removeUpdates(this);
		handler.removeCallbacks(timeout);
		unregisterReceiver(receiver);
		settings.edit().putLong(Constants.LIVE_TIMESTAMP, System.currentTimeMillis()).commit();
		int type = settings.getInt(Constants.TYPE_SETTINGS, Constants.TYPE_EMPTY);
		if (type == Constants.TYPE_ONETIME_REQUEST) {
			settings.edit().putInt(Constants.TYPE_SETTINGS, Constants.TYPE_EMPTY).commit();
			Commons.SendGpsState(this, 2);
			notification_manager.cancel(Constants.NOTIFICATION);
		} else if (type == Constants.TYPE_ONETIME_TRACKER || type == Constants.TYPE_REQUEST_AND_TRACKER) {
			settings.edit().putInt(Constants.TYPE_SETTINGS, Constants.TYPE_ONETIME_TRACKER).commit();
			// Asleep until the next cycle.
			set_state(3);
		}
		Logger.i(Tag, "Stop", true);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		int needed = 1;
		try {
			needed = Integer.valueOf(settings.getString(Constants.ECONOM_ACCURACY, "1"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		fixes++;
		if (!waiting || fixes < needed) {
			return;
		}
		waiting = false;
		location_manager.removeUpdates(this);
		int type = settings.getInt(Constants.TYPE_SETTINGS, Constants.TYPE_EMPTY);
		set_state(LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) ? 5 : 0);
		Commons.AddPosition(this, location, cell, strength, type);
		stopSelf();
	}

	@Override
	public void onProviderDisabled(String provider) {
		set_state(2);
	}

	@Override
	public void onProviderEnabled(String provider) {
		set_state(1);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void set_state(int state) {
		gps_state = state;
		Commons.SendGpsState(this, state);
		if (settings.getBoolean(Constants.TRAY_NOTIFICATION, false)) {
			notification_manager.notify(Constants.NOTIFICATION, Commons.get_state_notification(this, state));
		}
	}
}
