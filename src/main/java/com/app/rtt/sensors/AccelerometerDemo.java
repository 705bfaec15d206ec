/*
 * Shows live accelerometer readings so the user can tune shake sensitivity and see the effect. It
 * registers with AccelerometerManager in test mode. Every processed reading then reaches
 * onAccelerationChanged, and each shake reaches onShake. A shake paints the readings panel red,
 * and a small enough change paints it black again. The seek bar sets the threshold in steps of
 * 0.1. Closing with the label returns the chosen value and the is_serv_start flag to the caller.
 */
package com.app.rtt.sensors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AccelerometerDemo extends Activity implements AccelerometerListener, SeekBar.OnSeekBarChangeListener {
	
	private static final String Tag = "RTT_AccelerometerDemo"; 
	private boolean is_oncreate=false;
	
	/**
	 * This is the minimum change of x+y+z that counts as a shake. It also sets the seek bar
	 * position and the black-background test in onAccelerationChanged.
	 */
	private float threshold = 1.0f;
	private SharedPreferences settings;
	private TextView sense_value;
	private boolean first_time = true;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acctest);
        
        Logger.i(Tag, "onCreate",false);
		
        is_oncreate=true;
        
    	Bundle extras=null;
    	
		try{
			extras = getIntent().getExtras();}
		catch(NullPointerException e){
		}
		
		// With no extras, extras is null, so the caught exception leaves is_serv_start false.
		try{
			is_serv_start=extras.getBoolean("is_serv_start");}
		catch(NullPointerException e){
		}
        
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    
        if (AccelerometerManager.isSupported(this)) {
        	Logger.i(Tag, "Accelerometer Supported",false);
        	try{
        		// The preference is stored as text. Float.valueOf accepts the default "1.0f" with
        		// its suffix, and text that does not parse falls back to 1.0.
        		threshold=Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
        	}
            catch (NumberFormatException e){
            	Logger.e(Tag, "", e,false);
        		threshold=1.0f;
        		}
        	 AccelerometerManager.configure_threshold(threshold);
        	 // A 10 ms interval lets the manager report shakes almost back to back, because it
        	 // only needs that much time since the last shake.
        	 AccelerometerManager.configure_interval(10);
        	 // Test mode makes the manager pass every processed reading to onAccelerationChanged.
        	 // It also makes the service callbacks ignore readings.
        	 AccelerometerManager.configure_test_mode(true);
            
            /*Start listening the accelerometer sensor*/
            if(!AccelerometerManager.isListening())
            	AccelerometerManager.startListening(this);
        }
        sense_value = (TextView) findViewById(R.id.sense_value);
        // The stored text is shown as it is, so with no saved value the label reads "1.0f" until
        // the bar moves.
        sense_value.setText(settings.getString("pref_acc_sense", "1.0f"));
        
        SeekBar seekBar = (SeekBar) findViewById(R.id.sense_seekbar);
        // One step of the bar is 0.1, so 1.5 gives progress 15.
        seekBar.setProgress((int)(threshold*10));
        seekBar.setOnSeekBarChangeListener(this);
        
        TextView acc_close_test = (TextView) findViewById(R.id.acc_close_test);
        // The label closes the test and returns the shown sensitivity as new_sense, together with
        // the service flag, under ACC_TEST_BACK_CODE.
        acc_close_test.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		Intent i=new Intent();
        		i.putExtra("new_sense", sense_value.getText().toString());
        		i.putExtra("is_serv_start", is_serv_start);
        		setResult(Constants.ACC_TEST_BACK_CODE, i);
        		AccelerometerDemo.this.finish();
        	}
        } );
            
    }

    /* 
     * New acceleration values received
     */
	public void onAccelerationChanged(float x, float y, float z) {
		Logger.i(Tag, "onAccelerationChanged", false);
		TextView force_x = (TextView) AccelerometerDemo.this.findViewById(R.id.force_x);
		force_x.setText("x : "+x);
		
		TextView force_y = (TextView) AccelerometerDemo.this.findViewById(R.id.force_y);
		force_y.setText("y : "+y);
		
		TextView force_z = (TextView) AccelerometerDemo.this.findViewById(R.id.force_z);
		force_z.setText("z : "+z);
		
		// force = |x+y+z - last_x-last_y-last_z|
		float force=Math.abs(x+y+z - last_force_x - last_force_y - last_force_z);
		TextView force_text = (TextView) AccelerometerDemo.this.findViewById(R.id.textview_force_summ);
		// Rounds away from zero to one decimal for display, so 0.42 shows as 0.5.
		force_text.setText(String.valueOf(new BigDecimal(force).setScale(1, RoundingMode.UP)));
		// Only the black reset happens here, and onShake sets the red. The panel therefore stays
		// red until a reading changes by less than the threshold.
		if ( Float.compare(force, threshold)<0 ) {
			LinearLayout xyz_layout = (LinearLayout) AccelerometerDemo.this.findViewById(R.id.xyz_layout);
			xyz_layout.setBackgroundColor(Color.BLACK);
		}
		// These are kept for the next call's difference. All three start at 0, so the first
		// difference is just |x+y+z|.
		last_force_x=x;
		last_force_y=y;
		last_force_z=z;
	}

	/* 
	 * The device is shaken
	 */
	public void onShake(float force) {
		Logger.i(Tag, "onShake", false);
		LinearLayout xyz_layout = (LinearLayout) AccelerometerDemo.this.findViewById(R.id.xyz_layout);
		xyz_layout.setBackgroundColor(Color.RED);
	}
	
	private float last_force_x=0, last_force_y=0, last_force_z=0;

	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		
		// Each seek bar step is 0.1, rounded half up to one decimal, so the float's tail is dropped.
		// For example, progress 37 gives 3.7, and 0 gives a threshold of 0.
		threshold = new BigDecimal((float)0.1*progress).setScale(1, RoundingMode.HALF_UP).floatValue();
		// The close handler returns this label text as new_sense.
		sense_value.setText(String.valueOf(threshold));
		AccelerometerManager.configure_threshold(threshold);
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
    public void onResume() {
        super.onResume();
        
        Logger.i(Tag, "onResume", false);
        // The first resume after onCreate finds everything already set up, so it only clears the
        // flag.
        if(!is_oncreate){
    		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // stopListening in onPause clears the manager's stored context, and startListening
            // reads that context. isSupported must therefore run first to store this activity
            // again.
            if (AccelerometerManager.isSupported(this)) {
            	Logger.i(Tag, "Accelerometer Supported",false);
            	 // Uses the field, so a threshold chosen on the bar survives a pause.
            	 AccelerometerManager.configure_threshold(threshold);
            	 AccelerometerManager.configure_interval(10);
            	 AccelerometerManager.configure_test_mode(true);
                
                /*Start listening the accelerometer sensor*/
                if(!AccelerometerManager.isListening())
                	AccelerometerManager.startListening(this);
            }
    	}
        else
        	is_oncreate=false;
       
    }
	
	@Override
    public void onPause() {
        super.onPause();
        Logger.i(Tag, "onPause", false);
        if(AccelerometerManager.isListening()) 
        	AccelerometerManager.stopListening();
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown", false);
		boolean isProcessed = false;
		int exitcode=-1;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving the test turns test mode off so the service acts on readings again. It
			// restarts AccelerometerService if the caller had it running and sets result 0. The
			// default key handling still runs afterwards.
			AccelerometerManager.configure_test_mode(false);
			if(is_serv_start)
				Commons.StartService(this, AccelerometerService.class,1);
			setResult(0, new Intent());
		}
		if (exitcode == 0) {
			isProcessed = true;
		}

		if (!isProcessed) {
			Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}

	private boolean is_serv_start;
	
	
}
