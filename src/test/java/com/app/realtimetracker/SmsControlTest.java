package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Standin;

/** Remote control by SMS: commands from a master number, while SMS control is on. */
@RunWith(RobolectricTestRunner.class)
public class SmsControlTest {
	/**
	 * IMEI is stored as pref_imei and is the device key for the zone record the server writes.
	 */
	private static final String IMEI = "356938035643809";
	private static final String MASTER = "79161234567";

	private Application app;
	private SharedPreferences settings;

	@Before
	public void setUp() {
		Standin.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		// The master number is stored without a plus sign. Senders written as "+79161234567" and
		// as "79161234567" both count as the master.
		settings.edit().putString("pref_imei", IMEI).putBoolean("pref_enable_sms", true).putString("master_num2", MASTER).commit();
		// SmsManager.getDefault() is one instance for the whole run, so a message sent by an
		// earlier test would otherwise look like this test's answer.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
	}

	@After
	public void tearDown() {
		Host.reset();
	}

	@Test
	public void startFromMasterStartsTrackerAndScreenShowsIt() {
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		sms("+" + MASTER, "Start");
		Host.advance(2);
		assertNotNull(Host.service(Service_AllTimeGps.class));
		// A start by SMS is recorded as start type 4. Econom mode records 2 and a stop records 0.
		assertEquals(4, settings.getInt("Service_start_type", -1));
		// The screen follows a start it did not make itself.
		assertFalse(activity.findViewById(R.id.btn_start).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_stop).isEnabled());
	}

	@Test
	public void otherNumberOrControlOffDoesNothing() {
		// This one goes out while SMS control is still on, so only the sender check can refuse it.
		// The master's command after it is refused only by the switch.
		sms("+79167654321", "start");
		settings.edit().putBoolean("pref_enable_sms", false).commit();
		sms("+" + MASTER, "start");
		Host.advance(2);
		assertNull(Host.service(Service_AllTimeGps.class));
		assertEquals(-1, settings.getInt("Service_start_type", -1));
	}

	@Test
	public void economOnSwitchesTheRunningTrackerAndStopEndsIt() {
		Activity_RealTimeTracker activity = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		// The command word is matched whatever its case: "Start" and "start" both start.
		sms(MASTER, "start");
		Host.advance(2);
		sms(MASTER, "econom on");
		assertTrue(settings.getBoolean("econom_mode", false));
		assertEquals(2, settings.getInt("Service_start_type", -1));
		// Econom on replaces the running all-time GPS service rather than running beside it.
		assertNull(Host.service(Service_AllTimeGps.class));
		assertEquals(app.getString(R.string.mainscreen_eco_on), ShadowToast.getTextOfLatestToast());

		sms(MASTER, "stop");
		// Stop records 0, the same value a fresh install shows.
		assertEquals(0, settings.getInt("Service_start_type", -1));
		assertTrue(activity.findViewById(R.id.btn_start).isEnabled());
	}

	@Test
	public void zoneIsSetOnTheServerAndTheAnswerGoesBackToTheSender() {
		// The server account must list this IMEI among its devices and be confirmed, and the
		// stored login and password must match it.
		Standin.table("accounts").put("walker", Standin.record("password", "pw", "devices", IMEI, "confirmed", "1"));
		settings.edit().putString("pref_lgt_login", "walker").putString("pref_lgt_passwd", "pw").commit();
		sms("+" + MASTER, "zone 3,s");
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		// The answer is sent asynchronously, so the test waits for it instead of asserting at
		// once.
		assertTrue(Host.await(() -> sent.getLastSentMultipartTextMessageParams() != null, 10));
		Map<String, String> zone = Standin.table("zones").get(IMEI);
		assertEquals("3", zone.get("size"));
		// The "s" option of "zone 3,s" is stored as alert "2".
		assertEquals("2", zone.get("alert"));
		// The answer goes to the sender as received, with the plus sign, not to the stored master
		// number.
		assertEquals("+" + MASTER, sent.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals("set zone OK", String.join("", sent.getLastSentMultipartTextMessageParams().getParts()));

		// Started without the command's parameter, the service sets the default zone.
		sent.clearLastSentMultipartTextMessageParams();
		// With is_answer 0, the answer still goes to phone_number.
		app.startService(new Intent(app, Service_SetZone.class).putExtra("is_answer", 0).putExtra("phone_number", MASTER));
		assertTrue(Host.await(() -> sent.getLastSentMultipartTextMessageParams() != null, 10));
		assertEquals("1", Standin.table("zones").get(IMEI).get("size"));
		assertEquals("set zone OK", String.join("", sent.getLastSentMultipartTextMessageParams().getParts()));
	}

	/** The phone's SMS_RECEIVED broadcast for one message: an SMS-DELIVER PDU of the platform's own making, "3gpp" format. */
	private void sms(String from, String text) {
		// With a null service centre, encodedMessage holds only the TPDU, without the address
		// prefix a received PDU carries.
		byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, from, text, System.currentTimeMillis()).encodedMessage;
		// The PDU starts with the service centre's address, here an empty one.
		byte[] pdu = new byte[tpdu.length + 1];
		// Byte 0 stays 0, the length of the empty service centre address.
		System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		intent.putExtra("pdus", new Object[] {pdu});
		// "3gpp" makes the receiver parse the PDU as GSM rather than 3GPP2.
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		// The receiver runs before the caller's next step.
		Host.settle();
	}
}
