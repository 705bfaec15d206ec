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
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lib.holdwakelock.Alarmer;
import com.lib.logger.Logger;

import java.util.Calendar;

/**
 * The full-time tracker (Service_start_type 4). It takes a position every send_interval_custom
 * seconds from the GPS provider, or from the network provider (cell towers) when custom_sbor_type
 * is cell only, and queues and sends each through Commons.AddPosition. Its GPS state goes to the
 * main screen (update_gps_state_intent, also on get_states_intent) and to the tray notification
 * 100005 when pref_notification is on; with is_foreground it runs in the foreground. When the
 * collection type asks for cell data, the rows carry the last cell and signal strength that
 * com.lib.holdwakelock sends, asked for on each Alarm_LBS tick and again on an Alarm_LBS_Checker
 * tick that finds none came. restart_service is true while it runs.
 */
public class Service_AllTimeGps extends Service implements LocationListener {
	private static final String Tag = "RTT_Service_AllTimeGps";

	private SharedPreferences settings;
	private LocationManager location_manager;
	private NotificationManager notification_manager;
	private int gps_state = 1;
	private int interval = 10;
	private Location last_location = null;
	private String cell = "";
	private String strength = "";
	private boolean cell_updated = false;
	private boolean is_foreground = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.GET_STATES_INTENT)) {
				Commons.SendGpsState(context, gps_state);
			} else if (action.equals(Constants.SHOW_NOTIFICATION_INTENT)) {
				show_notification();
			} else if (action.equals(Constants.FOREGROUND_MODE_INTENT)) {
				set_foreground(intent.getBooleanExtra("new_value", false));
			} else if (action.equals(Constants.LBS_INTENT)) {
				Alarmer.startHoldAlarm(context, 1);
				Commons.StartAlarm(context, Alarm_LBS.class, Tag, Calendar.SECOND, interval);
			} else if (action.equals(Constants.LBS_CHECK_INTENT)) {
				if (!cell_updated) {
					Logger.i(Tag, "No cell data since the last check", true);
					Alarmer.startHoldAlarm(context, 1);
				}
				cell_updated = false;
				Commons.StartAlarm(context, Alarm_LBS_Checker.class, Tag, Calendar.SECOND, check_interval());
			} else if (action.equals(Constants.LBS_UPDATE_INTENT)) {
				cell = intent.getStringExtra("new_id");
				cell_updated = true;
			} else if (action.equals(Constants.STRENGTH_UPDATE_INTENT)) {
				strength = String.valueOf(intent.getIntExtra("new_strength", 0));
			} else if (action.equals(Constants.COORDINATE_REQUEST_INTENT)) {
				// A one-time request: the last position goes out at once.
				if (last_location != null) {
					Commons.AddPosition(context, last_location, cell, strength, Constants.TYPE_ALLTIME_TRACKER);
				}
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
		try {
			interval = Integer.valueOf(settings.getString(Constants.SEND_INTERVAL_STANDART, "10"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		IntentFilter filter = new IntentFilter(Constants.GET_STATES_INTENT);
		filter.addAction(Constants.SHOW_NOTIFICATION_INTENT);
		filter.addAction(Constants.FOREGROUND_MODE_INTENT);
		filter.addAction(Constants.LBS_INTENT);
		filter.addAction(Constants.LBS_CHECK_INTENT);
		filter.addAction(Constants.LBS_UPDATE_INTENT);
		filter.addAction(Constants.STRENGTH_UPDATE_INTENT);
		filter.addAction(Constants.COORDINATE_REQUEST_INTENT);
		registerReceiver(receiver, filter);

		String sbor_type = settings.getString(Constants.SBOR_TYPE_CUSTOM, "1");
		String provider = String.valueOf(Constants.SBOR_LBS).equals(sbor_type) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		Logger.i(Tag, "Start, provider " + provider + ", every " + interval + " s", true);
		location_manager.requestLocationUpdates(provider, interval * 1000L, 0, this);
		if (!location_manager.isProviderEnabled(provider)) {
			gps_state = 2;
		}
		if (Commons.is_cell_type(sbor_type)) {
			Alarmer.startHoldAlarm(this, 1);
			Commons.StartAlarm(this, Alarm_LBS.class, Tag, Calendar.SECOND, interval);
			Commons.StartAlarm(this, Alarm_LBS_Checker.class, Tag, Calendar.SECOND, check_interval());
		}
		settings.edit().putBoolean(Constants.RESTART_SERVICE, true).commit();
		set_foreground(settings.getBoolean(Constants.IS_FOREGROUND, false));
		set_state(gps_state);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.i(Tag, "Stop", true);
		location_manager.removeUpdates(this);
		unregisterReceiver(receiver);
		if (is_foreground) {
			stopForeground(true);
		}
		notification_manager.cancel(Constants.NOTIFICATION);
		settings.edit().putBoolean(Constants.RESTART_SERVICE, false).commit();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		last_location = location;
		set_state(LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) ? 5 : 0);
		Commons.AddPosition(this, location, cell, strength, Constants.TYPE_ALLTIME_TRACKER);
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

	/** Cell data is checked for every three collection intervals, or every minute if that is sooner. */
	private int check_interval() {
		return Math.min(interval * 3, 60);
	}

	private void set_state(int state) {
		gps_state = state;
		Commons.SendGpsState(this, state);
		show_notification();
	}

	private void show_notification() {
		if (is_foreground || settings.getBoolean(Constants.TRAY_NOTIFICATION, false)) {
			notification_manager.notify(Constants.NOTIFICATION, Commons.get_state_notification(this, gps_state));
		}
	}

	private void set_foreground(boolean foreground) {
		if (foreground) {
			startForeground(Constants.NOTIFICATION, Commons.get_state_notification(this, gps_state));
		} else if (is_foreground) {
			stopForeground(true);
		}
		is_foreground = foreground;
		show_notification();
	}
}
