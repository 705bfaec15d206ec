package com.app.rtt.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Host;
import com.app.realtimetracker.R;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.calendar.CalendarAdapter;
import app.calendar.CalendarView;
import app.pickers.TimePicker;
import standin.Standin;

/** Tracking links: create, sync, edit, send, copy and delete against the stand-in's rttlink2.php. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	private static final String IMEI = "356938035643809";
	/**
	 * Today's year and month, so created dates fall in the month the calendar opens on.
	 */
	private final String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
	/**
	 * Links on the server, keyed by link code.
	 */
	private final Map<String, Map<String, String>> server = Standin.table("links");

	@Before
	public void setUp() {
		Standin.start();
		server.clear();
		// AsyncTasks run inline, so each server request is complete before the next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Rider's account owns the test IMEI, and its platform matches m_platform, which link
		// addresses are built from.
		Standin.table("accounts").put("rider", Standin.record("password", "pw1", "email", "rider@mail.example",
				"platform", "platform.example", "code", "1", "confirmed", "1", "devices", IMEI, "free", "1", "month", "300", "day", "15"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_lgt_login", "rider")
				.putString("pref_lgt_passwd", "pw1").putString("m_platform", "platform.example").putString("pref_imei", IMEI).commit();
	}

	@Test
	public void twoLinksCreatedFromTheMainScreensShareReachTheServer() {
		Activity_RealTimeTracker main = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		main.findViewById(R.id.btn_share).performClick();
		Robolectric.buildActivity(Activity_ShareLink.class, Host.started(Activity_ShareLink.class)).setup();
		// The share screen's question is answered yes, which opens Activity_Link.
		yes();
		Activity_Link links = Robolectric.buildActivity(Activity_Link.class, Host.started(Activity_Link.class)).setup().get();
		create(links, "Walk", "secret", 20, 21);
		// A link with no name, password or dates. The server gets the automatic name, an empty
		// password (hence the two spaces) and zero dates and times.
		create(links, "", "", 0, 0);

		assertEquals(2, server.size());
		List<String> codes = addresses(links);
		Map<String, String> walk = server.get(codes.get(0));
		// The start time is the 09:30 set in the editor. The stop time reads 23:59:00 once a stop
		// date is picked.
		assertEquals("Walk secret " + month + "-20 09:30:00 " + month + "-21 23:59:00", fields(walk));
		assertEquals(links.getString(R.string.pref_link_autoname) + "  0000-00-00 00:00:00 0000-00-00 00:00:00", fields(server.get(codes.get(1))));
	}

	@Test
	public void createRefusedByTheServerDropsThePlaceholderRow() {
		// IMEI "111" is not on the account, so the server refuses with 1003.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_imei", "111").commit();
		Activity_Link links = Robolectric.setupActivity(Activity_Link.class);
		create(links, "Walk", "", 0, 0);
		assertEquals(links.getString(R.string.pref_link_lgt_error_1003), ShadowToast.getTextOfLatestToast());
		// The row added before the answer arrived is gone again.
		assertEquals(0, links.getListAdapter().getCount());
		assertTrue(server.isEmpty());
	}

	@Test
	public void syncListsTheAccountsLinks() {
		put_link("100000000001", "rider", "Walk");
		put_link("100000000002", "rider", "Run");
		put_link("100000000003", "walker", "Other");
		Activity_Link links = synced();
		// Only links of the logged-in login are listed, in code order, and walker's link is left
		// out.
		assertEquals(List.of("100000000001", "100000000002"), addresses(links));
		View row = links.getListAdapter().getView(1, null, links.getListView());
		assertEquals("http://platform.example/dv_100000000002.html", text(row, R.id.textview_link_addr));
		assertEquals("Run", text(row, R.id.textview_link_name));

		ListView list = links.getListView();
		// Row 1 is selected by a long click, then removed from the server before the sync.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		server.remove("100000000002");
		links.findViewById(R.id.header_link_synchronize).performClick();
		idle();
		links.findViewById(R.id.header_link_delete_all).performClick();
		// After the sync drops the selected row, nothing is left to delete and only a warning is
		// shown.
		assertEquals(links.getString(R.string.pref_link_not_for_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("100000000001"), addresses(links));
	}

	@Test
	public void editChangesTheLinkOnTheServer() {
		put_link("100000000001", "rider", "Walk");
		Activity_Link links = synced();
		menu(links, 0, 2);
		Intent intent = shadowOf(links).getNextStartedActivityForResult().intent;
		Activity_CreateLink edit = Robolectric.buildActivity(Activity_CreateLink.class, intent).setup().get();
		((EditTextPreference) edit.findPreference("pref_link_name")).setText("Run");
		((EditTextPreference) edit.findPreference("pref_link_password")).setText("new");
		save(links, intent, edit);
		// Only the name and password change. The dates and times stay as stored.
		assertEquals("Run new 2026-01-02 10:00:00 0000-00-00 00:00:00", fields(server.get("100000000001")));
		assertEquals(links.getString(R.string.pref_link_lgt_chanded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editMovesDatesFromThe31stTwoMonthsBackOrOn() {
		put_link("100000000001", "rider", "Walk");
		// From 2026-03-31, two "previous" taps must reach January. From 2026-05-31, two "next"
		// taps must reach July. The 31st does not exist in February or June, so the month must not
		// skip or slip on the way.
		server.get("100000000001").put("datestart", "2026-03-31");
		server.get("100000000001").put("datestop", "2026-05-31");
		Activity_Link links = synced();
		menu(links, 0, 2);
		Intent intent = shadowOf(links).getNextStartedActivityForResult().intent;
		Activity_CreateLink edit = Robolectric.buildActivity(Activity_CreateLink.class, intent).setup().get();
		idle();
		pick_date(edit, 0, "2026-01-15", R.id.previous, R.id.previous);
		edit.getListView().setSelection(edit.getListView().getCount() - 1); // the end date's row is below the screen
		idle();
		pick_date(edit, 1, "2026-07-10", R.id.next, R.id.next);
		save(links, intent, edit);
		// The start time keeps the stored 10:00:00, and the stop time becomes 23:59:00.
		assertEquals("Walk secret 2026-01-15 10:00:00 2026-07-10 23:59:00", fields(server.get("100000000001")));
	}

	/** Other callers may leave out the format and separator, or give a day-first format with no date yet: the calendar opens on today. */
	@Test
	public void calendarWithoutFormatOrWithADayFirstOneReturnsTodayTapped() {
		Date today = new Date();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarView.class).putExtra("back_code", 10005);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today);
		assertEquals(date, tap(Robolectric.buildActivity(CalendarView.class, intent).setup().get(), date));
		// An empty selected_date with a day-first format.
		intent.putExtra("date_format", "dd-MM-yyyy").putExtra("date_separator", "-").putExtra("selected_date", "");
		date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(today);
		assertEquals(date, tap(Robolectric.buildActivity(CalendarView.class, intent).setup().get(), date));
	}

	@Test
	public void sendOffersTheLinkWithItsPasswordAndCopyPutsItOnTheClipboard() {
		put_link("100000000001", "rider", "Walk");
		Activity_Link links = synced();
		String url = "http://platform.example/dv_100000000001.html";
		menu(links, 0, 0);
		String text = shared();
		// Sending offers the address, the password and the start date and time.
		assertTrue(text, text.contains(url) && text.contains("secret") && text.contains("2026-01-02 10:00:00"));
		menu(links, 0, 1);
		ClipboardManager clipboard = (ClipboardManager) links.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the address alone on the clipboard.
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		Activity_RealTimeTracker main = Robolectric.setupActivity(Activity_RealTimeTracker.class);
		main.findViewById(R.id.btn_share).performClick();
		Activity_ShareLink share = Robolectric.buildActivity(Activity_ShareLink.class, Host.started(Activity_ShareLink.class)).setup().get();
		// With a link present, the share screen lists it, and tapping the first row offers it.
		share.getListView().performItemClick(null, 0, 0);
		idle();
		assertTrue(shared().contains(url));
	}

	@Test
	public void deleteOneFromItsMenuThenSelectedOnes() {
		for (String code : new String[] {"100000000001", "100000000002", "100000000003", "100000000004"}) {
			put_link(code, "rider", "Link " + code);
		}
		Activity_Link links = synced();
		menu(links, 0, 3);
		yes();
		assertEquals(List.of("100000000002", "100000000003", "100000000004"), addresses(links));

		ListView list = links.getListView();
		// A long click selects row 1 (…003). A plain click then adds row 2 (…004), and deleting
		// the selected rows removes both.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		list.performItemClick(null, 2, 2);
		links.findViewById(R.id.header_link_delete_all).performClick();
		yes();
		assertEquals(List.of("100000000002"), addresses(links));
		assertEquals(List.of("100000000002"), new ArrayList<>(server.keySet()));

		// A single selected row left alone is deleted too, emptying both the list and the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		links.findViewById(R.id.header_link_delete_all).performClick();
		yes();
		assertTrue(server.isEmpty());
		assertEquals(0, links.getListAdapter().getCount());
	}

	/** New link: name and password, dates of this month picked in the calendar (0 for none), 09:30 as the start time. */
	private void create(Activity_Link links, String name, String password, int from_day, int to_day) {
		links.findViewById(R.id.header_link_create).performClick();
		Intent intent = shadowOf(links).getNextStartedActivityForResult().intent;
		Activity_CreateLink edit = Robolectric.buildActivity(Activity_CreateLink.class, intent).setup().get();
		idle();
		((EditTextPreference) edit.findPreference("pref_link_name")).setText(name);
		((EditTextPreference) edit.findPreference("pref_link_password")).setText(password);
		if (from_day > 0) {
			// For example, month "2026-01" and day 5 give "2026-01-05".
			pick_date(edit, 0, month + String.format(Locale.US, "-%02d", from_day));
			// Row 1 is the start row. Its time is set after the start date and before the end
			// date.
			row(edit, 1).findViewById(R.id.btn_time).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
			picker.setHour("9");
			picker.setMin("30");
			dialog.findViewById(R.id.set_time).performClick();
			pick_date(edit, 1, month + String.format(Locale.US, "-%02d", to_day));
		}
		save(links, intent, edit);
	}

	/** Opens the calendar of the row's date, taps the month buttons given (previous, next), then the date. */
	private static void pick_date(Activity_CreateLink edit, int row, String date, int... buttons) {
		// Rows are counted from 1, so row 0 is the first date row.
		row(edit, row + 1).findViewById(R.id.btn_date).performClick();
		Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
		CalendarView calendar = Robolectric.buildActivity(CalendarView.class, intent).setup().get();
		for (int button : buttons) {
			calendar.findViewById(button).performClick();
		}
		tap(calendar, date);
		// Hands the calendar's result to the editor as a returning activity would.
		shadowOf(edit).receiveResult(intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
	}

	/** Taps the date's cell in the month the calendar shows; returns the date it answers. */
	private static String tap(CalendarView calendar, String date) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		// dayString lists the dates of the cells shown, so a date's index is its cell. A date
		// outside the shown month fails here.
		int cell = CalendarAdapter.dayString.indexOf(date);
		assertTrue(date + " is not shown", cell >= 0);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		return shadowOf(calendar).getResultIntent().getStringExtra("date");
	}

	/** The n-th date and time row shown by the editor (from 1). */
	private static View row(Activity_CreateLink edit, int n) {
		ListView list = edit.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows with a date button count, and only rows on screen, which is why the editor
			// is scrolled before the end date is picked.
			if (list.getChildAt(i).findViewById(R.id.btn_date) != null && --n == 0) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no date row");
	}

	private static void save(Activity_Link links, Intent intent, Activity_CreateLink edit) {
		edit.findViewById(R.id.link_edit_save).performClick();
		// Hands the editor's result back and runs the request it starts.
		shadowOf(links).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();
	}

	private Activity_Link synced() {
		Activity_Link links = Robolectric.setupActivity(Activity_Link.class);
		links.findViewById(R.id.header_link_synchronize).performClick();
		idle();
		return links;
	}

	private void put_link(String code, String login, String name) {
		server.put(code, Standin.record("login", login, "imei", IMEI, "linkname", name, "linkpass", "secret",
				"datestart", "2026-01-02", "datestop", "0000-00-00", "timestart", "10:00:00", "timestop", "00:00:00"));
	}

	/** Taps the row, then the item of its menu (0 send, 1 copy, 2 edit, 3 delete). */
	private static void menu(Activity_Link links, int position, int item) {
		links.getListView().performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** The text offered to the share chooser that was started. */
	private static String shared() {
		Intent chooser = Host.started(null);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and the text is in that intent's
		// EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static List<String> addresses(Activity_Link links) {
		List<String> addresses = new ArrayList<>();
		for (int i = 0; i < links.getListAdapter().getCount(); i++) {
			Cursor row = (Cursor) links.getListAdapter().getItem(i);
			// link_address holds the link code, which the server table is keyed by.
			addresses.add(row.getString(row.getColumnIndexOrThrow("link_address")));
		}
		return addresses;
	}

	private static String fields(Map<String, String> link) {
		return String.join(" ", link.get("linkname"), link.get("linkpass"), link.get("datestart"), link.get("timestart"),
				link.get("datestop"), link.get("timestop"));
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
