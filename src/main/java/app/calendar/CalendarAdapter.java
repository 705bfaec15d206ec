package app.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.datetimelib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid for CalendarView: whole weeks from Sunday to Saturday, including the days of the
 * previous and next month that fill the first and last week. Each cell holds its date formatted
 * with date_format (in dayString) and shows the day number; the selected date is highlighted.
 */
public class CalendarAdapter extends BaseAdapter {

	/** The dates of the cells, in grid order, as built by the last refreshDays. */
	public static List<String> dayString = new ArrayList<String>();

	private Context context;
	// The caller's calendar, not a copy: CalendarView moves it to another month and then calls
	// refreshDays.
	private GregorianCalendar month;
	private SimpleDateFormat df;
	private GregorianCalendar grid_start;
	private String selected_date;
	private View selected_view;
	private int grid_width = 0;
	private int grid_height = 0;

	/**
	 * The date month is set to is the selected one. A null date_format falls back to
	 * "yyyy-MM-dd"; date_separator is not needed here.
	 */
	public CalendarAdapter(Context context, GregorianCalendar month, String date_format, String date_separator) {
		this.context = context;
		this.month = month;
		if (date_format == null) {
			date_format = "yyyy-MM-dd";
		}
		df = new SimpleDateFormat(date_format, Locale.US);
		selected_date = df.format(month.getTime());
		refreshDays();
	}

	/**
	 * Rebuilds dayString for the month the calendar is set to now.
	 */
	public void refreshDays() {
		// dayString is static, so every adapter shares one list and the last refresh wins.
		dayString.clear();

		// Work on a clone, because setting the day to 1 would move the caller's calendar.
		GregorianCalendar first = (GregorianCalendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this is 0 to 6 cells of the
		// previous month; a month starting on Wednesday gives 3.
		int lead_days = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Rounds up to whole weeks: 3 lead days + 31 days = 34, and (34 + 6) / 7 = 5 rows.
		int weeks = (lead_days + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;

		grid_start = (GregorianCalendar) first.clone();
		grid_start.add(Calendar.DAY_OF_MONTH, -lead_days);

		GregorianCalendar day = (GregorianCalendar) grid_start.clone();
		for (int i = 0; i < weeks * 7; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** Width in pixels the grid has, shared by its 7 columns. */
	public void UpdateGridWidth(int width) {
		grid_width = width;
	}

	/** Height in pixels the grid has, shared by its rows. */
	public void UpdateGridHeight(int height) {
		grid_height = height;
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}

		// The day number is worked out from grid_start, so it matches dayString only after the
		// same refreshDays.
		GregorianCalendar day = (GregorianCalendar) grid_start.clone();
		day.add(Calendar.DAY_OF_MONTH, position);
		TextView date = (TextView) v.findViewById(R.id.date);
		date.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));

		String cell_date = dayString.get(position);
		v.setTag(cell_date);
		if (cell_date.equals(selected_date)) {
			item_of(v).setBackgroundResource(R.drawable.cal_item_sel_bkgr);
			selected_view = v;
		} else {
			item_of(v).setBackgroundResource(R.drawable.cal_item_bkgr);
		}

		// Until both sizes are known, cells keep their inflated size.
		if (grid_width > 0 && grid_height > 0) {
			// The cell count is always a multiple of 7 and at least 28, so rows is never 0; 35
			// cells give 5 rows.
			int rows = dayString.size() / 7;
			v.setLayoutParams(new AbsListView.LayoutParams(grid_width / 7, grid_height / rows));
		}
		return v;
	}

	/**
	 * Moves the highlight to the tapped cell.
	 */
	public void setSelected(View view) {
		if (selected_view != null) {
			item_of(selected_view).setBackgroundResource(R.drawable.cal_item_bkgr);
		}
		item_of(view).setBackgroundResource(R.drawable.cal_item_sel_bkgr);
		selected_view = view;
		// Only cells bound by getView carry the date tag; any other view moves the highlight but
		// keeps selected_date.
		if (view.getTag() instanceof String) {
			selected_date = (String) view.getTag();
		}
	}

	// The cell part that carries the background: grid_item_layout, or the cell itself.
	private View item_of(View cell) {
		View item = cell.findViewById(R.id.grid_item_layout);
		return item != null ? item : cell;
	}
}
