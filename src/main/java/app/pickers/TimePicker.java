package app.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.datetimelib.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A 24-hour time picker: plus and minus buttons step the hour (0-23) and the minute (0-59),
 * wrapping around at the ends. It starts at the current time; values are read and set as
 * zero-padded strings ("07", "05").
 */
public class TimePicker extends LinearLayout {
	private int hour;
	private int min;
	private TextView hour_display;
	private TextView min_display;

	public TimePicker(Context context) {
		super(context);
		init(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.timepicker, this, true);
		hour_display = (TextView) findViewById(R.id.hour_display);
		min_display = (TextView) findViewById(R.id.min_display);

		findViewById(R.id.hour_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHourValue(hour + 1);
			}
		});
		findViewById(R.id.hour_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHourValue(hour - 1);
			}
		});
		findViewById(R.id.min_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMinValue(min + 1);
			}
		});
		findViewById(R.id.min_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMinValue(min - 1);
			}
		});

		// This runs after the displays are found, since the setters write to them.
		Calendar now = Calendar.getInstance();
		setHourValue(now.get(Calendar.HOUR_OF_DAY));
		setMinValue(now.get(Calendar.MINUTE));
	}

	/**
	 * Takes "7" or "07"; text that is not a number leaves the hour as it was.
	 */
	public void setHour(String hour) {
		try {
			setHourValue(Integer.parseInt(hour.trim()));
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Same rule as setHour: text that is not a number leaves the minute alone, and 75 wraps to 15.
	 */
	public void setMin(String min) {
		try {
			setMinValue(Integer.parseInt(min.trim()));
		} catch (NumberFormatException e) {
		}
	}

	public String getHour() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%02d", hour);
	}

	public String getMin() {
		return String.format(Locale.US, "%02d", min);
	}

	// Values out of range wrap around, so 24 becomes 0 and -1 becomes 23.
	private void setHourValue(int value) {
		// In Java, % keeps the sign of the dividend, so -1 % 24 is -1; adding 24 and taking %
		// again gives 23.
		hour = ((value % 24) + 24) % 24;
		hour_display.setText(getHour());
	}

	private void setMinValue(int value) {
		min = ((value % 60) + 60) % 60;
		min_display.setText(getMin());
	}
}
