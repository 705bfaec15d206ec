/*
 * Home-screen widget with start, stop and eco buttons, each sending a broadcast back to this
 * provider. onUpdate wires the buttons and picks their icons from the stored Service_start_type
 * and econom_mode preferences. onReceive reads the same type to decide whether a tap starts or
 * stops the tracker or switches eco mode, and otherwise logs or shows a toast. The switch_mode
 * preference blocks a second eco switch while one is already in progress.
 */
package com.app.rtt.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Calendar;

public class Widget_Buttons extends AppWidgetProvider {

	final static private String Tag = "RTT_Widget_Buttons";

	public static String ACTION_WIDGET_START = "action_start";
	public static String ACTION_WIDGET_STOP = "action_stop";
	public static String ACTION_WIDGET_ECO = "action_eco";
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    	Logger.i(Tag, "update Widget",false);
    	
    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.btns_widget);
        
		//-- Main button start        
        Intent start_intent = new Intent(context, Widget_Buttons.class);
        // Each button's intent targets this class with its own action; all three use request code
        // 0 but stay separate PendingIntents because their actions differ.
        start_intent.setAction(ACTION_WIDGET_START);
        PendingIntent start_pending_intent = PendingIntent.getBroadcast(context, 0, start_intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_start, start_pending_intent);
        
		//-- Main button stop        
        Intent stop_intent = new Intent(context, Widget_Buttons.class);
        stop_intent.setAction(ACTION_WIDGET_STOP);
        PendingIntent stop_pending_intent = PendingIntent.getBroadcast(context, 0, stop_intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_stop, stop_pending_intent);
        
        //-- get shared prefs and tracker state
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int type = settings.getInt("Service_start_type", 0);
        
        // A running tracker type greys out start and enables stop; any other type does the
        // opposite.
        if ((type == Constants.TYPE_ALLTIME_TRACKER) || (type == Constants.TYPE_ONETIME_TRACKER) || (type == Constants.TYPE_ONETIME_REQUEST)) {
        	 remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start_disabled);
             remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop);
        } else {
        	 remoteViews.setImageViewResource(R.id.widget_btn_start, R.drawable.wd_start);
             remoteViews.setImageViewResource(R.id.widget_btn_stop, R.drawable.wd_stop_disabled);
        }
        
		//-- Eco mode button
        Intent eco_intent = new Intent(context, Widget_Buttons.class);
        eco_intent.setAction(ACTION_WIDGET_ECO);
        PendingIntent eco_pending_intent = PendingIntent.getBroadcast(context, 0, eco_intent, 0);
        // set eco mode icon and action
        boolean is_econom_mode = settings.getBoolean("econom_mode", false);
        // The eco icon is chosen only for the all-time or one-time tracker; for other types the
        // icon from the layout stays.
        if (is_econom_mode && ((type == Constants.TYPE_ALLTIME_TRACKER) || (type == Constants.TYPE_ONETIME_TRACKER)))
            remoteViews.setImageViewResource(R.id.widget_btn_eco, R.drawable.wd_battery_green);
        else
        	if (!is_econom_mode && ((type == Constants.TYPE_ALLTIME_TRACKER) || (type == Constants.TYPE_ONETIME_TRACKER)))
        		remoteViews.setImageViewResource(R.id.widget_btn_eco, R.drawable.wd_battery_grey);
        // The eco click is wired for every type; onReceive turns down types that cannot switch.
        remoteViews.setOnClickPendingIntent(R.id.widget_btn_eco, eco_pending_intent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	// The editor comes from a second lookup of the same default preferences, so its writes
    	// land where settings reads from.
    	SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // type 0 means stopped. Start only acts on 0, and stop only acts on 1, 2 or 4, the types
        // that show stop enabled.
        int type = settings.getInt("Service_start_type", 0);
        String action = intent.getAction();
        //-- check for action start
        if (ACTION_WIDGET_START.equals(action)) {
			Logger.i(Tag, "Start from Widget",true);
	        // check app permissions
            int p_state = Commons.check_app_permissions(context);
            // Permissions are checked before the type; of the failure states only GPSPERM and
            // EMPTY_IMEI show a toast, and any other state does nothing visible.
            if (p_state == Constants.ALL_GOOD ){
				if (type == Constants.TYPE_EMPTY) 
					Commons.StartTracker(context, Tag, 1);
				else
					Logger.i(Tag, "Tracker already started",true);
            }else{
				if (p_state == Constants.GPSPERM){
					Logger.i(Tag, "GPS permission off",true);
	   				CustomTools.ShowToast(context, context.getString(R.string.mainscreen_gps_permission_error));
				}
				if (p_state == Constants.EMPTY_IMEI){
					Logger.i(Tag, "empty IMEI",true);
	   				CustomTools.ShowToast(context, context.getString(R.string.mainscreen_imei_empty_error));
				}
            }
        //-- check for action stop
        } else if (ACTION_WIDGET_STOP.equals(action)) {
			Logger.i(Tag, "Stop from Widget",true);
			// Stop is allowed for the same three types that enable the stop icon in onUpdate.
			if ((type == Constants.TYPE_ALLTIME_TRACKER) || (type == Constants.TYPE_ONETIME_TRACKER) || (type == Constants.TYPE_ONETIME_REQUEST))
				Commons.StopTracker(context,true, Tag);
			else
				Logger.i(Tag, "Tracker already stopped",true);
		//-- check for switch mode
        } else if (ACTION_WIDGET_ECO.equals(action)) {
			Logger.i(Tag, "Switch mode from Widget",true);
			// Eco switching is refused with a toast unless the tracker type is all-time or
			// one-time; a one-time request does not qualify.
			if (!((type == Constants.TYPE_ALLTIME_TRACKER) || (type == Constants.TYPE_ONETIME_TRACKER)))
				CustomTools.ShowToast(context, context.getText(R.string.mainscreen_eco_disable).toString());
			else{
	            boolean is_switch_mode = settings.getBoolean("switch_mode",false);
				if (!is_switch_mode){
					// update switch mode
					settings_editor.putBoolean("switch_mode", true);
					// commit writes synchronously, so switch_mode is already stored when the alarm
					// is scheduled and the eco switch begins, and repeated taps hit the
					// in-progress branch.
					settings_editor.commit();
					// start alarm for the mode switch check
					Commons.StartAlarm(context,Alarm_Switch_Checker.class, Tag, Calendar.SECOND, 2);
					// switch eco mode
					Commons.SwitchEcoMode(context,Tag);
				}else
					Logger.i(Tag, "swith mode is already in progress",true);
			}
		}
    	// The base class handles the standard widget broadcasts, such as an update, which reaches
    	// onUpdate; the custom actions above also pass through it.
    	super.onReceive(context, intent);
    }
}
