package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;

import com.app.rtt.widgets.Widget_SOS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** SOS: the main screen's SOS and Yes, or the SOS widget, send the position to the SOS numbers. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
		// The device is declared to have telephony, so the SOS path can send SMS.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		settings.edit().putString("sos_number1", "").putString("sos_number2", "").putString("sos_number3", "")
				.putBoolean("pref_smsedit_coordinates", true).putBoolean("pref_smsedit_maplink", true)
				.putString("pref_smsedit_mapslist", "1").putBoolean("pref_smsedit_text", true)
				.putString("pref_editsmstext", "Fell off the bike").putBoolean("pref_smsedit_saveoutbox", true).commit();
		// SmsManager.getDefault() is one instance for the whole run.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void yesSendsThePositionToEachNumberAndTheScreenLeavesSos() {
		// sos_number2 stays blank and is skipped, so two messages go out. Text place "1" puts the
		// custom text after the map link.
		settings.edit().putString("sos_number1", "+33612345678").putString("sos_number3", "4915112345678")
				.putString("pref_smsedit_textplace", "1").commit();
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		activity.findViewById(R.id.btn_sos).performClick();
		// The SOS button only asks; Yes starts the SOS service.
		activity.findViewById(R.id.btn_start_sos_yes).performClick();
		Host.advance(2);
		assertNotNull(Host.service(Service_Sos.class));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel_sos).getVisibility());
		// The animated GPS icon shows that the service is still waiting for a fix.
		assertTrue(((ImageView) activity.findViewById(R.id.view_gps_state)).getDrawable() instanceof AnimationDrawable);

		// A negative longitude checks how the minus sign is written in the text and the link.
		fix(55.754, -37.62);

		// Coordinates have six decimals. In the link, "." is written as "d", "," as "c" and the
		// minus sign as "m": 55.754,-37.62 gives "55d754000cm37d620000".
		String text = "SOS! I need help. 55.754000,-37.620000 "
				+ "http://mmaps.net/g16r55d754000cm37d620000~55d754000cm37d620000.html Fell off the bike";
		List<ShadowContentResolver.InsertStatement> sent = shadowOf(app.getContentResolver()).getInsertStatements();
		// Sending makes one outbox insert per number, in the order of the number slots.
		assertEquals(2, sent.size());
		assertSms(sent.get(0), "+33612345678", text);
		// A number without a plus sign gets one: "4915112345678" becomes "+4915112345678".
		assertSms(sent.get(1), "+4915112345678", text);
		// The shadow keeps only the last message sent, which goes to the last number.
		ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+4915112345678", last.getDestinationAddress());
		assertEquals(text, String.join("", last.getParts()));
		// After sending, the service stops and the screen returns to its idle state.
		assertNull(Host.service(Service_Sos.class));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_cancel_sos).getVisibility());
		assertTrue(activity.findViewById(R.id.btn_sos).isEnabled());
	}

	@Test
	public void withoutNumbersYesOnlyWarns() {
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		activity.findViewById(R.id.btn_sos).performClick();
		activity.findViewById(R.id.btn_start_sos_yes).performClick();
		Host.advance(2);
		assertEquals(app.getString(R.string.mainscreen_error_not_sos_nums), ShadowToast.getTextOfLatestToast());
		// With no SOS numbers, no service is started at all.
		assertNull(Host.service(Service_Sos.class));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void cancelStopsTheWaitAndNothingIsSent() {
		settings.edit().putString("sos_number1", "491701").commit();
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		activity.findViewById(R.id.btn_sos).performClick();
		activity.findViewById(R.id.btn_start_sos_yes).performClick();
		Host.advance(2);
		activity.findViewById(R.id.btn_cancel_sos).performClick();
		Host.settle();
		// After Cancel the service is gone before any fix has arrived.
		assertNull(Host.service(Service_Sos.class));

		// A fix that comes after the cancel must not send anything.
		fix(55.754, 37.62);

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void widgetButtonSendsTheSosWithTheTextFirst() {
		// Text place "0" puts the custom text before the coordinates, and with the map link off
		// the body ends in a trailing space.
		settings.edit().putString("sos_number2", "491702").putString("pref_smsedit_textplace", "0")
				.putBoolean("pref_smsedit_maplink", false).commit();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget_SOS.class, R.layout.sos_widget);
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_btn_sos).performClick();
		Host.advance(2);
		assertNotNull(Host.service(Service_Sos.class));

		fix(55.754, 37.62);

		ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// "491702" is sent as "+491702".
		assertEquals("+491702", last.getDestinationAddress());
		assertEquals("SOS! I need help. Fell off the bike 55.754000,37.620000 ", String.join("", last.getParts()));
		assertNull(Host.service(Service_Sos.class));
	}

	private void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// The fix is delivered to the listeners registered with the location manager, and settle
		// lets them run.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		Host.settle();
	}

	private static void assertSms(ShadowContentResolver.InsertStatement insert, String address, String body) {
		assertEquals("content://sms/sent", insert.getUri().toString());
		ContentValues values = insert.getContentValues();
		assertEquals(address, values.getAsString("address"));
		assertEquals(body, values.getAsString("body"));
	}
}
