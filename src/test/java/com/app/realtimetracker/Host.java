package com.app.realtimetracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's system, which Robolectric leaves to the tests: the app's alarms fire when
 * their time comes, the services it starts and stops are created, started and destroyed, and
 * ActivityManager lists the running ones, which Service_Manager reads.
 */
public final class Host {
	/**
	 * There is one instance per service class, as on a phone. Insertion order keeps the
	 * ActivityManager list in start order.
	 */
	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	/**
	 * Start ids grow across starts, as the system's do; reset sets them back.
	 */
	private static int start_id = 0;
	/** When each alarm seen is due on the host's clock. */
	private static final Map<ShadowAlarmManager.ScheduledAlarm, Long> due = new IdentityHashMap<>();

	static {
		// The phone's SMS service, which SmsManager asks for the subscription before it sends;
		// ShadowSmsManager records what is sent.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
			// asBinder is reached only through the delegating proxy.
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

	/**
	 * The location service as the phone gives it to an app that targets SDK 23: it still takes
	 * GpsStatus listeners, which Robolectric refuses above API 30 whatever the app targets.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusHost extends ShadowLocationManager {
		/**
		 * The listeners are only held, never called here. A listener added twice is held once.
		 */
		private final Set<GpsStatus.Listener> status_listeners = new HashSet<>();

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			status_listeners.add(listener);
			// true, as the platform answers for an accepted listener.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			status_listeners.remove(listener);
		}
	}

	/**
	 * Lets the clock run for the given seconds: due alarms fire in order, then all settles. The
	 * host's clock is the looper's (SystemClock), which only runs here. The app sets its alarms by
	 * the real wall clock, which no test can move, so each alarm is placed on the host's clock when
	 * the host first sees it: one set for 10 s from the real now is due 10 s from the host's now.
	 */
	public static void advance(int seconds) {
		// Work already pending may set alarms, so it runs before the clock moves and those alarms
		// are seen.
		settle();
		// 1000L keeps the product in long. In int, seconds * 1000 overflows past 2,147,483 s.
		long end = SystemClock.elapsedRealtime() + seconds * 1000L;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next;
		while ((next = next_alarm(alarms, end)) != null) {
			// The entry is removed so a fired one-shot alarm leaves nothing behind. A repeat gets
			// its own entry below.
			long time = due.remove(next);
			// idle ignores zero or negative spans, so an overdue alarm fires at once without
			// moving the clock back.
			idle(time - SystemClock.elapsedRealtime());
			alarms.fireAlarm(next);
			if (next.interval > 0) {
				// A repeating alarm comes back one interval after its last time.
				for (ShadowAlarmManager.ScheduledAlarm again : alarms.getScheduledAlarms()) {
					// Both sides are on the app's clock. For example, trigger 1000 with interval
					// 60000 finds the alarm now at 61000, due one interval after this one on the
					// host's clock.
					if (again.operation == next.operation && again.triggerAtTime == next.triggerAtTime + next.interval) {
						due.put(again, time + next.interval);
					}
				}
			}
			settle();
		}
		// The clock always reaches end, so advance(10) moves 10 s even when no alarm is set.
		idle(end - SystemClock.elapsedRealtime());
		settle();
	}

	/** The first alarm due by end on the host's clock, or null. */
	private static ShadowAlarmManager.ScheduledAlarm next_alarm(ShadowAlarmManager alarms, long end) {
		ShadowAlarmManager.ScheduledAlarm first = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Long time = due.get(alarm);
			if (time == null) {
				// ELAPSED types already use the looper's clock. RTC types are moved by their
				// distance from the wall clock's now: set for currentTimeMillis() + 10000, one is
				// due at elapsedRealtime() + 10000.
				boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
				time = elapsed ? alarm.triggerAtTime : SystemClock.elapsedRealtime() + alarm.triggerAtTime - System.currentTimeMillis();
				// The due time is fixed at first sight, so the wall clock running on later does
				// not move it.
				due.put(alarm, time);
			}
			// Strict < keeps the earlier-listed alarm on a tie. due.get(first) is never null,
			// since every alarm seen was put above.
			if (time <= end && (first == null || time < due.get(first))) {
				first = alarm;
			}
		}
		return first;
	}

	/**
	 * Runs the main looper and starts or destroys the services the app asked for, until nothing is
	 * left to do.
	 */
	public static void settle() {
		ShadowApplication shadow = shadowOf(app());
		boolean changed = true;
		while (changed) {
			// Posted work runs first, because it may start or stop services.
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Intent intent;
			// Stops are handled before starts in each round, so a stop and a start queued together
			// leave the service running.
			while ((intent = shadow.getNextStoppedService()) != null) {
				// destroy returns false for a service that is not running, so stopping one that
				// was never started forces no further round.
				changed |= destroy(intent.getComponent().getClassName());
			}
			while ((intent = shadow.getNextStartedService()) != null) {
				start(intent);
				// A start always forces another round, because onStartCommand may post work or
				// start other services.
				changed = true;
			}
			// The keys are copied because destroy removes from running.
			for (String name : new ArrayList<>(running.keySet())) {
				Service service = running.get(name).get();
				if (service instanceof IntentService) {
					// The work an IntentService queued on its own thread is done before it counts.
					shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				}
				if (shadowOf(service).isStoppedBySelf()) {
					changed |= destroy(name);
				}
			}
			// The list is published every round so Service_Manager reads the services as they now
			// stand.
			publish();
		}
	}

	/**
	 * Settles again and again while work on other threads (sockets, worker threads) goes on, until
	 * done holds or the given real seconds have passed; returns whether it holds.
	 */
	public static boolean await(BooleanSupplier done, int seconds) {
		// The deadline is in real time, because the looper's clock stands still here.
		long end = System.nanoTime() + seconds * 1000000000L;
		while (true) {
			settle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.nanoTime() > end) {
				return false;
			}
			try {
				// The sleep lets other threads get on between settles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is kept for the caller.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Taps the row of a preference on a settings screen, as the user does. */
	public static void click(PreferenceActivity screen, String key) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are compared by identity with the Preference object.
			if (rows.getItem(i) == screen.findPreference(key)) {
				list.performItemClick(null, i, rows.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A key with no row on the screen fails the test here.
		throw new AssertionError("no row " + key);
	}

	/** The next activity intent the app started for that class (one without a component when null), passing the others. */
	public static Intent started(Class<?> cls) {
		Intent intent = next(cls);
		if (intent == null) {
			throw new AssertionError((cls == null ? "an intent" : cls.getName()) + " was not started");
		}
		return intent;
	}

	/** As started, but null when there is none. */
	public static Intent next(Class<?> cls) {
		Intent intent;
		// Intents of other classes are taken off the queue and lost.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			String name = (intent.getComponent() == null) ? null : intent.getComponent().getClassName();
			if ((cls == null) ? name == null : cls.getName().equals(name)) {
				return intent;
			}
		}
		return null;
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
		due.clear();
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent) {
		String name = intent.getComponent().getClassName();
		// The check uses the component's enabled setting as stored in PackageManager.
		if (app().getPackageManager().getComponentEnabledSetting(intent.getComponent()) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			return; // a phone starts no disabled service
		}
		ServiceController<? extends Service> controller = running.get(name);
		if (controller == null) {
			try {
				// The service is created once. Later starts reuse the running instance and only
				// deliver the intent.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(name, controller);
			// The list is published before onStartCommand, so a service that asks ActivityManager
			// already sees itself running.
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
			// Only the component and the started flag are filled in.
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
