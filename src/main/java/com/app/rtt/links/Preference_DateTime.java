/*
 * Draws a preference row with a date button, a time button and a clear button, and keeps the
 * chosen date and time as strings for its host screen to read. The date button highlights itself
 * and starts the calendar screen for a result through the host, which must be an
 * Activity_CreateLink; that activity later passes the picked date to setDateText. The time button
 * opens a dialog whose picker writes the time directly. The setters store values in fields and
 * update the buttons once the view exists, and onBindView applies the texts and the colour again
 * on each bind.
 */
package com.app.rtt.links;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.calendar.CalendarView;
import app.pickers.TimePicker;

import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;

public class Preference_DateTime extends Preference {

	private Button date;
	private Button time;
	private String date_text;
	private String time_text;
	/**
	 * Sent to the calendar as date_type; stays -1 until SetType is called.
	 */
	private int type = -1;
	/**
	 * One colour serves both texts: SetDateTextColor and SetTimeTextColor write this same field,
	 * and onBindView applies it to both buttons.
	 */
	private int color = Color.WHITE;
	
	public Preference_DateTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.date_time_row, null);
		date = (Button)layout.findViewById(R.id.btn_date);
		time = (Button)layout.findViewById(R.id.btn_time);

		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetDateBackground(Color.rgb(180, 180, 180));
				
				// The host context is cast to Activity_CreateLink to launch for a result, so this
				// row works only inside that activity. The current date text goes along as the
				// date to preselect.
				Intent iCalendar = new Intent(getContext(), CalendarView.class);
				iCalendar.putExtra("date_type", type);
				iCalendar.putExtra("back_code", Constants.CALENDAR_BACK_CODE);
				iCalendar.putExtra("date_format", "yyyy-MM-dd");
		    	iCalendar.putExtra("date_separator", "-");
		    	iCalendar.putExtra("selected_date", date_text);
		    	((Activity_CreateLink)getContext()).startActivityForResult(iCalendar, Constants.CALENDAR_BACK_CODE);
			}
		});
		
		time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetTimeBackground(Color.rgb(180, 180, 180));
				
				CreateTimePickerDlg();
			}
		});
		ImageButton clear_btn = (ImageButton)layout.findViewById(R.id.btn_clear);
		clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears to empty strings rather than null, so the host saves empty values for a
				// cleared row.
				date_text = "";
				time_text = "";
				
				date.setText("");
				time.setText("");
			}
		});
		
		return layout;
	}
	
	public void setDateText(String text) {
		date_text = text;
		// The buttons are null until onCreateView runs; the text is kept and shown later by
		// onBindView.
		if (date != null) {
			date.setText(date_text);
		}
	}
	public String getDateText() {
		return date_text;
	}
	
	public void setTimeText(String text){
		time_text = text;
		if (time != null) {
			time.setText(time_text);
		}
	}
	public String getTimeText() {
		return time_text;
	}
	
	public void SetType(int type){
		this.type = type;
	}
	
	public void SetDateBackground(int color){
		date.setBackgroundColor(color);
	}
	
	public void SetTimeBackground(int color){
		time.setBackgroundColor(color);
	}
	public void SetDateTextColor(int color){
		this.color = color;
	}
	public void SetTimeTextColor(int color){
		this.color = color;
	}
	
	@Override
	public void onBindView(View view) {
	    super.onBindView(view);
	    date.setText(date_text);
	    time.setText(time_text);
	    date.setTextColor(color);
	    time.setTextColor(color);
	}
	
	private void CreateTimePickerDlg(){
		//Time picker
		final View dialogView = View.inflate(getContext(), R.layout.datetimedlg, null);
		final Dialog time_dlg = new Dialog(getContext(), com.app.datetimelib.R.style.NoTitleDialog);
		
		Button set_time = (Button)dialogView.findViewById(R.id.set_time);
		set_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the normal grey in place of the highlight set when the time button was
				// pressed.
				SetTimeBackground(Color.rgb(98, 98, 98));
				
				TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.timePicker);
				// getHour and getMin are zero-padded strings, so 9:05 gives "09:05:00".
				time_text = timePicker.getHour() + ":" + timePicker.getMin() + ":00";
				time.setText(time_text);
				
				time_dlg.dismiss();
			}
		});

		Button cancel = (Button)dialogView.findViewById(R.id.cancel_time_dlg);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetTimeBackground(Color.rgb(98, 98, 98));
				
				time_dlg.dismiss();
			}
		});
		time_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SetTimeBackground(Color.rgb(98, 98, 98));
			}
		});
		
		time_dlg.setContentView(dialogView);
		// Touches outside do not dismiss the dialog, but Back still cancels it, and the cancel
		// listener then restores the time button's background.
		time_dlg.setCanceledOnTouchOutside(false);
		time_dlg.show();
	}
}
