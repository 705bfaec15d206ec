package com.app.realtimetracker;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Locale;

/**
 * SOS: takes a GPS position and sends it by SMS to each set SOS number, in the text that
 * Activity_EditSMSMessage previews. While it waits, the main screen shows the waiting animation;
 * when done it sends sos_finished_intent and stops.
 */
public class Service_Sos extends Service implements LocationListener {

	private static final String Tag = "RTT_Service_Sos";
	private SharedPreferences settings;
	private LocationManager lm;
	private boolean is_waiting = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(Tag, "Start SOS", true);
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (is_waiting) {
			Logger.i(Tag, "SOS is already waiting for a position", true);
			return START_NOT_STICKY;
		}
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			Logger.i(Tag, "GPS permission off", true);
			finish_sos();
			return START_NOT_STICKY;
		}
		is_waiting = true;
		Intent state = new Intent("update_gps_state_intent");
		state.putExtra("gps_state", 1);
		sendBroadcast(state);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (is_waiting) {
			Logger.i(Tag, "SOS cancelled", true);
			lm.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		is_waiting = false;
		lm.removeUpdates(this);
		String lat = String.format(Locale.US, "%.6f", location.getLatitude());
		String lon = String.format(Locale.US, "%.6f", location.getLongitude());
		String message = CreateSMS(lat, lon);
		Logger.i(Tag, "SOS message: " + message, true);
		String[] numbers = {settings.getString(Constants.SOS_NUM1, ""), settings.getString(Constants.SOS_NUM2, ""),
				settings.getString(Constants.SOS_NUM3, "")};
		for (String number : numbers) {
			if (number.equals("")) {
				continue;
			}
			number = number.startsWith("+") ? number.substring(1) : number;
			Logger.i(Tag, "Send SOS to " + number, true);
			CustomTools.SendSMS(number, message, null, null);
			if (settings.getBoolean(Constants.SAVETOOUTBOX, false)) {
				save_to_outbox(number, message);
			}
		}
		finish_sos();
	}

	private void finish_sos() {
		sendBroadcast(new Intent(Constants.SOS_FINISHED_INTENT));
		stopSelf();
	}

	/** Keeps a copy of the message among the phone's sent messages. */
	private void save_to_outbox(String number, String message) {
		ContentValues values = new ContentValues();
		values.put("address", "+" + number);
		values.put("body", message);
		try {
			getContentResolver().insert(Uri.parse("content://sms/sent"), values);
		} catch (SecurityException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * The message as Activity_EditSMSMessage previews it: the base text, then the own text, the
	 * coordinates and the map link, with the own text last when pref_smsedit_textplace is "1".
	 */
	private String CreateSMS(String lat, String lon) {
		String coords = "";
		if (settings.getBoolean(Constants.IS_SMS_COORDS, false))
			coords = lat + "," + lon;

		String map_link = "";
		if (settings.getBoolean(Constants.IS_MAP_LINK, false))
			map_link = CreateLink(lat + "," + lon, settings.getString(Constants.MAP, "0"));

		String custom_text = "";
		int map_place = 0;
		if (settings.getBoolean(Constants.IS_SMS_TEXT, false)) {
			custom_text = settings.getString(Constants.SMS_TEXT, "");
			map_place = "1".equals(settings.getString(Constants.SMS_TEXT_PLACE, "0")) ? 1 : 0;
		}

		if (map_place == 0) {
			if (!custom_text.equals("")) custom_text += " ";
			if (!coords.equals("")) coords += " ";
			return getString(R.string.mainscreen_sms_base_text) + " " + custom_text + coords + map_link;
		}
		if (!coords.equals("")) coords += " ";
		if (!map_link.equals("")) map_link += " ";
		return getString(R.string.mainscreen_sms_base_text) + " " + coords + map_link + custom_text;
	}

	/** The map link; "," becomes c, "." d and "-" m in the coordinate token. */
	private String CreateLink(String coords, String mmap) {
		String[] codes = {"ya", "g", "b", "yo", "o", "k", "w", "rm", "dgis"};
		String map_code = "ya";
		for (int i = 0; i < codes.length; i++) {
			if (mmap.equals(String.valueOf(i))) map_code = codes[i];
		}
		String s = coords.replace(",", "c").replace(".", "d").replace("-", "m");
		return "http://mmaps.net/" + map_code + "16r" + s + "~" + s + ".html";
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
