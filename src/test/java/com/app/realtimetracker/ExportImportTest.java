package com.app.realtimetracker;

import static com.app.realtimetracker.SettingsTest.byText;
import static com.app.realtimetracker.Host.click;
import static com.app.realtimetracker.SettingsTest.idle;
import static com.app.realtimetracker.SettingsTest.open;
import static com.app.realtimetracker.SettingsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rtt.settings.Activity_Export_Categories;
import com.app.rtt.settings.Activity_Settings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Settings → export and import: export, import and defaults through Activity_Export_Categories. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Settings → export and import → the row-th action. */
	private Activity_Export_Categories fromMenu(int row) {
		Activity_Settings settings = open(Activity_Settings.class);
		click(settings, "settings_expimp");
		// Row 0 exports, 1 imports, 2 restores defaults.
		pick(row);
		return Robolectric.buildActivity(Activity_Export_Categories.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static Activity_Export_Categories.category_info row(Activity_Export_Categories screen, int i) {
		return (Activity_Export_Categories.category_info) ((ListView) screen.findViewById(R.id.sett_export_categories_list)).getItemAtPosition(i);
	}

	private static void toggle(Activity_Export_Categories screen, int i) {
		((ListView) screen.findViewById(R.id.sett_export_categories_list)).performItemClick(null, i, i);
	}

	/** Presses OK, then closes the alert that follows; returns the alert's text. */
	private static String apply(Activity_Export_Categories screen) {
		screen.findViewById(R.id.sett_export_categories_apply).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		String text = ((TextView) alert.findViewById(R.id.textview_message)).getText().toString();
		alert.findViewById(R.id.btn_alert_close).performClick();
		// Closing the result alert also finishes the screen.
		assertTrue(screen.isFinishing());
		return text;
	}

	@Test
	public void exportWritesTheCheckedCategoriesToTheChosenFile() throws Exception {
		// A name typed in the chooser becomes the file written.
		Activity_Export_Categories export = fromMenu(0);
		export.findViewById(R.id.file_path_btn).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		byText(chooser.getWindow().getDecorView(), "New").performClick();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) byText(name.getWindow().getDecorView(), "")).setText("other.conf");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String other = ((TextView) export.findViewById(R.id.file_path)).getText().toString();
		assertTrue(other.endsWith("/other.conf"));
		apply(export);
		// All 20 categories are checked by default, so the file has 20 top-level keys.
		assertEquals(20, new JSONObject(new String(Files.readAllBytes(new File(other).toPath()), "UTF-8")).length());

		export = fromMenu(0);
		// Set after the screen opens: the export reads values when OK is pressed, so "25" appears
		// below.
		prefs.edit().putString("pref_passwd", "Alpha A").putString("accuracy_econom", "25").commit();
		String path = prefs.getString("app_folder", "") + "/settings.conf";
		assertEquals(path, ((TextView) export.findViewById(R.id.file_path)).getText().toString());
		// Unchecking category 0 leaves 19 keys, and "imei" is not among them.
		toggle(export, 0);
		assertTrue(apply(export).endsWith(path));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		assertFalse(json.has("imei"));
		assertEquals(19, json.length());
		assertEquals("25", json.getJSONObject("eco_mode").getString("accuracy"));
		// The settings password is written coded, not as typed.
		assertTrue(json.getJSONObject("settings_password").getBoolean("coded"));
	}

	@Test
	public void importBringsBackTheCheckedCategoriesOnly() {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		ContentValues schedule = new ContentValues();
		schedule.put("sc_name", "Work");
		schedule.put("sc_days", "1111100");
		schedule.put("sc_state", 1);
		schedule.put("sc_empty", 1);
		db.insert("shedulers", null, schedule);
		SQL_DataBaseManager.getInstance().closeDatabase();
		// Exported without the track file category.
		Activity_Export_Categories export = fromMenu(0);
		prefs.edit().putString("pref_passwd", "pa$$ word!.A").putString("pref_lgt_passwd", "Abc").putString("accuracy_econom", "25")
				.putString("sos_number1", "+111").putString("pref_wakeup_mode", "1").commit();
		// Category 7 is unchecked, so the file has no entry for it.
		toggle(export, 7);
		apply(export);

		SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM shedulers");
		prefs.edit().putString("pref_passwd", "").putString("pref_lgt_passwd", "").putString("accuracy_econom", "1")
				.putString("sos_number1", "").putString("pref_wakeup_mode", "0").commit();
		Activity_Export_Categories load = fromMenu(1);
		// On import a category missing from the file is disabled.
		assertFalse(row(load, 7).get_enabled());
		assertTrue(row(load, 8).get_enabled() && row(load, 10).get_enabled());
		toggle(load, 9);
		// Categories 9 and 19 stay unchecked, so sos_number1 and pref_wakeup_mode keep their
		// cleared values.
		toggle(load, 19);
		apply(load);
		assertEquals(10009, shadowOf(load).getResultCode());

		// Passwords with $, spaces and ! come back unchanged.
		assertEquals("pa$$ word!.A", prefs.getString("pref_passwd", ""));
		assertEquals("Abc", prefs.getString("pref_lgt_passwd", ""));
		assertEquals("25", prefs.getString("accuracy_econom", ""));
		// The schedule row deleted above is restored from the file.
		assertEquals(1, SQL_DataBaseWrapper.GetCount("shedulers"));
		assertEquals("", prefs.getString("sos_number1", "?"));
		assertEquals("0", prefs.getString("pref_wakeup_mode", "?"));
	}

	@Test
	public void importReadsTheFileItListsAndSkipsABadBrightness() throws Exception {
		// With no app folder stored, the file named is the one read: settings.conf in the default folder.
		File file = new File(Environment.getExternalStorageDirectory(), "rtt/settings.conf");
		file.getParentFile().mkdirs();
		// Empty brightness is skipped; wakeup, screen_on_time and modes are still applied.
		Files.write(file.toPath(), "{\"a6settings\":{\"wakeup\":true,\"brightness\":\"\",\"screen_on_time\":\"2\",\"modes\":\"1\"}}".getBytes("UTF-8"));
		// Without app_folder the form falls back to rtt under external storage.
		prefs.edit().remove("app_folder").commit();
		Activity_Export_Categories load = fromMenu(1);
		assertEquals(file.getPath(), ((TextView) load.findViewById(R.id.file_path)).getText().toString());
		// Category 19 is enabled because the file has an a6settings entry.
		assertTrue(row(load, 19).get_enabled());
		apply(load);
		assertTrue(prefs.getBoolean("pref_wakeup_device", false));
		assertEquals("2", prefs.getString("pref_time_screenon", ""));
		assertEquals("1", prefs.getString("pref_wakeup_mode", ""));
	}

	@Test
	public void defaultsResetTheSettingsAndKeepTheDeviceImei() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// READ_PHONE_STATE is granted so this device id can be read.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		Activity_Export_Categories defaults = fromMenu(2);
		// Changed after the screen opens, so the reset has values to undo.
		prefs.edit().putString("send_interval_custom", "50").putString("pref_passwd", "x").putString("widgets_states", "00").commit();
		// Defaults need no file, so the file row is hidden.
		assertEquals(View.GONE, defaults.findViewById(R.id.setting_file).getVisibility());
		// All 20 categories are enabled and checked for defaults.
		for (int i = 0; i < 20; i++) {
			assertTrue(row(defaults, i).get_enabled() && row(defaults, i).get_state());
		}
		apply(defaults);
		assertEquals("10", prefs.getString("send_interval_custom", ""));
		assertEquals("", prefs.getString("pref_passwd", "?"));
		assertEquals("11", prefs.getString("widgets_states", ""));
		// pref_imei ends up as the device id given to TelephonyManager above.
		assertEquals("356938035643809", prefs.getString("pref_imei", ""));
	}
}
