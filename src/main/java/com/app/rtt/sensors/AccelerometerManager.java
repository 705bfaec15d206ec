package com.app.rtt.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lib.logger.Logger;

import java.util.List;

/**
 * Holds static, process-wide accelerometer state shared by one listener at a time. All
 * configuration applies to whichever listener registered last.
 */
public class AccelerometerManager {

    /** Accuracy configuration */
    private static float threshold = 1.0f;
    /**
     * Interval in milliseconds. Callers overwrite it (the demo uses 10, the service uses seconds
     * times 1000).
     */
    private static int interval = 2000;
    private static boolean test_mode = false;
    private static boolean first_run = false;
   

    private static Sensor sensor;
    private static SensorManager sensorManager;
    // you could use an OrientationListener array instead
    // if you plans to use more than one listener
    private static AccelerometerListener listener;

    /** indicates whether or not Accelerometer Sensor is supported */
    private static Boolean supported;
    /** indicates whether or not Accelerometer Sensor is running */
    private static boolean running = false;
    

    
	/** Context */
    private static Context aContext=null;
    
    /** debug log   */
    private static boolean DEBUG_LOG = false;
   
    public static boolean isListening() {
        return running;
    }

    /**
     * Unregisters listeners
     */
    public static void stopListening() {
        running = false;
        
        try {
            if (sensorManager != null && sensorEventListener != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        } catch (Exception e) {}
        // Keeps no stopped listener or its context alive; startListening gets the manager again.
        listener = null;
        aContext = null;
        sensorManager = null;
    }

    /**
     * Returns true if the device has at least one accelerometer sensor
     */
    public static boolean isSupported(Context context) {
        // The context is kept on every call because startListening needs it. Support is detected
        // only once and then cached.
        aContext = context;
        if (supported == null) {
            if (aContext != null) {
                sensorManager = (SensorManager) aContext.
                        getSystemService(Context.SENSOR_SERVICE);
                 
                // Get all accelerometer sensors in device
                List<Sensor> sensors = sensorManager.getSensorList(
                        Sensor.TYPE_ACCELEROMETER);
                
                supported = sensors.size() > 0;
            } else {
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    /**
     * Configure threshold
     * @param new_threshold
     *             minimum acceleration variation for considering shaking
     */
    public static void configure_threshold(float new_threshold){
    	// Force above this value counts as a shake.
    	threshold= new_threshold;
    }
    /**
     * Configure interval
     * @param new_interval
     *             lead time between to shake events
     */
    public static void configure_interval(int new_interval){
    	// This is the minimum gap between shakes, and also how long the force must stay low before
    	// a sleep event fires.
    	interval= new_interval;
    }
    /**
     * Configure test mode
     * @param new_test_mode
     *             report every processed reading to the listener
     */
    public static void configure_test_mode(boolean new_test_mode){
    	test_mode= new_test_mode;
    }
    /**
     * Configure first run mode
     * @param new_first_run
     *             report the next shake regardless of the interval
     */
    public static void configure_first_run(boolean new_first_run){
    	Logger.i("AccelerometerManager", "first run set",false);
    	// When set, the next shake is reported even if the interval has not yet passed since the
    	// last shake.
    	first_run= new_first_run;
    	Logger.i("AccelerometerManager", "first run = " + String.valueOf(first_run),false);
    	
    }
    /**
     * Check test_mode
     **/
    
    public static boolean is_test_mode(){
    	return test_mode;
    	}
    /**
     * Registers a listener and start listening with the current threshold and interval
     * @param accelerometerListener
     *             callback for shake events
     */
    public static void startListening(
    		AccelerometerListener accelerometerListener){
	        // Take all sensors in device
	        sensorManager = (SensorManager) aContext.
	            getSystemService(Context.SENSOR_SERVICE);
	    
	        List<Sensor> sensors = sensorManager.getSensorList(
	                Sensor.TYPE_ACCELEROMETER);
	    
	        if (sensors.size() > 0) {
	                    sensor = sensors.get(0);
	    
	                    // running reflects whether registration succeeded. The listener is
	                    // assigned afterwards, so an event arriving in between would find it
	                    // unset.
	                    running = sensorManager.registerListener(
	                        sensorEventListener, sensor, 
	                        SensorManager.SENSOR_DELAY_GAME);
	                    listener = accelerometerListener;
	            }

    }
    
    /**
     * Registers a listener and start listening
     * @param accelerometerListener
     *             callback for shake events
     * @param new_threshold
     *             minimum acceleration variation for considering shaking
     * @param new_interval
     *             minimum interval between to shake events
     */
    
    public static void startListening(
            AccelerometerListener accelerometerListener, 
            int new_threshold, int new_interval) {
    	Logger.i("AccelerometerManager", "startListening",false);
        // The int threshold widens to float. The int overload cannot express fractional thresholds
        // such as 1.5.
        configure_threshold(new_threshold);
        configure_interval(new_interval);
        startListening(accelerometerListener);
    }

    
    
    /**
     * The listener that listen to events from the accelerometer listener
     */
    private static SensorEventListener sensorEventListener = 
        new SensorEventListener() {
    	private long now = 0;
        private long timeDiff = 0;
        private long lastUpdate = 0;
        private long lastShake = 0;
        private long last_sleep=0;
    	        private float x = 0;
    	        private float y = 0;
    	        private float z = 0;
    	        private float lastX = 0;
    	        private float lastY = 0;
    	        private float lastZ = 0;
    	        private float force = 0;
    	        private float last_force = 0;
    	        

    	
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            
        }

        public void onSensorChanged(SensorEvent event) {
            // Wall-clock time, so changes to the system clock skew both the interval and the sleep
            // timing.
            now = System.currentTimeMillis();

            x = event.values[0];
            y = event.values[1];
            z = event.values[2];

            // The first reading only seeds the baselines. No force is computed from it.
            if (lastUpdate == 0) {
                lastUpdate = now;
                lastShake = now;
                lastX = x;
                lastY = y;
                lastZ = z;
                Logger.i("AccelerometerManager", 
                        "No Motion detected",DEBUG_LOG);
            }
            else {
                timeDiff = now - lastUpdate;
                
               
               // Readings less than 100 ms after the last processed one are dropped without
               // updating the baselines, so force is measured across at least about 100 ms.
               if(timeDiff > 100) {
                       // Force is the change in the sum of the axes, not a vector magnitude.
                       // Motions that cancel across axes can give close to 0.
                       force = Math.abs(x+y+z - lastX - lastY - lastZ);
                    
                   if (Float.compare(force, threshold) > 0 )
                    {
                       Logger.i("AccelerometerManager", 
                               "first run = " + String.valueOf(first_run),DEBUG_LOG);
                   		Logger.i("AccelerometerManager", 
                              "threshold = " + String.valueOf(threshold),DEBUG_LOG);
                        Logger.i("AccelerometerManager", 
                                 "interval = " + String.valueOf(interval),DEBUG_LOG);
                    	if(first_run){
                    		Logger.i("AccelerometerManager", 
                                    "first run",DEBUG_LOG);

                    		listener.onShake(force);
                    		first_run=false;
                    	}
                    	else {
                    		Logger.i("AccelerometerManager", 
                    				String.valueOf(now - lastShake) + "  >= " + interval,DEBUG_LOG);
                    		if (((now - lastShake)) >= interval){
		                    	listener.onShake(force);
		                    	Logger.i("AccelerometerManager", 
		                              "shake " + System.currentTimeMillis(),DEBUG_LOG);
	                    	}
	                    	else{
		                    	Logger.i("AccelerometerManager", 
		                                 "No Motion detected by interval",DEBUG_LOG);
	                    	}
                    	}
                    	// lastShake moves forward on every over-threshold reading, even suppressed
                    	// ones, so continuous shaking stays suppressed until it pauses for the
                    	// full interval.
                    	lastShake = now;
                    	// Resetting the quiet-period timer means a sleep event needs an unbroken
                    	// run of low readings.
                    	last_sleep=0;
                    }
                    else{
                    	if (last_sleep==0){
                    		last_sleep=now;
                    		Logger.i("AccelerometerManager", 
                   				 "in ==0 last_sleep = " + last_sleep,DEBUG_LOG);
                    	}
                    	else if ((last_sleep>0) && (now - last_sleep) > interval ){
                       	Logger.i("AccelerometerManager", 
                    			"Sleep motion detected " + System.currentTimeMillis(),DEBUG_LOG);
                            // A sleep is reported through onAccelerationChanged after the force
                            // has stayed at or below the threshold for more than the interval. The
                            // timer then starts over.
                            listener.onAccelerationChanged (x,y,z);
                    		last_sleep=0;
                    	}	
                    	}
                    
                     lastX = x;
                    lastY = y;
                    lastZ = z;
                    lastUpdate = now;
                    last_force = force;
                    if(test_mode)
                    	listener.onAccelerationChanged (x,y,z);
                    
               }

                }
        }


    };


}
