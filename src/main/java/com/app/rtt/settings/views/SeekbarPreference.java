/*
 * Shows a brightness seekbar with its numeric value and a test link, storing each bar movement as
 * a float with one decimal. Callers set the text, the brightness and the host activity; onBindView
 * writes the text and value into the views kept from onCreateView. The test link briefly applies
 * the chosen brightness to that activity's window and then puts the old brightness back.
 */
package com.app.rtt.settings.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.math.BigDecimal;

public class SeekbarPreference extends Preference {

	private SeekBar seekBar;
	private TextView brightness_val;
	
	private String text = "0.1";
	/**
	 * brightness_value only positions the bar when bound, while new_value holds the latest value
	 * read from the bar and is what the test link applies.
	 */
	private float brightness_value = 0.1f;
	private float new_value = 0.1f;
	private Activity base_activity;
	
    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        //this method is called when views should be created
        //here you can load a layout that will be used by preference view
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.seekbar, null);
        seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}			
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Logger.i("", "progress " + String.valueOf(progress), false);
				// Progress 7 gives about 0.7; rounding the float's exact binary value half-up to
				// one decimal drops the float noise, so 0.7 is shown and stored.
				float value = progress*0.1f;
				// rounding value
				new_value = (new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue(); 
				// Progress 0 becomes 0.01, so a zero is never stored or applied.
				if (new_value == 0.0f) new_value = 0.01f;
				brightness_val.setText(String.valueOf(new_value));
				Logger.i("", "seekbar " + String.valueOf(new_value), false);
				// Persisted on every change, including moves made by setProgress in onBindView,
				// not only when the user lets go.
				persistFloat(new_value);
			}
		});
        
        brightness_val = (TextView) layout.findViewById(R.id.brightness_val);
        // add button to test new brightness level
        TextView test = (TextView) layout.findViewById(R.id.brightness_test);
        test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// base_activity must be set through set_activity before the link is tapped.
				final WindowManager.LayoutParams params = base_activity.getWindow().getAttributes();
		        final float base_screenBrightness = params.screenBrightness;
		        params.screenBrightness = new_value;
		        base_activity.getWindow().setAttributes(params);
			    // The same params object is reused and gets the saved brightness back after 1000
			    // ms on a Handler bound to the current thread's looper.
			    new Handler().postDelayed(new Runnable() {
			        @Override
			        public void run() {
			            params.screenBrightness =base_screenBrightness; 
				        base_activity.getWindow().setAttributes(params);
			        }
			    }, 1000);
		        
			}
		});
        
        return layout;
    }

    @Override
    protected void onBindView(View view) {

        //this method is used to bind view to your views loaded in
        //onCreateView(view parent)

        super.onBindView(view);
        // set brightness number in text view
        brightness_val.setText(text);
        // Reverses the progress*0.1 scale, so 0.5 becomes progress 5; the int cast drops any
        // fraction.
        float br = brightness_value*10;
        seekBar.setProgress((int)br);
    }
    
    public void setText(String text)
    {
    	this.text = text;
    }
    
    public void setBrightness(float br)
    {
    	this.brightness_value = br;
    }
    
    public void set_activity(Activity base)
    {
    	this.base_activity = base;
    }
}
