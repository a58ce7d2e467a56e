/*
 * A Robolectric test of the shake path: an accelerometer added to the shadow SensorManager sends a
 * jolt, which must start the sound at once and, after a calm reading, post the OnShake event; a
 * second jolt after the answer must not add a post.
 */
package com.renletix.hbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Test
    public void aJoltPlaysTheSoundAndSendsTheShakeEventOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The host's part: the media the sound resource holds.
        AppHost.registerSound(R.raw.open_soda_can);
        try (AppHost host = AppHost.launch("shake")) {
            int before = host.posts();
            // A z reading of 19.6, twice the 9.8 of gravity, counts as a jolt, and the sound is
            // checked right after it.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 19.6f}).build());
            assertTrue(RenleTixService.isPlaying());
            // A calm reading of 9.8 follows, and the shake event is posted after it.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
            assertTrue(host.waitForPost(before).contains("<E SR=\"430\" TP=\"DoubleClick\" BTN=\"R\" X=\"OnShake\"/>"));

            // Listening again after the answer, but the sound still plays.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 19.6f}).build());
            host.idle();
            // Only one post came from the two jolts, so the count is before + 1.
            assertEquals(before + 1, host.posts());
        }
    }
}
