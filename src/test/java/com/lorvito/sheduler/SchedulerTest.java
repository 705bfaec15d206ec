package com.lorvito.sheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.realtimetracker.Host;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.realtimetracker.Service_Send;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Schedules: the screens that make them, their alarms, and the actions the alarms run. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putString("pref_imei", "356938035643809").commit();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void timeAheadTodaySetsAlarmAndFiringStartsTracker() {
		Calendar target = ahead();
		// Action 0 is the first entry of the list openList passes, code 3000 ("Start full-time").
		newSchedule(openList().get(), target, 0);
		assertEquals(1, count("shedulers"));

		ShadowAlarmManager.ScheduledAlarm alarm = schedulerAlarms().get(0);
		// Equal to the millisecond because ahead() zeroes seconds and milliseconds and the picker
		// sets only hour and minute.
		assertEquals(target.getTimeInMillis(), alarm.triggerAtTime);
		// Fired here, not by Host.advance: the wall clock the schedule reads does not move under
		// the host, so its re-armed alarm would be due again at once.
		shadowOf(alarmManager()).fireAlarm(alarm);
		Host.advance(2);

		assertEquals(4, settings.getInt("Service_start_type", 0));
		assertNotNull(Host.service(Service_AllTimeGps.class));
	}

	@Test
	public void turningScheduleOrTimeOffRemovesAlarm() {
		ActivityController<Activity_Shedulers> list = openList();
		Activity_Schedule schedule = newSchedule(list.get(), ahead(), 0);
		// Paused and resumed as when the user comes back from the schedule screens; alarms are
		// counted after that.
		list.pause().resume();
		assertEquals(1, schedulerAlarms().size());

		// One row view serves both clicks, so the second click turns back on what the first turned
		// off.
		View schedule_row = row(list.get().getListView(), 0);
		schedule_row.findViewById(R.id.checkbox_status).performClick();
		assertEquals(0, schedulerAlarms().size());
		schedule_row.findViewById(R.id.checkbox_status).performClick();
		assertEquals(1, schedulerAlarms().size());

		Host.click(schedule, "pref_sc_time");
		Activity_Schedule_Time times = started(schedule, Activity_Schedule_Time.class);
		// Turning off the schedule's only time removes its alarm, though the schedule itself stays
		// on.
		row(times.getListView(), 0).findViewById(R.id.checkbox_status).performClick();
		assertEquals(0, schedulerAlarms().size());
	}

	@Test
	public void deleteRemovesRowsAndAlarms() {
		ActivityController<Activity_Shedulers> controller = openList();
		Activity_Shedulers list = controller.get();
		newSchedule(list, ahead(), 0);
		newSchedule(list, ahead(), 0);
		controller.pause().resume();
		assertEquals(2, schedulerAlarms().size());

		// the second by selection, on a list that has grown since the screen opened
		list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 1, 0);
		list.findViewById(R.id.header_delete_all).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only _id 1 is left, so position 1 reached the schedule added after the screen opened.
		assertEquals(1, count("shedulers WHERE _id = 1"));
		assertEquals(1, count("shedulers"));
		// The deleted schedule's time row goes with it.
		assertEquals(1, count("times"));
		assertEquals(1, schedulerAlarms().size());

		// the first through its menu
		list.getListView().performItemClick(null, 0, 0);
		// Item 1 of the row's menu leads to the delete confirmation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count("shedulers"));
		assertEquals(0, count("times"));
		assertEquals(0, schedulerAlarms().size());
	}

	@Test
	public void timeLeftUnfinishedStaysWithItsSchedule() {
		Activity_Shedulers list = openList().get();
		Activity_Schedule first = newSchedule(list, ahead(), 0);
		// a new time of the first schedule, its screen left without the back key
		Host.click(first, "pref_sc_time");
		Activity_Schedule_Time times = started(first, Activity_Schedule_Time.class);
		times.findViewById(R.id.header_create).performClick();
		started(times, Activity_Time_Edit.class);

		newSchedule(list, ahead(), 0);
		// tm_empty is 0 on a blank row (see below), so this finds schedule 2's one filled time:
		// the blank left open under schedule 1 did not move to schedule 2.
		assertEquals(1, count("times WHERE tm_sc_id = 2 AND tm_empty = 1"));

		// the first schedule's blank row, drawn into the view of its finished time
		Host.click(first, "pref_sc_time");
		times = started(first, Activity_Schedule_Time.class);
		ListView lv = times.getListView();
		Cursor top = (Cursor) lv.getAdapter().getItem(0);
		// The blank row is whichever of the two has tm_empty 0.
		int blank = (top.getInt(top.getColumnIndexOrThrow("tm_empty")) == 0) ? 0 : 1;
		// The filled row's view goes in as convertView, so the blank row must clear the time that
		// view showed.
		View view = lv.getAdapter().getView(blank, row(lv, 1 - blank), lv);
		assertEquals("", ((TextView) view.findViewById(R.id.textview_time)).getText().toString());
		view.findViewById(R.id.checkbox_status).performClick();
		// These are the alarms of the two filled times; switching on the blank row adds none.
		assertEquals(2, schedulerAlarms().size());

		// selected and deleted one by one
		for (int i = 0; i < 2; i++) {
			// Position 0 each time: after a delete the other row moves to the top.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			times.findViewById(R.id.header_delete_all).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(0, count("times WHERE tm_sc_id = 1"));
	}

	@Test
	public void firedActionsRunOnTheTracker() {
		openList();
		fire(3004);
		Host.advance(2);
		assertEquals(1, settings.getInt("Service_start_type", 0));
		assertNotNull(Host.service(Service_OneTimeGps.class));
		fire(3001);
		assertEquals(2, settings.getInt("Service_start_type", 0));
		assertTrue(settings.getBoolean("econom_mode", false));
		fire(3002);
		// Default -1, so the 0 must have been written, not read from a missing key.
		assertEquals(0, settings.getInt("Service_start_type", -1));
		assertNull(Host.service(Service_OneTimeGps.class));
		fire(3003);
		assertNotNull(Host.service(Service_Send.class));
	}

	/** The broadcast the alarm of a time entry delivers, with its action. */
	private void fire(int action) {
		Intent intent = new Intent(app, Alarm_Sheduler.class);
		intent.putExtra("alarm_id", 999);
		intent.putExtra("action", action);
		app.sendBroadcast(intent);
		Host.settle();
	}

	/** A time at least a minute ahead, to the minute. */
	private static Calendar ahead() {
		// Two minutes on, then seconds cut, so 1 to 2 minutes ahead: 10:15:40.5 gives
		// 10:17:00.000. Near midnight this falls on the next day, and newSchedule picks that day's
		// weekday.
		Calendar target = Calendar.getInstance();
		target.add(Calendar.MINUTE, 2);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
		return target;
	}

	/** Settings, events, schedule: the list with the tracker's five actions. */
	private ActivityController<Activity_Shedulers> openList() {
		Intent intent = new Intent(app, Activity_Shedulers.class);
		intent.putExtra("dbname", "rtt_queue.db");
		intent.putExtra("actions", "[{\"action_name\":\"Start full-time\",\"action_code\":3000},"
				+ "{\"action_name\":\"Start economy\",\"action_code\":3001},{\"action_name\":\"Stop\",\"action_code\":3002},"
				+ "{\"action_name\":\"Send\",\"action_code\":3003},{\"action_name\":\"One position\",\"action_code\":3004}]");
		intent.putExtra("package", "com.app.realtimetracker");
		return Robolectric.buildActivity(Activity_Shedulers.class, intent).setup();
	}

	/**
	 * New on the list: the schedule gets the target's weekday, one time at the target's hour and
	 * minute with the given action, active, and is made active itself.
	 */
	private Activity_Schedule newSchedule(Activity_Shedulers list, Calendar target, int action) {
		list.findViewById(R.id.header_create).performClick();
		Activity_Schedule schedule = started(list, Activity_Schedule.class);

		Host.click(schedule, "pref_sc_days");
		Dialog days = ShadowDialog.getLatestDialog();
		// Calendar counts Sunday 1 to Saturday 7; the list starts on Monday: Monday (2+5)%7 = 0,
		// Sunday (1+5)%7 = 6.
		int monday_first = (target.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		((ListView) days.findViewById(R.id.list_days)).performItemClick(null, monday_first, 0);
		days.findViewById(R.id.apply_days).performClick();

		Host.click(schedule, "pref_sc_time");
		Activity_Schedule_Time times = started(schedule, Activity_Schedule_Time.class);
		times.findViewById(R.id.header_create).performClick();
		Activity_Time_Edit edit = started(times, Activity_Time_Edit.class);
		// Taken before the edit screen's dialogs, to check at the end that each row gave back what
		// it opened.
		int open = opened();
		edit.findViewById(R.id.time_timeset).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker is taken to start at 0:00 and move one step per click: 14:37 is 14 and 37
		// clicks.
		for (int i = 0; i < target.get(Calendar.HOUR_OF_DAY); i++) {
			picker.findViewById(R.id.hour_plus).performClick();
		}
		for (int i = 0; i < target.get(Calendar.MINUTE); i++) {
			picker.findViewById(R.id.min_plus).performClick();
		}
		picker.findViewById(R.id.set_time).performClick();
		edit.findViewById(R.id.time_action).performClick();
		// action is an index into the action list, not an action code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		edit.findViewById(R.id.time_status).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// each row gives back the database it read
		assertEquals(open, opened());
		back(edit);

		Host.click(schedule, "pref_sc_state");
		// Item 0 makes the schedule active.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		back(schedule);
		return schedule;
	}

	private static void back(Activity activity) {
		// The back key is the way a finished edit leaves. A screen left without it keeps its row
		// blank, as timeLeftUnfinishedStaysWithItsSchedule shows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Consumes the intent, so each start is read once. If nothing was started, this fails with
		// a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static View row(ListView lv, int position) {
		// A null convertView gives a fresh view on each call.
		return lv.getAdapter().getView(position, null, lv);
	}

	private List<ShadowAlarmManager.ScheduledAlarm> schedulerAlarms() {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms of other receivers, and implicit intents with no component, are left out.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(Alarm_Sheduler.class.getName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private static int count(String from) {
		// from is a table name, optionally followed by a WHERE clause. The database is given back
		// through the manager, so its open counter ends where it began.
		Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT _id FROM " + from, null);
		int count = cursor.getCount();
		cursor.close();
		SQL_DataBaseManager.getInstance().closeDatabase();
		return count;
	}

	/** How many hold the shared database open. */
	private static int opened() {
		// A private field read by reflection; renaming it in SQL_DataBaseManager breaks this.
		return ((AtomicInteger) ReflectionHelpers.getField(SQL_DataBaseManager.getInstance(), "mOpenCounter")).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
