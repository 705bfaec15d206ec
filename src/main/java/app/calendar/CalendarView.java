package app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.datetimelib.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date picker screen that returns the tapped date string under "date" and echoes "date_type" back
 * to the caller, using the caller's "back_code" as the result code.
 */
public class CalendarView extends Activity {
	private static final String Tag = "LGT_Calendar";
	private boolean is_oncreate = false;
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;
	public ArrayList<String> items;
	private int back_code = 1000;
	private int activity_width = 0;
	private int activity_height = 0;

	// "yyyy-MM-dd" standard calendar date format
	private int date_type = -1;
	private String date_format = "yyyy-MM-dd";
	private String date_separator = "-";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		is_oncreate = true;

		Bundle extras = null;

		try {
			// Each extra is read in its own try block, so a missing bundle leaves that field at
			// its default instead of aborting onCreate.
			extras = getIntent().getExtras();
		} catch (NullPointerException e) {

		}

		try {
			date_type = extras.getInt("date_type");
		} catch (NullPointerException e) {

		}

		back_code = -1;

		try {
			back_code = extras.getInt("back_code");
		} catch (NullPointerException e) {
		}


		date_format = "yyyy-MM-dd";

		// An absent key, like a null bundle, falls back to "yyyy-MM-dd".
		try {
			date_format = extras.getString("date_format", "yyyy-MM-dd");
		} catch (NullPointerException e) {
			date_format = "yyyy-MM-dd";
		}
		
		
		date_separator = "-";

		try {
			date_separator = extras.getString("date_separator", "-");
		} catch (NullPointerException e) {
			date_separator = "-";
		}		

		String selected_date = "";

		try {
			selected_date = extras.getString("selected_date");
		} catch (NullPointerException e) {
		}

