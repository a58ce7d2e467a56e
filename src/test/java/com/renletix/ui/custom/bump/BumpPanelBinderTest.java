/*
 * Tests the bump panel inside a form that AppHost launches. A shake plays the sound and posts one
 * ValueChange event for element 905, carrying the bump time that is also stored in its VLB
 * attribute. Later shakes post nothing more. Only the newest panel stays registered with the
 * sensor manager, and a rebuilt form without a panel leaves none. On a form with two panels, the
 * later panel bumps and the requested orientation stays unspecified. The static
 * BumpPanelBinder.instance links the tests to the live panel, so endProcess() stops and clears it.
 */
package com.renletix.ui.custom.bump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;

import com.renletix.hbusiness.ActivityLauncher;
import com.renletix.hbusiness.AppHost;
import com.renletix.hbusiness.R;
import com.renletix.hbusiness.RenleTixService;
import com.renletix.state.Session;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BumpPanelBinderTest {

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private SensorManager sensors;
    private LocationManager location;

    @Before
    public void phone() {
        sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Location is turned on for every test, before any form is launched.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppHost.registerSound(R.raw.bump_sound_effect);
    }

    @After
    public void endProcess() {
        // BumpPanelBinder.instance is static and outlives a test. Stopping its bump and nulling it
        // means the next launch starts without a panel left over.
        if (BumpPanelBinder.instance != null) {
            BumpPanelBinder.instance.stopBump();
            BumpPanelBinder.instance = null;
        }
        RenleTixService.stopSound();
    }

    private void shake(float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0, 0, z}).setTimestamp(System.nanoTime()).build());
    }

    /** Turns the looper for the given real time, while the animation threads run. */
    private static void runFor(AppHost host, long millis) {
        // end is wall-clock time, so the wait lasts the given milliseconds of real time however
        // fast the looper is turned.
        long end = System.currentTimeMillis() + millis;
        host.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aBumpPlaysTheSoundAndSendsTheTime() {
        try (AppHost host = AppHost.launch("bump")) {
            BumpPanelBinder panel = BumpPanelBinder.instance;
            Drawable frame = panel.bumpAnimation.getCurrent();
            // Waiting for the animation frame to change shows the panel is running before the
            // shake is sent.
            host.waitFor(() -> panel.bumpAnimation.getCurrent() != frame);
            assertTrue(shadowOf(sensors).hasListener(panel, accelerometer));
            assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)
                    .contains(RenleTixService.getInstance()));

            // The post count before the shake is handed to waitForPost, and the text it returns is
            // checked for the bump event.
            int before = host.posts();
            long start = System.currentTimeMillis();
            shake(20);
            String post = host.waitForPost(before);
            assertTrue(RenleTixService.isPlaying());
            String time = Session.getInstance().getStateById("905").getAttribute("VLB");
            // VLB holds the bump time in epoch milliseconds, no earlier than the moment just
            // before the shake.
            assertTrue(Long.parseLong(time) >= start);
            assertTrue(post, post.contains("SR=\"905\"") && post.contains("TP=\"ValueChange\"")
                    && post.contains("TX=\"" + time + "\"") && post.contains("TRG=\"true\""));
            shake(20);
            shake(0);
            shake(25);
            // The three further shakes and 300 ms of real time must leave the post count at
            // exactly one more than before.
            runFor(host, 300);
            assertEquals(before + 1, host.posts());
        }
    }

    private static void tap(String id) {
        AppHost.<View>view(id).performClick();
    }

    @Test
    public void onlyOnePanelListensPastTheThresholdAndARebuiltFormStopsIt() {
        try (AppHost host = AppHost.launch("bump")) {
            BumpPanelBinder first = BumpPanelBinder.instance;
            shake(12);
            assertTrue(shadowOf(sensors).hasListener(first));
            // A reading of 12 reaches the listener but leaves VLB empty, so no bump was recorded.
            assertEquals("", Session.getInstance().getStateById("905").getAttribute("VLB"));

            // Tapping 906 builds a new panel. Afterwards the sensor manager holds only the second
            // panel, whose animation advances while the first one's frame stays put.
            tap("906");
            host.waitFor(() -> BumpPanelBinder.instance != first);
            BumpPanelBinder second = BumpPanelBinder.instance;
            assertEquals(List.of(second), shadowOf(sensors).getListeners());
            runFor(host, 300);
            Drawable stopped = first.bumpAnimation.getCurrent();
            Drawable frame = second.bumpAnimation.getCurrent();
            host.waitFor(() -> second.bumpAnimation.getCurrent() != frame);
            long end = System.currentTimeMillis() + 700;
            // The 700 ms bound ends the wait even when the first panel's frame never changes,
            // which is the expected case.
            host.waitFor(() -> first.bumpAnimation.getCurrent() != stopped || System.currentTimeMillis() > end);
            assertSame(stopped, first.bumpAnimation.getCurrent());

            // A page without a panel, then the user comes back to the app: a new launcher
            // activity builds the form again.
            tap("913");
            host.waitFor(() -> host.texts().contains("A page without a bump panel"));
            // The default handler in place before create() is restored right after, so whatever
            // create() installs process-wide does not outlast this step.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            ActivityController<ActivityLauncher> again = Robolectric.buildActivity(ActivityLauncher.class).create();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            again.start().postCreate(null).resume().visible();
            // The form rebuilt on the panel-less page leaves no sensor listener at all.
            host.waitFor(() -> shadowOf(sensors).getListeners().isEmpty());
        }
    }

    @Test
    public void aBumpOnTheLaterOfTwoPanelsGivesBackTheFormsOrientation() {
        try (AppHost host = AppHost.launch("bump_pair")) {
            tap("2493");
            host.waitFor(() -> host.texts().contains("Two bump panels"));
            // With two panels, the static instance is the later one, 2498, and its bump posts for
            // element 2499.
            assertEquals("2498", BumpPanelBinder.instance.getMetadata().getId());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());
            int before = host.posts();
            shake(20);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());
            assertTrue(host.waitForPost(before).contains("SR=\"2499\""));
        }
    }
}
