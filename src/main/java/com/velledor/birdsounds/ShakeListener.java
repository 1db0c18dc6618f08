/*
 * The owner builds one ShakeListener, sets its callback and calls resume and pause to match its
 * own lifecycle. While registered, each accelerometer reading is reduced to its magnitude in units
 * of g and compared with the threshold, and quietUntil, kept between readings, swallows the rest
 * of a shake.
 */
package com.velledor.birdsounds;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while resumed and calls the OnShakeListener once per shake, when a
 * reading shows a force well above gravity. Throws UnsupportedOperationException on a device
 * without an accelerometer.
 */
public class ShakeListener implements SensorEventListener {
	/** A reading counts as a shake from this many times the force of gravity. */
	private static final float SHAKE_THRESHOLD_G = 2.5f;
	/** Readings within this time of a shake belong to the same shake. */
	private static final long SHAKE_GAP_NS = 1000000000L;

	public interface OnShakeListener {
		void onShake();
	}

	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	private OnShakeListener onShakeListener;
	/**
	 * Sensor timestamp, in nanoseconds, before which strong readings are ignored; it starts at 0,
	 * so a first strong reading is not held back.
	 */
	private long quietUntil;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null)
			throw new UnsupportedOperationException("No accelerometer");
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void resume() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: a reading of (30, 20, 25) m/s² has magnitude about 43.9, which is about 4.5 g
		// and counts; a device at rest reads about 1 g.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// A strong reading with no callback set leaves quietUntil alone, so it neither fires nor
		// delays a later shake.
		if (g > SHAKE_THRESHOLD_G && event.timestamp >= quietUntil && onShakeListener != null) {
			// e.g. a shake at 3 s ignores readings until 4 s, so a swing back at 3.1 s belongs to
			// the same shake.
			quietUntil = event.timestamp + SHAKE_GAP_NS;
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
