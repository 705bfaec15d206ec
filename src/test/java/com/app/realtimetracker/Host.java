package com.app.realtimetracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone's system, which Robolectric leaves to the tests: the app's alarms fire when
 * their time comes, the services it starts and stops are created, started and destroyed, and
 * ActivityManager lists the running ones, which Service_Manager reads.
 */
public final class Host {
	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	private static int start_id = 0;

	static {
		// The phone's SMS service, which SmsManager asks for the subscription before it sends;
		// ShadowSmsManager records what is sent.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
			@SuppressWarnings("unused")
			public IBinder asBinder() {
				return new Binder();
			}
		}));
	}

	private Host() {
	}

	/**
	 * The home screen holding the app's widgets: a partial update changes the views it names and
	 * keeps the rest, click intents included.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				views.reapply(app(), getViewFor(id));
			}
		}
	}

	/** Lets the clock run for the given seconds: due alarms fire in order, then all settles. */
	public static void advance(int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		settle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next;
		while ((next = alarms.peekNextScheduledAlarm()) != null && next.triggerAtTime <= end) {
			idle(next.triggerAtTime - System.currentTimeMillis());
			alarms.fireAlarm(next);
			settle();
		}
		idle(end - System.currentTimeMillis());
		settle();
	}

	/**
	 * Runs the main looper and starts or destroys the services the app asked for, until nothing is
	 * left to do.
	 */
	public static void settle() {
		ShadowApplication shadow = shadowOf(app());
		boolean changed = true;
		while (changed) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			while ((intent = shadow.getNextStoppedService()) != null) {
				changed |= destroy(intent.getComponent().getClassName());
			}
			while ((intent = shadow.getNextStartedService()) != null) {
				start(intent);
				changed = true;
			}
			for (String name : new ArrayList<>(running.keySet())) {
				if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
					changed |= destroy(name);
				}
			}
			publish();
		}
	}

	/** The running instance of a service, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = running.get(cls.getName());
		return (controller == null) ? null : (T) controller.get();
	}

	/** Destroys the running services, as the end of a run does. */
	public static void reset() {
		for (String name : new ArrayList<>(running.keySet())) {
			destroy(name);
		}
		start_id = 0;
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = running.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(name, controller);
			publish();
		}
		controller.withIntent(intent).startCommand(0, ++start_id);
	}

	private static boolean destroy(String name) {
		ServiceController<? extends Service> controller = running.remove(name);
		if (controller == null) {
			return false;
		}
		controller.destroy();
		publish();
		return true;
	}

	private static void publish() {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (ServiceController<? extends Service> controller : running.values()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new android.content.ComponentName(app(), controller.get().getClass());
			info.started = true;
			infos.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	private static void idle(long millis) {
		if (millis > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
