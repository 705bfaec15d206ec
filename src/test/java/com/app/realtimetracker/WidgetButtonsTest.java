package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.app.rtt.settings.Settings_Import;
import com.app.rtt.widgets.Widget_Buttons;
import com.app.rtt.widgets.Widget_SOS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The home-screen widget: Start, ECO and Stop drive the tracker and its images follow; the
 * settings switch the widgets on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetHost.class)
public class WidgetButtonsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	private View widget;

	@After
	public void tearDown() {
		// Cleared after every test, so a service or widget one test left behind is not found by
		// the next.
		Host.reset();
	}

	@Test
	public void startEcoAndStopDriveTheTrackerAndTheImages() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// An IMEI is set and start type 0 is stored, so the widget is placed with the tracker
		// stopped.
		settings.edit().putString("pref_imei", "356938035643809").putInt("Service_start_type", 0).commit();
		// The widget is placed only after the settings are written, so its first images follow
		// them.
		place();

		press(R.id.widget_btn_start);
		// Time is moved on so that the start set off by the press has run before the service is
		// looked for.
		Host.advance(2);
		// Start stores 4 and runs Service_AllTimeGps. ECO then stores 2, stops that service and
		// turns the battery green. Stop stores 0 and leaves the battery image as it was.
		assertEquals(4, settings.getInt("Service_start_type", -1));
		assertNotNull(Host.service(Service_AllTimeGps.class));
		assertImages(R.drawable.wd_start_disabled, R.drawable.wd_stop, R.drawable.wd_battery_grey);

		press(R.id.widget_btn_eco);
		assertEquals(2, settings.getInt("Service_start_type", -1));
		assertNull(Host.service(Service_AllTimeGps.class));
		assertImages(R.drawable.wd_start_disabled, R.drawable.wd_stop, R.drawable.wd_battery_green);

		press(R.id.widget_btn_stop);
		assertEquals(0, settings.getInt("Service_start_type", -1));
		assertImages(R.drawable.wd_start, R.drawable.wd_stop_disabled, R.drawable.wd_battery_green);
	}

	@Test
	public void stopEndsAOneTimeRequest() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings.edit().putString("pref_imei", "356938035643809").putInt("Service_start_type", 0).commit();
		// The one-time request is started before the widget exists, and the placed widget still
		// shows the tracker as running.
		Commons.SetOnetimeRequest(app);
		Host.advance(2);
		assertNotNull(Host.service(Service_OneTimeGps.class));
		place();
		assertImages(R.drawable.wd_start_disabled, R.drawable.wd_stop, R.drawable.wd_battery_grey);

		press(R.id.widget_btn_stop);
		assertEquals(0, settings.getInt("Service_start_type", -1));
		assertNull(Host.service(Service_OneTimeGps.class));
		// Stopping a one-time request never turns the battery image green.
		assertImages(R.drawable.wd_start, R.drawable.wd_stop_disabled, R.drawable.wd_battery_grey);
	}

	@Test
	public void startWithoutImeiOrEcoWhileStoppedOnlyWarn() {
		// The permission is granted, so the only thing held back is the IMEI.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings.edit().putString("pref_imei", "").putInt("Service_start_type", 0).commit();
		place();

		press(R.id.widget_btn_start);
		assertEquals(app.getString(R.string.mainscreen_imei_empty_error), ShadowToast.getTextOfLatestToast());
		press(R.id.widget_btn_eco);
		assertEquals(app.getString(R.string.mainscreen_eco_disable), ShadowToast.getTextOfLatestToast());
		// Time is moved on so a delayed start would show. None does: both presses only warn.
		Host.advance(2);
		assertEquals(0, settings.getInt("Service_start_type", -1));
		assertNull(Host.service(Service_AllTimeGps.class));
		assertImages(R.drawable.wd_start, R.drawable.wd_stop_disabled, R.drawable.wd_battery_grey);
	}

	@Test
	public void settingsImportSwitchesEachWidgetOnOrOff() {
		// "widgets" holds one digit for each widget, 0 to disable and 1 to enable, Widget_Buttons
		// first and Widget_SOS second, as the checks below show.
		new Settings_Import(app).import_settings("{\"widgets\": \"01\"}", false, false, false, false, false, false, false,
				false, false, false, false, false, false, false, false, true, false, false, false, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(Widget_Buttons.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(Widget_SOS.class));
	}

	private int state(Class<?> widget) {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, widget));
	}

	private void place() {
		// Builds the widget through its provider and keeps its view, which later presses and image
		// checks read.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_Buttons.class, R.layout.btns_widget);
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private void press(int button) {
		widget.findViewById(button).performClick();
		// Settles after the click so whatever it set off has run before anything is checked.
		Host.settle();
	}

	private void assertImages(int start, int stop, int eco) {
		assertEquals(start, image(R.id.widget_btn_start));
		assertEquals(stop, image(R.id.widget_btn_stop));
		assertEquals(eco, image(R.id.widget_btn_eco));
	}

	private int image(int view) {
		// Reads the resource id the drawable was made from. This holds only for images set from a
		// resource.
		return shadowOf(((ImageView) widget.findViewById(view)).getDrawable()).getCreatedFromResId();
	}
}
