/*
 * Drives shake detection end to end through MainActivity: a shadow accelerometer is added before
 * the activity is built, readings go to every registered listener, and the test checks vibration,
 * playback and the toast. The second test adds no sensor, so ShakeListener's constructor throws,
 * and the activity must still set up and tell the user.
 */
package com.velledor.birdsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {
	private static void move(SensorManager sm, Sensor sensor, long millis, float x, float y, float z) {
		// Millisecond times become nanoseconds to match ShakeListener's one-second gap; e.g. 3000
		// ms is 3,000,000,000 ns.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setTimestamp(millis * 1000000L).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void shakePlaysARandomBirdOnlyWhenShakeIsOnAndTheForceIsWellAboveGravity() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the activity is built because ShakeListener looks the sensor up in its
		// constructor.
		shadowOf(sm).addSensor(accelerometer);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// (30, 20, 25) is about 4.5 g, well over the threshold, yet nothing plays because the
		// shake preference is still unset.
		move(sm, accelerometer, 1000, 30f, 20f, 25f);
		assertNull(activity.mMediaPlayer);
		assertNull(ShadowToast.getLatestToast());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shake", "yes").commit();
		// With shake on, (1, 2, g) is about 1.03 g, barely more than gravity, so nothing plays.
		move(sm, accelerometer, 2000, 1f, 2f, SensorManager.GRAVITY_EARTH);
		assertNull(activity.mMediaPlayer);

		move(sm, accelerometer, 3000, 30f, 20f, 25f);
		// A counted shake vibrates for 100 ms and plays a random bird.
		assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Object played = shadowOf(activity.mMediaPlayer).getDataSource();
		// The bird is random, so it is found by matching the player's data source against each
		// rawIds entry, and its name then checks the toast.
		int bird = -1;
		for (int i = 0; i < activity.rawIds.length; i++)
			if (DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/"
					+ activity.rawIds[i])).equals(played))
				bird = i;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mMediaPlayer).getState());
		assertEquals("Playing " + MainActivity.names[bird], ShadowToast.getTextOfLatestToast());

		MediaPlayer first = activity.mMediaPlayer;
		// At 3.1 s the reverse swing, also about 4.5 g, falls inside the quiet second after the
		// shake at 3 s, so the same player stays.
		move(sm, accelerometer, 3100, -30f, -20f, -25f);
		assertSame(first, activity.mMediaPlayer);
		// At 5 s the quiet time is over, so a new shake plays and releases the first player.
		move(sm, accelerometer, 5000, 30f, 20f, 25f);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void deviceWithoutAccelerometerIsTold() {
		// No accelerometer was added in this test, so setup must survive the failed ShakeListener.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("Your device doesn't support shaking events", ShadowToast.getTextOfLatestToast());
	}
}
