/*
 * Scores how likely the device's location is faked and saves the result. Each start resets the
 * point sum. It adds points for the mock-location developer setting, or for root when that setting
 * is off, and for listed spoofing apps among running processes. It then registers GPS status, NMEA
 * and location listeners. The first fix arriving more than 200 ms after the request adds fix-based
 * points, then saves and stops. If no fix comes, a 5-second alarm delivers STOP_FAKE_CHECK and the
 * score is saved without those points. save_fake_status maps the sum to a level from 0 to 3 and
 * may report it to the server.
 */
package com.app.realtimetracker;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.RootChecker;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Service_FakeChecker extends Service implements LocationListener{
	
	private static final String Tag = "RTT_FakeChecker";
	/**
	 * Action shared by the timeout alarm's intent and the filter of serviceReceiver.
	 */
	private static final String STOP_FAKE_CHECK = "stop_fake_check";
	private LocationManager lm;
	private long time_start;
	/**
	 * Passed as the output flag to every Logger call in this class.
	 */
	private boolean write_log = false;
	private boolean nmea_state = false;
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	/**
	 * Point sum, reset on each start and turned into a level in save_fake_status.
	 */
	private int fake_checksumm = 0;
	private GpsStatus.Listener gpsStatusListener;
	private GpsStatus.NmeaListener nmea;
	/**
	 * -2 means the status listener never handled a satellite-status or first-fix event; any such
	 * event sets it to 0 or more.
	 */
	private int satellites = -2;
	private boolean is_first_fix = false;
	private boolean is_event_started = false;
	private String apps_list = "";
	/**
	 * Ensures only one fix is scored. onStartCommand does not reset it, so once it is set, later
	 * fixes in the same instance are ignored.
	 */
	private boolean read_one = false;
	/**
	 * Compared with running process names; a match anywhere adds 70 points once.
	 */
	private static String[] fake_apps = {"com.lexa.fakegps",
		"com.incorporateapps.fakegps.fre",
		"com.fakegps.mock",
		"com.lexa.fakegpsdonate",
		"com.kristo.fakegpspro",
		"ru.gavrikov.mocklocations",
		"com.incorporateapps.fakegps",
		"ait.com.locationfaker",
		"com.tistory.maxxgreen.app.virtuallocation",
		"fr.dvilleneuve.lockito",
		"com.polliapps.fakelocation",
		"sinhhuynh.map.fakelocation",
		"com.gpssatellitemapnavigationmz.livemaps",
		"com.my.fake.location",
		"kr.woot0pia.gps",
		"tinder.location.everywhere",
		"com.tim.apps.mockgps",
		"com.yuwei.gps",
		"com.ocd.dev.gpsforger",
		"de.russcity.movemygpstb",
		"br.com.tupinikimtecnologia.fakegpslocation",
		"com.mjhdev.fakelocationfree",
		"de.russcity.movemygps",
		"com.shankarlabs.teleport",
		"com.mobileteam14.changegpslocation",
		"de.appsmadeingermany.gpsfakelocation",
		"com.mjhdev.fakelocation",
		"com.trinus.faketrack",
		"com.iapplize.locationmockup",
		"com.evezzon.fakegps",
		"com.blogspot.newapphorizons.fakegps",
		"a1brains.com.fakegps",
		"com.rosteam.fakegps",
		"com.yedapps.fakelocation.app.app.fakelocation",
		"mappstreet.com.fakegpslocation",
		"com.appsstartup.fakegps",
		"com.cxdeberry.geotag",
		"com.snapgps.fakegps",
		"com.marlon.floating.fake.location",
		"com.forgottenprojects.mocklocations",
		"com.locationchanger",
		"com.yedapps.fakelocationplus",
		"org.ajeje.locationspooferpro",
		"vn.dwork.fakegps",
		"com.al.fakegps.app"
	};
	
	/**
	 * Timeout path: saves the score collected so far, which skips the points from
	 * check_nmea_and_fix, and then stops the service.
	 */
	BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(STOP_FAKE_CHECK)) {
            	Logger.i(Tag, "checksumm = " + String.valueOf(fake_checksumm), write_log);
            	save_fake_status();
            	stopSelf();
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
		
		Logger.i(Tag, "onCreate", write_log);
		
	}//public void onCreate() {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		Logger.v(Tag, "onStartCommand", write_log);
		
		// Clears the score and the NMEA flag from any earlier start of this instance.
		this.fake_checksumm = 0;
		this.nmea_state = false;
		
		settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(STOP_FAKE_CHECK);
        registerReceiver(serviceReceiver, filter);
		
		//проверим настройка разработчика	
			if("1".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))){
				
				fake_checksumm += 35;
				Logger.e(Tag, "Fake setting++", write_log);
				
			}else{
				
				if(RootChecker.isDeviceRooted(this)){
					
					fake_checksumm += 25;
					Logger.e(Tag, "Fake setting off, but root ++", write_log);
					
				}//if(RootChecker.isDeviceRooted(this)){
				
			}//if(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("1")){
		
		check_apps();
		
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		// Without fine location permission, no listener or update request is registered, so only
		// the timeout alarm can end the check.
		if(CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){

			// A repeated start replaces the listeners of the start before.
			if(gpsStatusListener != null) lm.removeGpsStatusListener(gpsStatusListener);
			if(nmea != null) lm.removeNmeaListener(nmea);
			//Начало работы GPS
			gpsStatusListener = new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					switch (event) {
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						// Recounts from zero on each event the satellites that were used in the
						// fix.
						GpsStatus status = lm.getGpsStatus(null);
						Iterable<GpsSatellite> sats = status.getSatellites(); 
						satellites = 0;
						for (GpsSatellite sat : sats) {
						    if(sat.usedInFix()){
						    	
						    	satellites++;
						    	
						    }//if(sat.usedInFix()){
						}//for(GpsSatellite sat : sats){
						if( event == GpsStatus.GPS_EVENT_FIRST_FIX ){
							Logger.e(Tag, "First Fix", write_log);
							is_first_fix = true;
					    }
						break;
					case GpsStatus.GPS_EVENT_STARTED:
						Logger.e(Tag, "Event Started", write_log);
						is_event_started = true;
						break;
					case GpsStatus.GPS_EVENT_STOPPED:
						Logger.e(Tag, "Event Stopped", write_log);
						break;
					}//switch (event) {
				}//public void onGpsStatusChanged(int event) {
			};
			lm.addGpsStatusListener(gpsStatusListener);
	
				
			//NMEA события	
	        nmea = new GpsStatus.NmeaListener() {
	    	    public void onNmeaReceived(long timestamp, String nmea) {
	    	    	// Any received NMEA sentence marks the GPS receiver as live for the check
	    	    	// below.
	    	    	nmea_state = true;
	    	    	Logger.i(Tag, "nmea = " + nmea, write_log);
	    	    }
	    	};
	    	lm.addNmeaListener(nmea);
			//Конец NMEA
			
			//проверим включен ли GPS модуль
			try{
				
				int gps_platform = 0;
				
				//GPS провайдер
				if ( lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) gps_platform = 1;
				if(gps_platform == 1) Logger.i(Tag, "GPS provider is enabled", write_log);
				
			}catch(RuntimeException e){
				
				Logger.e(Tag, "", e, write_log);
				
			}
			
			// Start of the 200 ms window that onLocationChanged measures against.
			time_start = System.currentTimeMillis();
	
			//запрошуем данные с GPS модуля
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, this);

		}//if(CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){	
	    
		// Timeout: after 5 seconds Alarm_Intent_Sender gets STOP_FAKE_CHECK as its command, unless
		// onLocationChanged cancels the alarm first.
		Intent intent_stop = new Intent(this, Alarm_Intent_Sender.class);
		intent_stop.putExtra("intent_command", STOP_FAKE_CHECK);
		Commons.StartAlarmWithParams(this, intent_stop, Tag, Calendar.SECOND, 5);
	    
		return START_NOT_STICKY;
		
	}//public int onStartCommand(Intent intent, int flags, int startId) {
	
	//Служба закрыта
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		Logger.i(Tag, "Destroy", write_log);
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the failure is caught and logged.
		try{
			unregisterReceiver(serviceReceiver);
		}catch (RuntimeException e){
			
			Logger.e(Tag, "", e, write_log);
			
		}//try{
		
		try{
			
			if(CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
			
				lm.removeUpdates(this);
				lm.removeGpsStatusListener(gpsStatusListener);
				lm.removeNmeaListener(nmea);
				
			}//if(CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
                 
		} catch( IllegalArgumentException e){
			
			Logger.e(Tag, "", e, write_log);
			
		} catch (NullPointerException e){
			
			Logger.e(Tag, "", e, write_log);
			
		}//try{
		
	}//public void onDestroy(){
	
	@Override
	public void onLocationChanged(Location l) {
		
		Logger.i(Tag, "onLocationChanged", write_log);
		
		if(l!=null){
			
			long diff = System.currentTimeMillis() - time_start;
			
			Logger.i(Tag, "diff = " + String.valueOf(diff), write_log);
			
			//если времени прошло больше 200мс
			if(diff > 200 && !read_one){
				
				read_one = true;
				
				//проверим на андройд 4.3+ признак фейка
				if(Build.VERSION.SDK_INT >= 18){
					
					if(is_fake(l)){

						fake_checksumm += 100;	
						Logger.e(Tag, "Android 4.3+ Mock++", write_log);
						
					}
					
				}//if(Build.VERSION.SDK_INT >= 18){
				
				//если нет разрешения пользоваться местоположением
				if(!CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){

					fake_checksumm += 100;	
					
				}//if(!CustomTools.check_permission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)){
				
				check_nmea_and_fix();
				
				Logger.i(Tag, "checksumm = " + String.valueOf(fake_checksumm), write_log);
				
				save_fake_status();
				
				// Cancels the pending timeout so STOP_FAKE_CHECK is not delivered after this
				// result.
				Commons.StopAlarm(this, Alarm_Intent_Sender.class, Tag);
				
				stopSelf();
				
			}//if(diff > 200 && !read_one){
			
		}//if(l!=null){
		
	}//public void onLocationChanged(Location l) {

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@TargetApi(18)
	private boolean is_fake(Location location){
		
		boolean is_fake_coords = false;
		
		if(location.isFromMockProvider()){

			is_fake_coords = true;
			
		}//if(location.isFromMockProvider()){
		
		return is_fake_coords;
		
	}//private boolean is_fake(Location location){
	
	/**
	 * Appends every running process name to apps_list. apps_list is not cleared between starts, so
	 * it grows on repeated starts. It adds 70 at most once, at the first listed package found
	 * running.
	 */
	private void check_apps(){
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		
		ArrayList<String> apps = new ArrayList<String>();
		
		
		for (ActivityManager.RunningAppProcessInfo pid : pids){

			apps.add(pid.processName);
			
			if(apps_list.equals("")){
			
				apps_list = pid.processName;
				
			}else{
				
				apps_list += "," + pid.processName;
				
			}//if(apps_list.equals("")){
			
		}//for (ActivityManager.RunningAppProcessInfo pid : pids){
		
		for(String fapp : fake_apps){

			if(apps.contains(fapp)){
					
				fake_checksumm += 70;

				break;
				
			}
			
		}//for(String fapp : fake_apps){
		
	}//private void check_apps(){
	
	/**
	 * Adds 1 if the satellite count never changed and 1 if neither a first-fix nor a started event
	 * came. It adds 35 if no NMEA sentence arrived. With no GPS events at all this adds 37.
	 */
	private void check_nmea_and_fix(){

		if(satellites == -2){
		
			//GpsStatusListener так и не запустился
			fake_checksumm++;
			Logger.e(Tag, "Satellites++", write_log);				
			
		}//if(satellites == -2){
		
		if(!is_first_fix && !is_event_started){
			
			//Не было событий First Fix и Event Started
			fake_checksumm++;
			Logger.e(Tag, "First fix++", write_log);
			
		}//if(!is_first_fix && !is_event_started){
		
		//NMEA сообщения
		if(!nmea_state){
			
			//Если ни разу не пришло NMEA сообщение
			fake_checksumm += 35;
			
			Logger.e(Tag, "NMEA++", write_log);
			
		}//if(!nmea_state){
		
	}//private void check_nmea_and_fix(){
	
	/**
	 * Bands: below 30 gives 0, 30 to 50 gives 1, 51 to 90 gives 2, and above 90 gives 3. For
	 * example, the mock setting (35) plus missing NMEA (35) plus the two event points totals 72,
	 * which gives level 2.
	 */
	private void save_fake_status(){
		
		int status = 0;
		
		if(this.fake_checksumm >= 30 && this.fake_checksumm <= 50){
			
			status = 1;//Низкая вероятность
			
		}else if(this.fake_checksumm > 50 && this.fake_checksumm <= 90){
			
			status = 2;//Средняя вероятность
			
		}else if(this.fake_checksumm > 90){
			
			status = 3;//Высокая вероятность
			
		}//if(this.fake_checksumm >= 30 && this.fake_checksumm <= 50){
		
		long timestamp = System.currentTimeMillis();
		
		if(status > 0){
			
			Logger.i(Tag, "saved date & status = " + settings.getString("date_app", ""), write_log);
			
			// The current date string followed by the level. A report is sent only when this
			// differs from "date_app", which is saved after the server accepts a report. So a
			// level the server has accepted is not sent again for the same date string.
			String check_str = CustomTools.get_current_date(":", 0) + String.valueOf(status);
			
			if(!check_str.equals(settings.getString("date_app", ""))){

				if(CustomTools.haveNetworkConnection(getApplicationContext(), Tag)){
					
					new Fake_Apps_Task().execute(String.valueOf(status));
					
				}//if(CustomTools.haveNetworkConnection(getApplicationContext(), Tag)){
				
			}//if(!check_str.equals(settings.getString("date_app", ""))){
			
		}//if(status > 0){
		
		// Stored on every outcome, level 0 included, as "timestamp|level".
		settings_editor.putString("fake_status", String.valueOf(timestamp) + "|" + String.valueOf(status));
		settings_editor.commit();
		
	}//private void save_fake_status(){
	
	/**
	 * Posts the stored IMEI and the level to the server from a background thread. When the answer
	 * equals "1000" ignoring case, it saves the date plus the level as "date_app".
	 */
	private class Fake_Apps_Task extends AsyncTask<String, Void, String> {
		
		private String status = "";
		
		@Override
		protected String doInBackground(String... params) {
			
			String IMEI = settings.getString("pref_imei", "");
			
			try {

				if(params.length > 0){
					// With no parameter, status stays empty and is posted as an empty value.
					status = params[0];
				}
				
			}catch(NullPointerException e){
				Logger.e(Tag, "", e, write_log);
			} catch (IndexOutOfBoundsException e) {
				Logger.e(Tag, "", e, write_log);
			}
			
	        Map<String, String> nameValuePairs = new HashMap<String, String>();
	        
			nameValuePairs.put("imei", IMEI);
			nameValuePairs.put("fg", status);
			
			String request = "https://platform.example/rtt_fg.php";
			
			return HttpTools.get_https_post_response(getApplicationContext(), request, nameValuePairs);

		}//protected String doInBackground(String... params) {
		
		@Override
		protected void onPostExecute(String server_answer){
			super.onPostExecute(server_answer);

			if(server_answer != null && !server_answer.equals("")){

				Logger.i(Tag, server_answer, write_log);
				
				if (server_answer.equalsIgnoreCase("1000")){
					
					//Запишем время проверки настроек
					settings_editor.putString("date_app", CustomTools.get_current_date(":", 0) + status);
					settings_editor.commit();
					
				}//if (server_answer.equalsIgnoreCase("1000")){

			}//if(server_answer != null && !server_answer.equals("")){

		}//protected void onPostExecute(String server_answer)
		
	}//private class Fake_Apps_Task extends AsyncTask<String, Void, String> {
	
}//public class Service_FakeChecker extends Service implements LocationListener{
