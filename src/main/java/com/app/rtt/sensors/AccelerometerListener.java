package com.app.rtt.sensors;

/**
 * Receives the events of AccelerometerManager.
 */
public interface AccelerometerListener {

	/**
	 * A new reading of the three axes.
	 */
	void onAccelerationChanged(float x, float y, float z);

	/**
	 * A shake stronger than the threshold.
	 */
	void onShake(float force);
}
