package com.app.realtimetracker;

import static com.app.realtimetracker.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.settings.Activity_EditSMSMessage;
import com.app.rtt.settings.Activity_Settings;
import com.app.rtt.settings.Activity_Settings_API23;
import com.app.rtt.settings.Activity_Settings_Events;
import com.app.rtt.settings.Activity_Settings_Power;
import com.app.rtt.settings.Activity_Settings_SMS;
import com.app.rtt.settings.views.Preference_SMSPreview;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The settings screens: each opens and stores what it shows under the key its readers use. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into an EditTextPreference's dialog and presses OK. */
	static void type(PreferenceActivity screen, String key, String text) {
		click(screen, key);
		// getDialog is non-null only once the click has shown it, so the click comes first.
		AlertDialog dialog = (AlertDialog) ((EditTextPreference) screen.findPreference(key)).getDialog();
		((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
		// The positive button stores the text, as OK does.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a row of the list dialog that is showing (list_dlg). */
	static void pick(int row) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg);
		// The id passed equals the row, as with an ArrayAdapter.
		list.performItemClick(null, row, row);
		idle();
	}

	static View byText(View view, String text) {
		// Matches the whole text exactly, and returns the first match in depth-first order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = byText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends Activity> T open(Class<T> cls) {
		// setup runs create, start and resume, so dialogs shown on open already exist.
		return Robolectric.buildActivity(cls).setup().get();
	}

	static String opened(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// An explicit intent gives its class name and an implicit one gives its action, as with
		// the device admin entry.
		return (next == null) ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	@Test
	public void settingsButtonOpensOnlyWithThePassword() {
		prefs.edit().putString("pref_passwd", "1234").commit();
		Activity_RealTimeTracker main = open(Activity_RealTimeTracker.class);
		main.findViewById(R.id.btn_settings).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Settings.class.getName(), asked.getComponent().getClassName());

		Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class, asked).setup().get();
		// With a password set, Activity_Settings shows the password dialog on open.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_password)).setText("123");
		dialog.findViewById(R.id.passwd_sett_button).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.pref_passwd_not_correct), ShadowToast.getTextOfLatestToast());
		// The started list is cleared so that opened sees only what the next click starts.
		shadowOf(app).clearNextStartedActivities();
		click(settings, "about");
		assertNull(opened(settings));

		((EditText) dialog.findViewById(R.id.edit_password)).setText("1234");
		dialog.findViewById(R.id.passwd_sett_button).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(app).clearNextStartedActivities();
		click(settings, "about");
		assertEquals(Activity_About.class.getName(), opened(settings));
		Activity_About about = open(Activity_About.class);
		assertEquals("2.6.1", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

		// A fresh screen shows the dialog again. Cancel closes the screen rather than only the
		// dialog.
		Activity_Settings locked = open(Activity_Settings.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.passwd_cancel_button).performClick();
		assertTrue(locked.isFinishing());
	}

	@Test
	public void intervalsAreCheckedAndReportedOnBack() {
		// The send time starts at 2, below the interval typed next.
		prefs.edit().putBoolean("custom_send_all", true).putString("custom_send_time_all", "2").commit();
		Activity_Settings settings = open(Activity_Settings.class);
		type(settings, "send_interval_custom", "5");
		assertEquals("5", prefs.getString("send_interval_custom", ""));
		// An interval of 5 raises the send time from 2 to 5 and shows the minimum-time alert.
		assertEquals(app.getString(R.string.alert_min_time_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals("5", prefs.getString("custom_send_time_all", ""));

		// 100 is refused with a toast, and the summary keeps its earlier value.
		type(settings, "send_interval_econom", "100");
		assertEquals(app.getString(R.string.pref_econom_time_incorrect), ShadowToast.getTextOfLatestToast());
		assertEquals("310", settings.findPreference("send_interval_econom").getSummary());

		click(settings, "custom_sbor_type");
		pick(0);
		assertEquals("0", prefs.getString("custom_sbor_type", ""));
		click(settings, "pref_autostart_new");
		pick(2);
		assertEquals("2", prefs.getString("pref_autostart_new", ""));

		// Back returns result 10001 with a flag for each kind of change.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(settings).getResultIntent();
		assertEquals(10001, shadowOf(settings).getResultCode());
		assertTrue(result.getBooleanExtra("customtimechanged", false));
		assertTrue(result.getBooleanExtra("custom_sbor_type_changed", false));
		// The default of true means the extra must be present and false.
		assertFalse(result.getBooleanExtra("econom_sbor_type_changed", true));
	}

	@Test
	public void imeiDialogFillsTheDeviceIdAndStoresIt() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Activity_Settings settings = open(Activity_Settings.class);
		click(settings, "imei");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With the field cleared, OK stores the phone's device ID.
		dialog.findViewById(R.id.btn_clear).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("356938035643809", prefs.getString("pref_imei", ""));
		assertEquals("356938035643809", settings.findPreference("imei").getSummary());
	}

	@Test
	public void queueDialogSendsAndDeletesTheQueue() {
		SQL_DataBaseWrapper.AddNewValue("a", "coord_string", "coords_queue");
		SQL_DataBaseWrapper.AddNewValue("b", "coord_string", "coords_queue");
		Activity_Settings settings = open(Activity_Settings.class);
		assertEquals("2", settings.findPreference("queue_size").getSummary());
		click(settings, "queue_size");
		// Row 0 queues Service_Send with tracker_type 5 and stopself. Nothing settles here, so
		// only the intent is read.
		pick(0);
		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(Service_Send.class.getName(), send.getComponent().getClassName());
		assertEquals(5, send.getIntExtra("tracker_type", 0));
		assertTrue(send.getBooleanExtra("stopself", false));

		click(settings, "queue_size");
		// Row 2 deletes only after the confirmation's positive button.
		pick(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, SQL_DataBaseWrapper.GetCount("coords_queue"));
		assertEquals("0", settings.findPreference("queue_size").getSummary());
	}

	@Test
	public void widgetsFolderAndLogToFile() throws Exception {
		Activity_Settings settings = open(Activity_Settings.class);
		click(settings, "pref_widgets");
		pick(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.apply_btn_dlg).performClick();
		assertEquals("10", prefs.getString("widgets_states", ""));

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File root = Environment.getExternalStorageDirectory();
		click(settings, "pref_app_folder");
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser opens at the external storage root.
		assertEquals(root.getAbsolutePath(), ((TextView) byText(chooser.getWindow().getDecorView(), root.getAbsolutePath())).getText());
		byText(chooser.getWindow().getDecorView(), "New").performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) byText(name.getWindow().getDecorView(), "")).setText("mine");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String folder = root.getAbsolutePath() + "/mine";
		assertEquals(folder, prefs.getString("app_folder", ""));
		click(settings, "pref_log_mode");
		assertTrue(prefs.getBoolean("pref_log_mode", false));

		// The next start installs the crash handler, which records the crash in the app folder.
		AtomicReference<Throwable> passed = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The handler the app installs on start passes the crash on to the one found here, so
		// passed proves the chain.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.set(e));
		try {
			// onCreate runs again so the handler is installed with pref_log_mode now on.
			app.onCreate();
			RuntimeException crash = new RuntimeException("crash for the log");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, passed.get());
		} finally {
			// The runner's handler is restored even when an assert fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// listFiles returns null when the Log folder was not made, which fails here.
		File[] logs = new File(folder + "/Log").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash for the log"));
	}

	@Test
	public void grantingThePermissionsFromTheListClearsTheAlert() {
		// The device ID is set without READ_PHONE_STATE, so the alert row shows.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
		Activity_Settings settings = open(Activity_Settings.class);
		assertNotNull(settings.findPreference("permission_alert"));
		click(settings, "permission_alert");
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(10008, asked.requestCode);

		// Each row asks for what it stands for, and the system grants just that.
		Activity_Permissions_List list = open(Activity_Permissions_List.class);
		for (int i = 0; i < 4; i++) {
			list.getListView().performItemClick(null, i, i);
			String[] requested = shadowOf(list).getLastRequestedPermission().requestedPermissions;
			shadowOf(app).grantPermissions(requested);
			Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", requested)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[requested.length]);
			shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, answer);
		}
		assertEquals("490154203237518", prefs.getString("pref_imei", ""));
		// 10001 is the code the list returns to the settings screen, which then drops the alert.
		shadowOf(settings).receiveResult(asked.intent, 10001, new Intent());
		assertNull(settings.findPreference("permission_alert"));
	}

	@Test
	public void smsEditorPreviewFollowsTheChoices() {
		// The built-in defaults store map 10 and the text's place as an index.
		assertEquals("10", prefs.getString("pref_smsedit_mapslist", ""));
		Activity_EditSMSMessage editor = open(Activity_EditSMSMessage.class);
		assertEquals(app.getResources().getStringArray(R.array.mmaps)[10], editor.findPreference("pref_smsedit_mapslist").getSummary());
		Preference_SMSPreview preview = (Preference_SMSPreview) editor.findPreference("pref_sms_preview");
		assertTrue(preview.getMessageText().startsWith(app.getString(R.string.mainscreen_sms_base_text) + " 55.754,37.620 http://mmaps.net/ya16r"));

		type(editor, "pref_editsmstext", "Help");
		click(editor, "pref_smsedit_textplace");
		pick(1);
		assertEquals("1", prefs.getString("pref_smsedit_textplace", ""));
		assertTrue(preview.getMessageText().endsWith(" Help"));
		assertEquals("1", preview.getCountText());
	}

	@Test
	public void eachSettingsEntryOpensItsScreen() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity_Settings settings = open(Activity_Settings.class);
		String[][] entries = {
				{ "sos_edit_sms", Activity_EditSMSMessage.class.getName() },
				{ "pref_remote_sms", Activity_Settings_SMS.class.getName() },
				{ "pref_authorization", "com.app.lgtlogin.Activity_LoginForm" },
				{ "update", "com.app.rtt.settings.Activity_Settings_UpdatePO" },
				{ "pref_file_mode", "com.app.rtt.settings.Activity_Settings_File" },
				{ "pref_lgt_events", Activity_Settings_Events.class.getName() },
				{ "pref_api23", Activity_Settings_API23.class.getName() },
				{ "pref_devadmin", "android.app.action.ADD_DEVICE_ADMIN" } };
		for (String[] entry : entries) {
			click(settings, entry[0]);
			// The failing key is named in the message.
			assertEquals(entry[0], entry[1], opened(settings));
		}

		Activity_Settings_Events events = open(Activity_Settings_Events.class);
		click(events, "pref_lgt_schedule");
		assertEquals("com.lorvito.sheduler.Activity_Shedulers", opened(events));
		click(events, "pref_power_mode");
		assertEquals(Activity_Settings_Power.class.getName(), opened(events));
		click(events, "pref_accelerometer");
		assertEquals("com.app.rtt.settings.Activity_Settings_Accelerometer", opened(events));

		Activity_Settings_API23 api23 = open(Activity_Settings_API23.class);
		click(api23, "pref_doze_info");
		assertEquals(Activity_Instructions.class.getName(), opened(api23));
		Activity_Instructions instructions = open(Activity_Instructions.class);
		assertEquals(app.getString(R.string.pref_doze_info_summary),
				shadowOf((android.webkit.WebView) instructions.findViewById(R.id.webview_instr)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void smallScreensStoreUnderTheKeysTheirReadersUse() {
		Activity_Settings_SMS sms = open(Activity_Settings_SMS.class);
		click(sms, "pref_enable_sms");
		type(sms, "master_num1", "+100200300");
		assertTrue(prefs.getBoolean("pref_enable_sms", false));
		assertEquals("+100200300", prefs.getString("master_num1", ""));

		Activity_Settings_Power power = open(Activity_Settings_Power.class);
		// Opening the power screen stores "0" for power_disconnected.
		assertEquals("0", prefs.getString("power_disconnected", ""));
		click(power, "power_connected");
		pick(2);
		assertEquals("2", prefs.getString("power_connected", ""));
		assertEquals(app.getResources().getStringArray(R.array.power_connected_actions)[2], power.findPreference("power_connected").getSummary());

		Activity_Settings_API23 api23 = open(Activity_Settings_API23.class);
		type(api23, "pref_time_screenon", "2");
		click(api23, "pref_wakeup_mode");
		pick(1);
		assertEquals("2", prefs.getString("pref_time_screenon", ""));
		assertEquals("1", prefs.getString("pref_wakeup_mode", ""));
	}
}
