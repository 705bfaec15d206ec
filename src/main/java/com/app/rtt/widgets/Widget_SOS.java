package com.app.rtt.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Sos;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * A home screen widget with one SOS button; its click comes back to this provider as a broadcast
 * and starts the SOS as the main screen's Yes does.
 */
public class Widget_SOS extends AppWidgetProvider {

	private static final String Tag = "RTT_Widget_SOS";

	/**
	 * onUpdate puts this action on the click intent and onReceive compares against it, so both
	 * must keep the same value.
	 */
	public static String ACTION_WIDGET_SOS = "action_sos";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.i(Tag, "update Widget", false);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.sos_widget);
		Intent active = new Intent(context, Widget_SOS.class);
		active.setAction(ACTION_WIDGET_SOS);
		// Request code 0 and no flags, so every instance of the widget shares one PendingIntent
		// with the same action.
		remoteViews.setOnClickPendingIntent(R.id.widget_btn_sos, PendingIntent.getBroadcast(context, 0, active, 0));
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the widget's own click is handled here; every other action goes to super below.
		if (ACTION_WIDGET_SOS.equals(intent.getAction())) {
			Logger.i(Tag, "SOS from Widget", true);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Without telephony no SOS is started, only a toast.
			if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				CustomTools.ShowToast(context, context.getString(R.string.mainscreen_sos_not_telephony));
			} else if (settings.getString(Constants.SOS_NUM1, "").equals("") && settings.getString(Constants.SOS_NUM2, "").equals("")
					&& settings.getString(Constants.SOS_NUM3, "").equals("")) {
				CustomTools.ShowToast(context, context.getString(R.string.mainscreen_error_not_sos_nums));
			} else {
				// Started when at least one of the three SOS numbers is not empty.
				Commons.StartService(context, Service_Sos.class, 1);
			}
		}
		// Runs for every intent, the SOS click included; the standard widget broadcasts reach
		// onUpdate only through it.
		super.onReceive(context, intent);
	}
}
