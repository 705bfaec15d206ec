package com.lorvito.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Activity_VersionsList;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.Host;
import com.app.rtt.settings.Activity_Settings_UpdatePO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.Standin;

/** Settings → update: the version check, the APK download, the change list and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private SharedPreferences prefs;
	private byte[] apk_bytes;

	@Before
	public void setUp() throws Exception {
		Standin.start();
		// AsyncTask work runs inline on the calling thread; its results are still posted to the
		// main looper, hence idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		apk_bytes = new byte[150000];
		// The fixed seed gives the same 150000 bytes on every run.
		new Random(7).nextBytes(apk_bytes);
		File apk = new File(Files.createTempDirectory("offer").toFile(), "rtt_2.7.apk");
		Files.write(apk.toPath(), apk_bytes);
		// Code 31 is offered as newer; the no-update test lowers it to 30.
		Standin.table("versions").put("rtt", Standin.record("name", "2.7", "code", "31", "apk", apk.getPath()));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		PreferenceActivity screen = Robolectric.setupActivity(Activity_Settings_UpdatePO.class);
		click(screen, "pref_check_update");
		Dialog offer = ask_dlg();
		assertEquals(screen.getString(R.string.new_version) + " 2.7", text(offer, R.id.dlg_text));
		// While the server has lost the file, the download fails and no installer is started.
		File offered = new File(Standin.table("versions").get("rtt").get("apk"));
		File away = new File(offered.getPath() + ".away");
		// Renamed back below, so the second tap downloads the same file.
		assertTrue(offered.renameTo(away));
		offer.findViewById(R.id.update_from_apk).performClick();
		idle();
		// null: no activity of any kind was started.
		assertNull(Host.next(null));
		assertTrue(away.renameTo(offered));
		offer.findViewById(R.id.update_from_apk).performClick();
		idle();
		// With no app_folder set, the default "" leaves a path relative to the working directory.
		File file = new File(prefs.getString("app_folder", ""), "rtt_2.7.apk");
		assertArrayEquals(apk_bytes, Files.readAllBytes(file.toPath()));
		Intent install = Host.started(null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void sameVersionSaysNoUpdateAndNoAnswerSaysError() {
		PreferenceActivity screen = Robolectric.setupActivity(Activity_Settings_UpdatePO.class);
		Standin.table("versions").get("rtt").put("code", "30");
		click(screen, "pref_check_update");
		Dialog answer = ask_dlg();
		assertEquals(screen.getString(R.string.no_update), text(answer, R.id.dlg_text));
		// Hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, answer.findViewById(R.id.update_from_apk).getVisibility());

		// With no record at all, the check reports an error instead of "no update".
		Standin.table("versions").clear();
		click(screen, "pref_check_update");
		assertEquals(screen.getString(R.string.update_error), text(ask_dlg(), R.id.dlg_text));
	}

	@Test
	public void changeListShowsEachVersionsNotes() {
		PreferenceActivity screen = Robolectric.setupActivity(Activity_Settings_UpdatePO.class);
		click(screen, "pref_changes_list");
		idle();
		Activity_VersionsList list = Robolectric.buildActivity(Activity_VersionsList.class, Host.started(Activity_VersionsList.class)).setup().get();
		assertEquals(Constants.versions.length, list.getListView().getCount());
		for (int i = 0; i < Constants.versions.length; i++) {
			// The item id is its position.
			list.getListView().performItemClick(null, i, i);
			Dialog notes = ShadowDialog.getLatestDialog();
			assertEquals(list.getString(R.string.version_cap) + " " + Constants.versions[i], text(notes, R.id.version_name));
			assertEquals("Release " + Constants.versions[i] + ".", text(notes, R.id.change_text));
		}
	}

	@Test
	public void answerAfterLeavingTheScreenBecomesAReminderOnTheMainScreen() {
		prefs.edit().putBoolean("pref_update_notification", true).commit();
		ActivityController<Activity_Settings_UpdatePO> screen = Robolectric.buildActivity(Activity_Settings_UpdatePO.class).setup();
		click(screen.get(), "pref_check_update");
		// Paused before the answer is delivered, so it arrives after the screen has left.
		screen.pause();
		idle();
		assertTrue(prefs.getBoolean("update_available", false));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(100006));

		Robolectric.setupActivity(Activity_RealTimeTracker.class);
		Dialog reminder = ask_dlg();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_version) + " 2.7", text(reminder, R.id.dlg_text));
		reminder.findViewById(R.id.close_dlg).performClick();
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms; the check allows one minute either way.
		long week = 7L * 24 * 3600 * 1000;
		assertEquals(System.currentTimeMillis() + week, prefs.getLong("update_timestamp", 0), 60000);
		assertNull(shadowOf(notifications).getNotification(100006));
		Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertNull(Host.next(Ask_Dlg.class));

		// An offer stored without its size shows no reminder, and the main screen still opens.
		prefs.edit().putLong("update_timestamp", 0).putString("update_params", "2.7|rtt_2.7.apk||31").commit();
		Robolectric.setupActivity(Activity_RealTimeTracker.class);
		assertNull(Host.next(Ask_Dlg.class));
	}

	/** Taps the preference as the user does, through the screen's list; the answer waits on the main looper. */
	private static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		// Every preference with the key is clicked, not only the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** The dialog of the Ask_Dlg activity that was started. */
	private static Dialog ask_dlg() {
		// Lets the start of Ask_Dlg, posted to the main looper, happen first.
		idle();
		// The latest dialog is the one this activity shows on setup.
		Robolectric.buildActivity(Ask_Dlg.class, Host.started(Ask_Dlg.class)).setup();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
