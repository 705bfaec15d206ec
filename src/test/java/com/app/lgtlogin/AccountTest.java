package com.app.lgtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.lgtregistration.Activity_Registration;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Host;
import com.app.realtimetracker.R;
import com.app.rtt.settings.Activity_Settings_UpdatePO;
import com.lorvito.updater.Ask_Dlg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.Standin;

/** Log in, register, confirm and add the device against the account service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Stored as pref_imei in setUp; this is the value the service puts into the account's devices.
	 */
	private static final String IMEI = "356938035643809";
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Standin.start();
		// Each test starts with no accounts, so records from one test never meet another.
		Standin.table("accounts").clear();
		// AsyncTasks run inline; their posted results still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit, not apply, so the value is on disk before any activity reads it.
		prefs.edit().putString("pref_imei", IMEI).commit();
	}

	@Test
	public void registerLeaveThenConfirmWithResentCodeAndAddDevice() {
		Activity_RealTimeTracker main = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		Activity_LoginForm form = open_form(main);
		form.findViewById(R.id.layout_registr).performClick();
		Intent reg_intent = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity_Registration reg = Robolectric.buildActivity(Activity_Registration.class, reg_intent).setup().get();
		type(reg, R.id.edit_reg_login, "Walker");
		type(reg, R.id.edit_reg_password, "secret");
		type(reg, R.id.edit_reg_email, "walker@mail.example");
		reg.findViewById(R.id.btn_registr).performClick();
		idle();
		// The account is keyed by the lowercased login: "Walker" is stored as "walker".
		Map<String, String> account = Standin.table("accounts").get("walker");
		assertEquals("0", account.get("confirmed"));
		// reg_state is 2 after registering without confirmation, 0 once confirmed, and -1 once
		// cleared.
		assertEquals(2, prefs.getInt("reg_state", -1));
		// Cancelling the code dialog leaves the account unconfirmed; the form then gets the
		// registration's result and toasts.
		ShadowDialog.getLatestDialog().findViewById(R.id.text_cancel_code).performClick();
		shadowOf(form).receiveResult(reg_intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(form.getString(R.string.registration_not_finished), ShadowToast.getTextOfLatestToast());

		// Share again: the registration is not confirmed, so the form checks it and opens the code dialog.
		main.findViewById(R.id.btn_share).performClick();
		yes();
		form = Robolectric.buildActivity(Activity_LoginForm.class, Host.started(Activity_LoginForm.class)).setup().get();
		idle();
		reg_intent = shadowOf(form).getNextStartedActivityForResult().intent;
		reg = Robolectric.buildActivity(Activity_Registration.class, reg_intent).setup().get();
		Dialog code = ShadowDialog.getLatestDialog();
		// account is the live record, so the code is read before asking for a new one; after that
		// get("code") returns the new code.
		String first = account.get("code");
		code.findViewById(R.id.reg_code_again).performClick();
		idle();
		assertEquals(reg.getString(R.string.registration_confirm_new_code_answ_1000), alert_text());
		// The old code is refused with answer 1003 once a new one was sent.
		type(code, R.id.edit_reg_code, first);
		code.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals(reg.getString(R.string.registration_confirm_answ_1003), alert_text());
		type(code, R.id.edit_reg_code, account.get("code"));
		code.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals("1", account.get("confirmed"));
		assertTrue(reg.isFinishing());
		assertEquals(0, prefs.getInt("reg_state", -1));

		// Returning the registration result makes the form offer adding the device; Yes adds the
		// IMEI.
		shadowOf(form).receiveResult(reg_intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		yes();
		assertEquals(IMEI, account.get("devices"));
		assertEquals(form.getString(R.string.adddevice_answ_1000), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerErrorThenLoginStoresPlatform() throws Exception {
		put_account("rider", "pw1", "");
		Activity_LoginForm form = open_form(Robolectric.setupActivity(Activity_RealTimeTracker.class));
		type(form, R.id.edit_login, "rider");
		// A wrong password gives the server's 1002 toast; nothing is stored and the form stays
		// open.
		type(form, R.id.edit_password, "pw2");
		form.findViewById(R.id.btn_save_auth).performClick();
		idle();
		assertEquals(form.getString(R.string.login_confirm_answ_1002), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getString("pref_lgt_login", ""));
		assertFalse(form.isFinishing());

		type(form, R.id.edit_password, "pw1");
		form.findViewById(R.id.btn_save_auth).performClick();
		idle();
		assertEquals("rider", prefs.getString("pref_lgt_login", ""));
		assertEquals("pw1", prefs.getString("pref_lgt_passwd", ""));
		assertEquals("platform.example", prefs.getString("m_platform", ""));
		// 10004 with exit false is what the main screen gets after a successful login.
		assertEquals(10004, shadowOf(form).getResultCode());
		assertFalse(shadowOf(form).getResultIntent().getBooleanExtra("exit", true));

		// The default platform needs no login at the next start, and its update check asks for "rtt".
		Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertNull(Host.next(Activity_LoginForm.class));
		File apk = File.createTempFile("rtt_2.7", ".apk");
		// The update check looks up the "rtt" record; its name 2.7 appears in the dialog text.
		Standin.table("versions").put("rtt", Standin.record("name", "2.7", "code", "31", "apk", apk.getPath()));
		Host.click(Robolectric.setupActivity(Activity_Settings_UpdatePO.class), "pref_check_update");
		assertEquals(form.getString(R.string.new_version) + " 2.7", Host.started(Ask_Dlg.class).getStringExtra("dlg_message"));

		// An account on another platform host still needs the login at every start.
		Standin.table("accounts").get("rider").put("platform", "gps.other.example");
		form.findViewById(R.id.btn_save_auth).performClick();
		idle();
		assertEquals("gps.other.example", prefs.getString("m_platform", ""));
		Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertTrue(Host.started(Activity_LoginForm.class).getBooleanExtra("login_required", false));
	}

	@Test
	public void addSecondDeviceTakesThePaidOffer() {
		// The account already holds one device, so this IMEI would be the second and the paid
		// offer appears.
		put_account("rider", "pw1", "111111111111111");
		prefs.edit().putString("pref_lgt_login", "rider").putString("pref_lgt_passwd", "pw1").commit();
		Activity_LoginForm form = settings_form();
		form.findViewById(R.id.layout_add_device).performClick();
		yes();
		// month 300 and day 15 are cents and are shown as 3 and 0.15.
		assertEquals(form.getString(R.string.adddevice_answ_1005, "3", "0.15"), alert_text());
		// No, then the offer again with a monthly fee in cents that has decimals, as the daily one may.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Standin.table("accounts").get("rider").put("month", "450.00");
		form.findViewById(R.id.layout_add_device).performClick();
		yes();
		// "450.00" is shown as 4, only the whole part.
		assertEquals(form.getString(R.string.adddevice_answ_1005, "4", "0.15"), alert_text());
		yes();
		// Accepting appends the IMEI after the existing device, comma separated.
		assertEquals("111111111111111," + IMEI, Standin.table("accounts").get("rider").get("devices"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void emptyLoginClearsStoredCredentials() {
		prefs.edit().putString("pref_lgt_login", "rider").putString("pref_lgt_passwd", "pw1")
				.putString("m_platform", "platform.example").putInt("reg_state", 0).commit();
		Activity_LoginForm form = settings_form();
		assertEquals("rider", ((EditText) form.findViewById(R.id.edit_login)).getText().toString());
		type(form, R.id.edit_login, "");
		// Checked without idle(): the clearing does not wait for a server answer.
		form.findViewById(R.id.btn_save_auth).performClick();
		assertEquals("", prefs.getString("pref_lgt_login", "x"));
		assertEquals("", prefs.getString("pref_lgt_passwd", "x"));
		assertEquals("", prefs.getString("m_platform", "x"));
		assertEquals(-1, prefs.getInt("reg_state", 0));
		assertFalse(shadowOf(form).getResultIntent().getBooleanExtra("exit", true));
	}

	/** The main screen's Share without a login offers the login form. */
	private static Activity_LoginForm open_form(Activity_RealTimeTracker main) {
		main.findViewById(R.id.btn_share).performClick();
		yes();
		return Robolectric.buildActivity(Activity_LoginForm.class, Host.started(Activity_LoginForm.class)).setup().get();
	}

	/** The form as Settings → authorization opens it. */
	private static Activity_LoginForm settings_form() {
		Intent intent = Commons.get_login_form_params(RuntimeEnvironment.getApplication());
		// Marks the form as opened from Settings rather than from the main screen.
		intent.putExtra("start_from_settings", true);
		return Robolectric.buildActivity(Activity_LoginForm.class, intent).setup().get();
	}

	private static void put_account(String login, String password, String devices) {
		// Confirmed account with code "1"; month and day are the offer prices in cents.
		Standin.table("accounts").put(login, Standin.record("password", password, "email", login + "@mail.example",
				"platform", "platform.example", "code", "1", "confirmed", "1", "devices", devices,
				"free", "1", "month", "300", "day", "15"));
	}

	/** Yes on the latest alert; its handler runs on the main looper. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String alert_text() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_alert)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
