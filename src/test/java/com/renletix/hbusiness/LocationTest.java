/*
 * Robolectric tests of how a location reaches the server. A simulated GPS fix is written into
 * controls 425 and 426 and posted ahead of the menu action. A service created again in the same
 * process still receives fixes. With both providers off, a dialog offers the location settings,
 * and returning from them posts NOGPS. Each test drives the app through AppHost and through the
 * shadow of the LocationManager held in a field.
 */
package com.renletix.hbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * The tests use the shadow of this manager to deliver fixes and to switch providers on or off.
     */
    private final LocationManager locations =
            (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void aLocationUpdateAndTheGpsMenuItemSendTheLocation() {
        try (AppHost host = AppHost.launch("location")) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(32.5);
            location.setLongitude(34.75);
            // The fix is delivered before the menu action, so the value posted afterwards comes
            // from this location.
            shadowOf(locations).simulateLocation(location);

            // The post count is taken before the action, so waitForPost(before) returns the post
            // that the action causes.
            int before = host.posts();
            DeviceKeysTest.openMenu(host).performIdentifierAction(423, 0);
            // Both value changes come ahead of the menu event, with latitude and longitude joined
            // by an underscore: 32.5 and 34.75 give "32.5_34.75".
            assertTrue(host.waitForPost(before).contains("<E SR=\"426\" TP=\"ValueChange\" TX=\"32.5_34.75\"/>"
                    + "<E SR=\"425\" TP=\"ValueChange\" TX=\"32.5_34.75\"/>"
                    + "<E SR=\"420\" TP=\"DoubleClick\" BTN=\"R\" X=\"OnMenuItem\" Y=\"423\"/>"));
            assertEquals("32.5_34.75", ((TextView) AppHost.view("425")).getText().toString());
            assertEquals("32.5_34.75", ((TextView) AppHost.view("426")).getText().toString());
        }
    }

    @Test
    public void aServiceCreatedAgainInTheSameProcessFollowsTheLocationAgain() {
        try (AppHost host = AppHost.launch("location")) {
            // The running service is destroyed and a new one is built in its place. The new
            // instance must register for updates again before the static _location can be set.
            RenleTixService.getInstance().onDestroy();
            Robolectric.buildService(RenleTixService.class).create();
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(31.25);
            shadowOf(locations).simulateLocation(location);
            // Runs pending work so the fix reaches the listener before the static field is read.
            host.idle();
            assertNotNull(RenleTixService._location);
            assertEquals(31.25, RenleTixService._location.getLatitude(), 0);
        }
    }

    @Test
    public void withBothProvidersOffTheSettingsAreOfferedAndNoGpsIsSentOnReturn() {
        // Both providers are off before launch, so the app finds no enabled provider from the
        // start.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        try (AppHost host = AppHost.launch("location")) {
            int before = host.posts();
            DeviceKeysTest.openMenu(host).performIdentifierAction(423, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Location is not enabled.", shadowOf(dialog).getMessage().toString());
            // Accepting the dialog must open the location settings screen for a result, and
            // nothing may have been posted yet.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.idle();
            ShadowActivity.IntentForResult settings = shadowOf(host.activity()).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
            assertEquals(before, host.posts());

            // The settings screen returns as cancelled while both providers are still off, so the
            // app posts NOGPS as control 425's value.
            shadowOf(host.activity()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(host.waitForPost(before).contains("<E SR=\"425\" TP=\"ValueChange\" TX=\"NOGPS\"/>"));
        }
    }
}
