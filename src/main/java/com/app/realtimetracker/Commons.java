package com.app.realtimetracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.Activity_Settings;
import com.app.rtt.widgets.Widget_Buttons;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.holdwakelock.Alarmer;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import ar.com.daidalos.afiledialog.FileChooserDialog;

/**
 * Tracker-wide helpers: starting and stopping the tracker in its two modes, alarms and services,
 * the screen and widget updates, and the small dialog and file helpers the settings screens share.
 */
public class Commons {

	private static final String Tag = "RTT_Commons";

	/**
	 * Starts the tracker after delay seconds in the mode econom_mode gives: the full-time service
	 * (type 4) or the economy cycle of Alarm_OneTimeGpsChecker (type 2). A missing GPS permission
	 * or IMEI is reported to the screen instead.
	 */
	public static void StartTracker(Context context, String tag, int delay) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// These checks return before anything is stored, so TYPE_SETTINGS keeps its old value.
		int permissions = check_app_permissions(context);
		if (permissions == Constants.GPSPERM) {
			Logger.i(tag, "Start tracker: no GPS permission", true);
			UpdateActivity(context, Constants.GPS_PERMISSION);
			return;
		}
		if (permissions == Constants.EMPTY_IMEI) {
			Logger.i(tag, "Start tracker: empty IMEI", true);
			UpdateActivity(context, Constants.IMEI_EMPTY);
			return;
		}
		int type = settings.getBoolean(Constants.ECONOM_MODE, false) ? Constants.TYPE_ONETIME_TRACKER : Constants.TYPE_ALLTIME_TRACKER;
		// commit writes synchronously, so code that reads TYPE_SETTINGS right after this sees the
		// new type.
		settings.edit().putInt(Constants.TYPE_SETTINGS, type).commit();
		Logger.i(tag, "Start tracker, type " + type, true);
		if (type == Constants.TYPE_ALLTIME_TRACKER) {
			StartService(context, Service_AllTimeGps.class, delay);
			SetSendAlarm(context, tag, type);
		} else {
			// Economy mode starts no service here; the alarm fires delay seconds later.
			StartAlarm(context, Alarm_OneTimeGpsChecker.class, tag, Calendar.SECOND, delay);
		}
		// File writing also needs the storage permission; without it the tracker runs with no
		// file.
		if (settings.getBoolean(Constants.FILE_WRITE_MODE, false) && CustomTools.check_permission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			init_file(context);
			// A mode switch keeps writing to the file of the running session.
			if (!settings.getBoolean(Constants.SWITCH_MODE, false)) {
				TrackTools.setFilePrefix(CustomTools.get_current_time());
			}
			TrackTools.start_file_write();
		}
		// Accelerometer mode "2" starts the sensor service only when it is not already listening,
		// so a restart does not start it twice.
		if ("2".equals(settings.getString(Constants.ACC_MODE, "0")) && !AccelerometerManager.isListening()) {
			StartService(context, AccelerometerService.class, 1);
		}
		Intent on_off = new Intent(context, Alarm_OnOff_Checker.class);
		on_off.putExtra(Constants.INTENT_COMMAND, "start");
		on_off.putExtra(Constants.TRACKER_TYPE, type);
		context.sendBroadcast(on_off);
	}

	/**
	 * Stops both tracker services and their alarms. A full stop also stores type 0, closes the
	 * track file, removes the tray notification and tells the screen and the widget; a stop that
	 * is followed at once by StartTracker passes full = false.
	 */
	public static void StopTracker(Context context, boolean full, String tag) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Logger.i(tag, "Stop tracker, full = " + full, true);
		// The alarms and services of both modes are stopped, whatever type is stored.
		StopAlarm(context, Alarm_OneTimeGpsChecker.class, tag);
		StopAlarm(context, Alarm_LBS.class, tag);
		StopAlarm(context, Alarm_LBS_Checker.class, tag);
		Alarmer.stopHoldAlarm(context);
		StopSendAlarm(context);
		StopService(context, Service_AllTimeGps.class);
		StopService(context, Service_OneTimeGps.class);
		// A partial stop keeps the stored type, the open track file, the accelerometer and the
		// notification for the StartTracker that follows.
		if (!full) {
			return;
		}
		// Type 0 marks the tracker as stopped; SetOnetimeRequest reads it.
		settings.edit().putInt(Constants.TYPE_SETTINGS, Constants.TYPE_EMPTY).commit();
		if (settings.getBoolean(Constants.FILE_WRITE_MODE, false)) {
			TrackTools.stop_file_write();
		}
		if ("2".equals(settings.getString(Constants.ACC_MODE, "0")) && AccelerometerManager.isListening()) {
			context.stopService(new Intent(context, AccelerometerService.class));
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(Constants.NOTIFICATION);
		Intent on_off = new Intent(context, Alarm_OnOff_Checker.class);
		on_off.putExtra(Constants.INTENT_COMMAND, "stop");
		on_off.putExtra(Constants.TRACKER_TYPE, Constants.TYPE_EMPTY);
		context.sendBroadcast(on_off);
	}

	/** Stops a service and cancels a delayed start of it that StartService may have armed. */
	private static void StopService(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel matches by intent equality and request code, so this intent must equal the armed
		// one.
		am.cancel(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		context.stopService(intent);
	}

	/**
	 * Switches a running tracker between full-time and economy mode. The callers set switch_mode
	 * and arm Alarm_Switch_Checker first.
	 */
	public static void SwitchEcoMode(Context context, String tag) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Flips the stored mode; StartTracker reads it to pick the service or the alarm.
		boolean econom = !settings.getBoolean(Constants.ECONOM_MODE, false);
		settings.edit().putBoolean(Constants.ECONOM_MODE, econom).commit();
		Logger.i(tag, "Switch mode, econom = " + econom, true);
		// A partial stop, so the running session's track file stays open across the switch.
		StopTracker(context, false, tag);
		StartTracker(context, tag, 1);
		UpdateActivity(context, "econom");
		UpdateWidgetButton(context, R.id.widget_btn_eco, econom ? R.drawable.wd_battery_green : R.drawable.wd_battery_grey);
	}

	/**
	 * One position on request. The full-time service is asked for it; otherwise the one-time
	 * service takes it, marked as type 1 when the tracker is stopped and 3 in economy mode.
	 */
	public static void SetOnetimeRequest(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		int type = settings.getInt(Constants.TYPE_SETTINGS, Constants.TYPE_EMPTY);
		Logger.i(Tag, "One-time request, type " + type, true);
		// The full-time service already runs GPS, so it is only asked by broadcast and the type
		// stays 4.
		if (type == Constants.TYPE_ALLTIME_TRACKER) {
			context.sendBroadcast(new Intent(Constants.COORDINATE_REQUEST_INTENT));
			return;
		}
		if (type == Constants.TYPE_EMPTY) {
			// Type 0 becomes 1 and type 2 becomes 3; any other stored type is left as it is.
			settings.edit().putInt(Constants.TYPE_SETTINGS, Constants.TYPE_ONETIME_REQUEST).commit();
		} else if (type == Constants.TYPE_ONETIME_TRACKER) {
			settings.edit().putInt(Constants.TYPE_SETTINGS, Constants.TYPE_REQUEST_AND_TRACKER).commit();
		}
		StartService(context, Service_OneTimeGps.class, 1);
	}

	/**
	 * Turns the screen on for pref_time_screenon minutes when the API 23 screen's wake-up is on,
	 * so that a dozing device takes its position: dimmed (pref_wakeup_mode "0"), or at
	 * pref_brightness ("1"), which the app may set only with the permission to write the system
	 * settings; the brightness is set back when the time is over. mode names the caller in the log.
	 */
	public static void wake_up_from_idle(final Context context, int mode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (!settings.getBoolean(Constants.WAKE_UP_DEVICE, false)) {
			return;
		}
		// Half a minute is used when the setting is not a number.
		float minutes = 0.5f;
		try {
			minutes = Float.valueOf(settings.getString(Constants.SCREEN_ON_TIME, "0.5"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		// 0.5 minutes gives 30000 ms, which covers both the wake lock and the brightness restore.
		long time = (long) (minutes * 60000);
		boolean bright = "1".equals(settings.getString(Constants.WAKEUP_MODE, "0"));
		Logger.i(Tag, "Wake up from idle, mode " + mode + (bright ? ", bright" : ", dimmed"), true);
		// Settings.System.canWrite exists only from API 23, so the version test has to come first.
		if (bright && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context)) {
			final ContentResolver resolver = context.getContentResolver();
			// 255 is used when the current brightness cannot be read.
			final int old_brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
			// The stored brightness is a fraction from 0 to 1, scaled to the system's 0–255; 0.1
			// gives 25.
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, (int) (settings.getFloat(Constants.SCREEN_BRIGHTNESS, 0.1f) * 255));
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, old_brightness);
				}
			}, time);
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		int level = bright ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK;
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire instead of only keeping it on.
		PowerManager.WakeLock lock = pm.newWakeLock(level | PowerManager.ACQUIRE_CAUSES_WAKEUP, "rtt:wakeup");
		// With a timeout the lock releases itself, so no release call is needed.
		lock.acquire(time);
	}

	/** Starts a service delay seconds from now. */
	public static void StartService(Context context, Class<?> cls, int delay) {
		CustomTools.start_service(context, new Intent(context, cls), delay);
	}

	/** Arms a one-shot alarm to a receiver, replacing an earlier one. */
	public static void StartAlarm(Context context, Class<?> receiver, String tag, int time_value, int interval) {
		CustomTools.start_alarm(context, new Intent(context, receiver), tag, time_value, interval);
	}

	public static void StartAlarmWithParams(Context context, Intent intent, String tag, int time_value, int interval) {
		CustomTools.start_alarm(context, intent, tag, time_value, interval);
	}

	public static void StopAlarm(Context context, Class<?> receiver, String tag) {
		CustomTools.stop_alarm(context, new Intent(context, receiver), tag);
	}

	/**
	 * Arms the delayed sending of the full-time mode: with custom_send_all on, Service_Send sends
	 * the queue every custom_send_time_all seconds.
	 */
	public static void SetSendAlarm(Context context, String tag, int type) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if (type != Constants.TYPE_ALLTIME_TRACKER || !settings.getBoolean(Constants.CUSTOM_SEND_ALL, false)) {
			return;
		}
		// The period is 10 s when the setting is not a number.
		int period = 10;
		try {
			period = Integer.valueOf(settings.getString(Constants.CUSTOM_SEND_TIME_ALL, "10"));
		} catch (NumberFormatException e) {
			Logger.e(tag, "", e, false);
		}
		Logger.i(tag, "Set send alarm, " + period + " s", true);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The 1000L keeps the product in long. The first send comes one period from now: 10 gives
		// 10000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period * 1000L, period * 1000L, get_send_intent(context, type));
	}

	public static void StopSendAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Intent matching ignores extras, so the type passed here cancels an alarm armed with any
		// type.
		am.cancel(get_send_intent(context, Constants.TYPE_ALLTIME_TRACKER));
	}

	private static PendingIntent get_send_intent(Context context, int type) {
		Intent send = new Intent(context, Service_Send.class);
		send.setAction(Constants.INTENT_CUSTOM_SEND);
		send.putExtra(Constants.STOPSELF, true);
		send.putExtra(Constants.TRACKER_TYPE, type);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras.
		return PendingIntent.getService(context, 0, send, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The economy cycle in seconds: send_interval_econom, or def when it is not a number.
	 */
	public static int GetSendTime(Context context, SharedPreferences settings, String def) {
		String value = settings.getString(Constants.SEND_INTERVAL_ECONOM, def);
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			// def has to be a number; if it is not, the exception is thrown to the caller.
			return Integer.valueOf(def);
		}
	}

	/**
	 * The delayed-send time may not be shorter than the collection interval of the mode: returns
	 * that minimum when send_time is below it, else 0.
	 */
	public static int GetMinSendTime(String send_time, int type, SharedPreferences settings) {
		String interval = (type == Constants.TYPE_ALLTIME_TRACKER)
				? settings.getString(Constants.SEND_INTERVAL_STANDART, "10")
				: settings.getString(Constants.SEND_INTERVAL_ECONOM, String.valueOf(Constants.TIME_DEFAULT_ECONOM_VALUE));
		return GetMinSendTime(send_time, interval, settings);
	}

	/** The same for a collection interval that is not stored yet. */
	public static int GetMinSendTime(String send_time, String interval, SharedPreferences settings) {
		int min_time = 0;
		int time = 0;
		try {
			min_time = Integer.valueOf(interval);
		} catch (NumberFormatException e) {
			// An interval that is not a number sets no minimum.
			return 0;
		}
		try {
			time = Integer.valueOf(send_time);
		} catch (NumberFormatException e) {
			// A send time that is not a number counts as 0, so the minimum is returned.
			time = 0;
		}
		// With an interval of 30, "20" returns 30 and "60" returns 0.
		return (time < min_time) ? min_time : 0;
	}

	/**
	 * Queues a position as a row of coords_queue, the line Service_Send gives the server:
	 * "IMEI,time,latitude,longitude,speed,accuracy,lac,cid,strength" (time in ms, speed in m/s,
	 * accuracy in m). cell is the last cell data as lbs_update_intent gives it ("lac,cid,...") and
	 * strength the last signal strength; both may be empty. The queue is sent at once unless the
	 * full-time mode sends it with a delay (custom_send_all). While file writing is on the
	 * position also goes to the track file, one by cell towers only with pref_file_write_lbs.
	 */
	public static void AddPosition(Context context, Location location, String cell, String strength, int type) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// With fewer than two fields, lac and cid stay empty.
		String[] cell_ids = (cell == null) ? new String[0] : cell.split(",");
		// The field count is always 9; with no cell data or strength the row ends "accuracy,,,".
		String row = settings.getString(Constants.PREF_IMEI, "") + "," + location.getTime() + "," + location.getLatitude() + ","
				+ location.getLongitude() + "," + location.getSpeed() + "," + location.getAccuracy() + ","
				+ ((cell_ids.length > 1) ? cell_ids[0].trim() + "," + cell_ids[1].trim() : ",") + "," + ((strength == null) ? "" : strength);
		SQL_DataBaseWrapper.AddNewValue(row, Constants.COORD_STRING, Constants.COORDS_QUEUE);
		Logger.i(Tag, "Position queued, type " + type, true);
		// A NETWORK_PROVIDER fix is a position by cell towers.
		boolean by_cell = LocationManager.NETWORK_PROVIDER.equals(location.getProvider());
		if (settings.getBoolean(Constants.FILE_WRITE_MODE, false) && (!by_cell || settings.getBoolean(Constants.FILE_WRITE_LBS, false))) {
			// Without the satellites extra the count is 0.
			int satellites = (location.getExtras() == null) ? 0 : location.getExtras().getInt("satellites", 0);
			TrackTools.write_in_file(TrackTools.make_coord_string(satellites, location));
		}
		// In delayed mode the row stays queued for the alarm set by SetSendAlarm.
		if (type == Constants.TYPE_ALLTIME_TRACKER && settings.getBoolean(Constants.CUSTOM_SEND_ALL, false)) {
			return;
		}
		Intent send = new Intent(context, Service_Send.class);
		send.putExtra(Constants.STOPSELF, true);
		send.putExtra(Constants.TRACKER_TYPE, type);
		context.startService(send);
	}

	/** Tells the main screen the GPS state, a code of update_gps_state_intent (0 green .. 5 blue). */
	public static void SendGpsState(Context context, int state) {
		Intent update = new Intent(Constants.UPDATE_GPS_STATE_INTENT);
		update.putExtra(Constants.GPS_STATE, state);
		context.sendBroadcast(update);
	}

	/**
	 * The tray notification 100005 for a GPS state: green when a position was read, yellow while
	 * waiting for one, red with the GPS off, grey between the economy cycles, blue for a position
	 * by cell towers. It opens the main screen.
	 */
	public static Notification get_state_notification(Context context, int state) {
		int icon = R.drawable.gps_indicator_yellow;
		int text = R.string.notification_gps_wait;
		// States 1 and 4, and any unknown code, keep the yellow waiting icon.
		if (state == 0) {
			icon = R.drawable.gps_indicator_green;
			text = R.string.notification_gps_read;
		} else if (state == 2) {
			icon = R.drawable.gps_indicator_red;
			text = R.string.notification_gps_off;
		} else if (state == 3) {
			icon = R.drawable.gps_indicator_grey;
			text = R.string.notification_gps_sleep;
		} else if (state == 5) {
			icon = R.drawable.gps_indicator_blue;
			text = R.string.notification_lbs;
		}
		return CustomTools.get_notification(context, new Intent(context, Activity_RealTimeTracker.class), icon, context.getString(text),
				Constants.NOTIFICATION, false, true);
	}

	/** Whether a collection type (custom_sbor_type or econom_sbor_type) asks for cell data. */
	public static boolean is_cell_type(String sbor_type) {
		// Compared as strings, because list settings store their values as text.
		return String.valueOf(Constants.SBOR_GPS_LBS).equals(sbor_type) || String.valueOf(Constants.SBOR_LBS).equals(sbor_type);
	}

	/** Tells the main screen, which mirrors it on its buttons and icon. */
	public static void UpdateActivity(Context context, String command) {
		Intent update = new Intent(Constants.UPDATE_ACTIVITY_INTENT);
		update.putExtra(Constants.SMS_COMMAND, command);
		context.sendBroadcast(update);
	}

	/** Mirrors a start or stop on the Start and Stop images of every Widget_Buttons. */
	public static void UpdateWidget(Context context, String command) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.btns_widget);
		// Any command but "start" shows the stopped state.
		boolean started = "start".equals(command);
		views.setImageViewResource(R.id.widget_btn_start, started ? R.drawable.wd_start_disabled : R.drawable.wd_start);
		views.setImageViewResource(R.id.widget_btn_stop, started ? R.drawable.wd_stop : R.drawable.wd_stop_disabled);
		update_widgets(context, views);
	}

	public static void UpdateWidgetButton(Context context, int view_id, int drawable) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.btns_widget);
		views.setImageViewResource(view_id, drawable);
		update_widgets(context, views);
	}

	private static void update_widgets(Context context, RemoteViews views) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager == null) {
			return;
		}
		// With no widgets placed the array is empty.
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget_Buttons.class));
		// A partial update keeps the click intents that Widget_Buttons.onUpdate set.
		manager.partiallyUpdateAppWidget(ids, views);
	}

	/** Enables or disables a widget provider; a class that is not installed is logged. */
	public static void Widget_State(Context context, String class_name, int state) {
		try {
			// DONT_KILL_APP keeps the app's process running through the change.
			context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), class_name),
					state, PackageManager.DONT_KILL_APP);
		} catch (IllegalArgumentException e) {
			Logger.e(Tag, "", e, false);
		}
	}

	/** 0 when the tracker may start, 1 without the GPS permission, 2 without an IMEI. */
	public static int check_app_permissions(Context context) {
		if (!CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			return Constants.GPSPERM;
		}
		String imei = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.PREF_IMEI, "");
		if (imei == null || imei.equals("")) {
			return Constants.EMPTY_IMEI;
		}
		return Constants.ALL_GOOD;
	}

	/** The device id, or "" when the phone has none or READ_PHONE_STATE is not granted. */
	public static String getImei(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException | NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}
		return (imei == null) ? "" : imei;
	}

	/** The intent that opens the login form with the extras it reads. */
	public static Intent get_login_form_params(Context context) {
		Intent intent = new Intent(context, Activity_LoginForm.class);
		intent.putExtra("app_theme", 0);
		// The flag is true only when called from Activity_Settings.
		intent.putExtra("start_from_settings", context instanceof Activity_Settings);
		intent.putExtra("app_version", CustomTools.get_version_name(context));
		intent.putExtra("app_prefix", "rtt");
		intent.putExtra("device_reg", true);
		intent.putExtra("reg_logo_caption", context.getString(R.string.app_name));
		return intent;
	}

	/**
	 * A dialog holding the layout, sized to the screen as ChangesDlg does (the list dialogs share
	 * its height among their rows); the caller finds its views and shows it.
	 */
	public static Dialog init_alert(Context context, Activity activity, int layout) {
		View view = LayoutInflater.from(context).inflate(layout, null, false);
		Rect display = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(display);
		Dialog dlg = new Dialog(context, android.R.style.Theme_Panel);
		// A transparent background, so only the layout shows.
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dlg.setContentView(view);
		// Both sizes come from the width: a portrait display 1080 px wide gives a 972 × 972
		// dialog, and landscape gives 70% by 50% of the width.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dlg.getWindow().setLayout((int) (display.width() * 0.7f), (int) (display.width() * 0.5f));
		} else {
			dlg.getWindow().setLayout((int) (display.width() * 0.9f), (int) (display.width() * 0.9f));
		}
		return dlg;
	}

	public static void open_file_dlg(Activity activity, FileChooserDialog.OnFileSelectedListener listener, String path, boolean folder_mode) {
		FileChooserDialog dialog = new FileChooserDialog(activity);
		dialog.loadFolder(path);
		dialog.setFolderMode(folder_mode);
		dialog.setShowFullPath(true);
		dialog.setCanCreateFiles(true);
		dialog.addListener(listener);
		dialog.show();
	}

	/** Opens the file for writing from its start, creating it and its folder when create is set. */
	public static FileOutputStream GetFile(String path, boolean create) {
		File file = new File(path);
		// A bare file name has no parent, so no folder is made.
		if (create && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// false truncates: the file is rewritten from its start.
			return new FileOutputStream(file, false);
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
			// On failure the result is null, which WriteToFile and CloseFile accept.
			return null;
		}
	}

	public static void WriteToFile(FileOutputStream writer, String text) {
		if (writer == null) {
			return;
		}
		try {
			writer.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	public static void CloseFile(FileOutputStream writer) {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/** Sets up TrackTools from the file-writing settings. */
	public static void init_file(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Without track_folder the path is app_folder + "/track".
		TrackTools.setFilePath(settings.getString(Constants.TRACK_FOLDER, settings.getString(Constants.APP_FOLDER, "") + "/track"));
		int format = TrackTools.EXT_GPX;
		int change = 1;
		try {
			// Both values share one try. If the format fails, change keeps 1 unparsed; if only
			// change fails, the format is kept.
			format = Integer.valueOf(settings.getString(Constants.FILE_FORMAT, "0"));
			change = Integer.valueOf(settings.getString(Constants.FILE_CHANGE_TYPE, "1"));
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
		}
		TrackTools.setFileExtention(format);
		TrackTools.setFileChangeType(change);
		TrackTools.setFileName("track");
	}

	/** Offers the link, with its password and time range, to the apps that share text. */
	public static void ShareChooser(Activity activity, String link, String password, String range_from, String range_to) {
		StringBuilder text = new StringBuilder(activity.getString(R.string.mainscreen_share_body_p1)).append(" ").append(link);
		// The password line is added only for a non-empty password.
		if (password != null && !password.equals("")) {
			text.append("\n").append(activity.getString(R.string.mainscreen_share_body_p2)).append(" ").append(password);
		}
		text.append("\n").append(activity.getString(R.string.mainscreen_share_body_p3)).append(" ").append(range_from);
		// The range end is optional; without it only the start is given.
		if (range_to != null && !range_to.equals("")) {
			text.append(" ").append(activity.getString(R.string.mainscreen_share_body_p4)).append(" ").append(range_to);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mainscreen_share_subject));
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.mainscreen_share_dlg_title)));
	}
}
