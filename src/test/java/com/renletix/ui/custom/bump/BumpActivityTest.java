/*
 * Robolectric tests that drive BumpActivity with a shadow accelerometer and a shadow location
 * manager. They check three things: a strong enough shake turns the bump view from red to green
 * and creates the bump sound's player; with location off, the activity offers the location
 * settings and only then registers for network updates; and tearing the activity down unregisters
 * its sensor listener. phone() prepares the sensor, the sound and a player counter before any
 * activity starts. start() and shake() feed the activity and event readings, and endProcess()
 * stops the sound so the next test starts silent.
 */
package com.renletix.ui.custom.bump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import com.renletix.hbusiness.AppHost;
import com.renletix.hbusiness.R;
import com.renletix.hbusiness.RenleTixService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BumpActivityTest {

    /**
     * A shadow sensor is unknown to the sensor manager until phone() adds it, so it must be added
     * before an activity is built.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Counts MediaPlayer instances created through the listener set in phone(); the tests read it
     * as the number of times the bump sound started.
     */
    private final AtomicInteger sounds = new AtomicInteger();
    private SensorManager sensors;
    private LocationManager location;

    @Before
    public void phone() {
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        AppHost.registerSound(R.raw.bump_sound_effect);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
    }

    @After
    public void endProcess() {
        RenleTixService.stopSound();
    }

    private BumpActivity start() {
        BumpActivity activity = Robolectric.buildActivity(BumpActivity.class).setup().get();
        // Idling the main looper runs whatever the activity posted while being created and
        // resumed, before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int colour(BumpView view) {
        // The bump view's background is expected to be a plain ColorDrawable; any other drawable
        // makes this cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private void shake(float x, float y, float z) {
        // The reading goes to every registered listener, stamped with the current nanosecond clock
        // so later readings carry later times.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void aShakeTurnsTheScreenGreenAndNextTransactionWaitsAgain() {
        // Enabling the network provider first keeps the location dialog from appearing; the second
        // test shows that dialog when it is off.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BumpActivity activity = start();
        // The bump view is the first child of the activity's content frame.
        BumpView view = (BumpView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.RED, colour(view));

        shake(0, 0, 20);
        assertEquals(Color.GREEN, colour(view));
        assertTrue(RenleTixService.isPlaying());
        assertEquals(1, sounds.get());

        // The "Next Transaction" button is the bump view's first child. Clicking it puts the
        // screen back to red and disables the button until the next bump, which here raises the
        // player count to 2.
        Button next = (Button) view.getChildAt(0);
        assertEquals("Next Transaction", next.getText().toString());
        next.performClick();
        assertEquals(Color.RED, colour(view));
        assertFalse(next.isEnabled());
        shake(20, 0, 0);
        assertEquals(Color.GREEN, colour(view));
        assertEquals(2, sounds.get());
    }

    @Test
    public void locationOffOffersTheSettingsAndOnlyAShakePastTheThresholdCountsOnce() {
        BumpActivity activity = start();
        // With the provider off, starting the activity shows an alert; its positive button starts
        // the location settings for a result.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // No location listener exists yet, because the provider is still off when the settings are
        // requested.
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        // The user turns location on in the settings and comes back.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)
                .contains(SensorService.instance));

        BumpView view = (BumpView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A reading of 17 on every axis leaves the screen red with no sound. The readings of 18
        // and then 30 on y together give one green screen and exactly one player.
        shake(17, 17, 17);
        assertEquals(Color.RED, colour(view));
        assertEquals(0, sounds.get());
        shake(0, 18, 0);
        shake(0, 30, 0);
        assertEquals(Color.GREEN, colour(view));
        assertEquals(1, sounds.get());
    }

    @Test
    public void leavingTheBumpScreenStopsItsSensor() {
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<BumpActivity> screen = Robolectric.buildActivity(BumpActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The static instance is captured while the screen is up, so the check after destroy looks
        // at that same object.
        SensorService service = SensorService.instance;
        assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
        // Pause, stop and destroy run in lifecycle order, and the looper is idled before checking
        // that no sensor listener remains.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(sensors).hasListener(service));
    }
}
