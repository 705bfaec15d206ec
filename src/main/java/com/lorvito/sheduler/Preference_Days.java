/*
 * Preference showing seven day labels, Monday to Sunday, each styled by one character of a '0'/'1'
 * mask passed to setDaysView. The current color and typeface of every day are kept in fields. That
 * lets a mask applied before the view exists take effect in onBindView. onCreateView captures the
 * labels, and setDaysView restyles them directly when they already exist.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference_Days extends Preference{
	private TextView mon;
	private TextView tue;
	private TextView wed;
	private TextView thu;
	private TextView fri;
	private TextView sat;
	private TextView sun;

	/**
	 * Default style (gray, normal) is used for a '0' in the mask.
	 */
	private int default_color = Color.GRAY;
	private int default_typeface = Typeface.NORMAL;
	
	/**
	 * Active style (green, bold) is used for a '1' in the mask.
	 */
	private int active_color = Color.GREEN;
	private int active_typeface = Typeface.BOLD;

	/**
	 * Per-day current colors. They stay white until setDaysView assigns a day.
	 */
	private int mon_color = Color.WHITE;
	private int tue_color = Color.WHITE;
	private int wed_color = Color.WHITE;
	private int thu_color = Color.WHITE;
	private int fri_color = Color.WHITE;
	private int sat_color = Color.WHITE;
	private int sun_color = Color.WHITE;

	/**
	 * Per-day current typefaces, normal until setDaysView assigns a day.
	 */
	private int mon_typeface = Typeface.NORMAL;
	private int tue_typeface = Typeface.NORMAL;
	private int wed_typeface = Typeface.NORMAL;
	private int thu_typeface = Typeface.NORMAL;
	private int fri_typeface = Typeface.NORMAL;
	private int sat_typeface = Typeface.NORMAL;
	private int sun_typeface = Typeface.NORMAL;

	public Preference_Days(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		// The layout must contain the seven textview_* ids looked up below.
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.days, null);

		mon = (TextView)layout.findViewById(R.id.textview_monday);
		tue = (TextView)layout.findViewById(R.id.textview_tuesday);
		wed = (TextView)layout.findViewById(R.id.textview_wednesday);
		thu = (TextView)layout.findViewById(R.id.textview_thursday);
		fri = (TextView)layout.findViewById(R.id.textview_friday);
		sat = (TextView)layout.findViewById(R.id.textview_saturday);
		sun = (TextView)layout.findViewById(R.id.textview_sunday);

		return layout;

	}

	@Override
	public void onBindView(View view)
	{
		// Depends on onCreateView having filled the TextView fields. It reapplies the stored
		// styles so they survive the view being rebuilt.
		super.onBindView(view);

		mon.setTextColor(mon_color);
		tue.setTextColor(tue_color);
		wed.setTextColor(wed_color);
		thu.setTextColor(thu_color);
		fri.setTextColor(fri_color);
		sat.setTextColor(sat_color);
		sun.setTextColor(sun_color);
		
		mon.setTypeface(null, mon_typeface);
		tue.setTypeface(null, tue_typeface);
		wed.setTypeface(null, wed_typeface);
		thu.setTypeface(null, thu_typeface);
		fri.setTypeface(null, fri_typeface);
		sat.setTypeface(null, sat_typeface);
		sun.setTypeface(null, sun_typeface);
	}

	/**
	 * Character i (0 for Monday to 6 for Sunday) sets that day's style. Characters other than '0'
	 * and '1' leave a day unchanged. A mask shorter than seven characters stops at the first
	 * missing index, leaving later days as they were. A null mask changes nothing, because both
	 * exceptions are caught.
	 */
	public void setDaysView(String days_values){
		try{
			if(days_values.charAt(0) == '0'){
				mon_typeface = default_typeface;
				mon_color = default_color;
			}else if(days_values.charAt(0) == '1'){
				mon_typeface = active_typeface;
				mon_color = active_color;
			}
			// The views are null before onCreateView. The stored fields then carry the style into
			// onBindView.
			if(mon != null){
				mon.setTextColor(mon_color);
				mon.setTypeface(null, mon_typeface);
			}

			if(days_values.charAt(1) == '0'){
				tue_typeface = default_typeface;
				tue_color = default_color;
			}else if(days_values.charAt(1) == '1'){
				tue_typeface = active_typeface;
				tue_color = active_color;
			}
			if(tue != null){
				tue.setTextColor(tue_color);
				tue.setTypeface(null, tue_typeface);
			}

			if(days_values.charAt(2) == '0'){
				wed_typeface = default_typeface;
				wed_color = default_color;
			}else if(days_values.charAt(2) == '1'){
				wed_typeface = active_typeface;
				wed_color = active_color;
			}
			if(wed != null){
				wed.setTextColor(wed_color);
				wed.setTypeface(null, wed_typeface);
			}
			
			if(days_values.charAt(3) == '0'){
				thu_typeface = default_typeface;
				thu_color = default_color;
			}else if(days_values.charAt(3) == '1'){
				thu_typeface = active_typeface;
				thu_color = active_color;
			}
			if(thu != null){
				thu.setTextColor(thu_color);
				thu.setTypeface(null, thu_typeface);
			}

			if(days_values.charAt(4) == '0'){
				fri_typeface = default_typeface;
				fri_color = default_color;
			}else if(days_values.charAt(4) == '1'){
				fri_typeface = active_typeface;
				fri_color = active_color;
			}
			if(fri != null){
				fri.setTextColor(fri_color);
				fri.setTypeface(null, fri_typeface);
			}
			
			if(days_values.charAt(5) == '0'){
				sat_typeface = default_typeface;
				sat_color = default_color;
			}else if(days_values.charAt(5) == '1'){
				sat_typeface = active_typeface;
				sat_color = active_color;
			}
			if(sat != null){
				sat.setTextColor(sat_color);
				sat.setTypeface(null, sat_typeface);
			}
			
			if(days_values.charAt(6) == '0'){
				sun_typeface = default_typeface;
				sun_color = default_color;
			}else if(days_values.charAt(6) == '1'){
				sun_typeface = active_typeface;
				sun_color = active_color;
			}
			if(sun != null){
				sun.setTextColor(sun_color);
				sun.setTypeface(null, sun_typeface);
			}
		}
		catch(StringIndexOutOfBoundsException e){}
		catch(NullPointerException e){}
	}
}