		GridView gridview = (GridView) findViewById(R.id.gridview);

		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		int orientation = getResources().getConfiguration().orientation;
		Log.i(Tag, String.valueOf(orientation));
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(Tag, "landscape");
			// The window is sized to the full visible width and 80% of its height, e.g. 1080x1920
			// becomes 1080x1536.
			activity_width = (int) (displayRectangle.width() * 1.0f);
			activity_height = (int) (displayRectangle.height() * 0.80f);
			getWindow().setLayout(activity_width, activity_height);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			activity_width = (int) (displayRectangle.width() * 1.0f);
			activity_height = (int) (displayRectangle.height() * 0.80f);
			getWindow().setLayout(activity_width, activity_height);
			Log.i(Tag, "portrait");
		}

		final RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		ViewTreeObserver observer = header.getViewTreeObserver();
		// The header height is only known after layout, so the grid height is pushed to the
		// adapter once, then the listener removes itself.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int grid_height = activity_height - header.getHeight();
				adapter.UpdateGridWidth(activity_width);
				adapter.UpdateGridHeight(grid_height);
				adapter.notifyDataSetChanged();
			}
		});

		// Initialize calendar
		Locale.setDefault(Locale.US);
		month = (GregorianCalendar) GregorianCalendar.getInstance();

		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();

		String[] parsed_date = { "" };
		int day_pos = -1;

		try {
			// split treats the separator as a regex, so "." or "|" would not split literally.
			parsed_date = selected_date.split(date_separator);
			day_pos = Commons.get_day_position(date_format, date_separator);
		} catch (NullPointerException e) {
		}

		// Only day-first (d-M-y) and year-first (y-M-d) orders are applied. Any other order, or
		// unparsable parts, leaves the calendar on today.
		if (day_pos == 0 ) {
			try {
				// Months are zero-based in GregorianCalendar, hence the -1 on the parsed month.
				month.set(Integer.valueOf(parsed_date[2]),
						Integer.valueOf(parsed_date[1]) - 1,
						Integer.valueOf(parsed_date[0]));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

			}
		} else if (day_pos == 2) {
			try {
				month.set(Integer.valueOf(parsed_date[0]),
						Integer.valueOf(parsed_date[1]) - 1,
						Integer.valueOf(parsed_date[2]));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

			}
		}

		// The adapter is created after the layout listener is registered, which is fine because
		// that listener runs only after a layout pass, when adapter is set.
		adapter = new CalendarAdapter(this, month, date_format, date_separator);
		
		gridview.setAdapter(adapter);
		handler = new Handler();
		handler.post(calendarUpdater);

		TextView title = (TextView) findViewById(R.id.title);
		DateFormatSymbols symbols = new DateFormatSymbols();
		symbols.setMonths(getResources().getStringArray(R.array.month));
		title.setText(new SimpleDateFormat("MMMM yyyy", symbols).format(month
				.getTime()));

		RelativeLayout previous = (RelativeLayout) findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				((CalendarAdapter) parent.getAdapter()).setSelected(v);
				
				// dayString is static on CalendarAdapter, so it holds whatever days were last
				// built by refreshDays.
				String selectedGridDate = CalendarAdapter.dayString
						.get(position);
				String[] date_parts = selectedGridDate.split(date_separator);
				int day_pos = Commons.get_day_position(date_format,
						date_separator);

				if (day_pos >= 0) {
					String gridvalueString = date_parts[day_pos].replaceFirst(
							"^0*", ""); // day part without leading zeros
					int gridvalue = Integer.parseInt(gridvalueString);
					// navigate to next or previous month on clicking offdays.

					if ((gridvalue > 10) && (position < 8)) {
						setPreviousMonth();
						refreshCalendar();
					} else if ((gridvalue < 7) && (position > 28)) {
						setNextMonth();
						refreshCalendar();
					}
					((CalendarAdapter) parent.getAdapter()).setSelected(v);
				}

				// The activity finishes on every tap, including off-month cells, returning the
				// full date string of the cell.
				Intent result = new Intent();
				result.putExtra("date", selectedGridDate);
				result.putExtra("date_type", date_type);
				setResult(back_code, result);
				finish();
			}

		});
	}

	protected void setNextMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			// In the last month, the calendar rolls to the first month of the next year, day 7, so
			// the day stays valid in every month.
			month.set((month.get(GregorianCalendar.YEAR) + 1),
					month.getActualMinimum(GregorianCalendar.MONTH), 7);
		} else {
			// add keeps the day inside the new month, e.g. January 31 becomes February 28.
			month.add(GregorianCalendar.MONTH, 1);
		}

	}

	protected void setPreviousMonth() {
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			// In the first month, the calendar wraps to the last month of the previous year, day
			// 7.
			month.set((month.get(GregorianCalendar.YEAR) - 1),
					month.getActualMaximum(GregorianCalendar.MONTH), 7);
		} else {
			// add keeps the day inside the new month, e.g. March 31 becomes February 28.
			month.add(GregorianCalendar.MONTH, -1);
		}

	}

	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

	}

	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater);
		DateFormatSymbols symbols = new DateFormatSymbols();
		symbols.setMonths(getResources().getStringArray(R.array.month));
		title.setText(new SimpleDateFormat("MMMM yyyy", symbols).format(month
				.getTime()));

	}

	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Blocks the UI thread for half a second before reading the window frame after
			// rotation.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity_width = (int) (displayRectangle.width() * 1.0f);
			activity_height = (int) (displayRectangle.height() * 0.80f);
			getWindow().setLayout(activity_width, activity_height);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			activity_width = (int) (displayRectangle.width() * 1.0f);
			activity_height = (int) (displayRectangle.height() * 0.80f);
			getWindow().setLayout(activity_width, activity_height);
		}

		final RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		ViewTreeObserver observer = header.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int grid_height = activity_height - header.getHeight();
				adapter.UpdateGridWidth(activity_width);
				adapter.UpdateGridHeight(grid_height);
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int exitcode = -1;
		// Back returns an empty "date" so the caller can tell that nothing was chosen. exitcode
		// stays -1, so the default back handling still closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent result = new Intent();
			result.putExtra("date", "");
			result.putExtra("date_type", date_type);
			setResult(back_code, result);
		}

		if (exitcode == 0)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (is_oncreate) {
			is_oncreate = false;
		}
	}
}
