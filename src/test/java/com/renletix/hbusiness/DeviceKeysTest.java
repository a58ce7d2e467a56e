/*
 * Drives the app, in Robolectric, against the server's "keys" screen to check the device keys, the
 * options menu and screen rotation. The helpers build on AppHost: key dispatches a single key-down
 * to the activity and returns whether it was consumed, tap clicks a control and waits for the
 * resulting post, and rotate changes the qualifiers, reports a configuration change and turns the
 * looper. Each test compares Content post counts taken before an action to tell whether that
 * action sent anything.
 */
package com.renletix.hbusiness;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.renletix.ui.ControlBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceKeysTest {

    /**
     * Only ACTION_DOWN is sent, so this checks just the down handling; true means the activity
     * consumed the key.
     */
    static boolean key(AppHost host, int code) {
        return host.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static Menu openMenu(AppHost host) {
        host.activity().openOptionsMenu();
        host.idle();
        return shadowOf(host.activity()).getOptionsMenu();
    }

    static String tap(AppHost host, String id) {
        int before = host.posts();
        view(id).performClick();
        return host.waitForPost(before);
    }

    static void rotate(AppHost host, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        host.controller.configurationChange();
        host.idle();
    }

    @Test
    public void backClosesThePopupThenSendsBackAndAsksBeforeExit() {
        try (AppHost host = AppHost.launch("keys")) {
            int before = host.posts();
            // While popup 410 shows, Back sends a Click for 411 and leaves 410 INVISIBLE.
            assertTrue(key(host, KeyEvent.KEYCODE_BACK));
            assertTrue(host.waitForPost(before).contains("<E SR=\"411\" TP=\"Click\"/>"));
            assertEquals(View.INVISIBLE, view("410").getVisibility());

            before = host.posts();
            key(host, KeyEvent.KEYCODE_BACK);
            // With no popup left, Back goes to the server as a DoubleClick with BTN="R" and
            // X="OnBack" on form 400.
            assertTrue(host.waitForPost(before).contains("<E SR=\"400\" TP=\"DoubleClick\" BTN=\"R\" X=\"OnBack\"/>"));

            // Once the page behind 404 is showing, Back opens a local confirmation instead of
            // posting; its positive button reads "Cancel" and only closes the dialog, so the
            // activity keeps running.
            tap(host, "404");
            key(host, KeyEvent.KEYCODE_BACK);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.idle();
            assertFalse(dialog.isShowing());
            assertFalse(host.activity().isFinishing());
        }
    }

    @Test
    public void searchKeySendsTheSearchEvent() {
        try (AppHost host = AppHost.launch("keys")) {
            int before = host.posts();
            assertTrue(key(host, KeyEvent.KEYCODE_SEARCH));
            assertTrue(host.waitForPost(before).contains("X=\"OnSearch\""));
        }
    }

    @Test
    public void optionsMenuShowsThePageItemsAndSendsTheTappedId() {
        try (AppHost host = AppHost.launch("keys")) {
            Menu menu = openMenu(host);
            assertEquals(2, menu.size());
            assertEquals("Refresh", menu.getItem(0).getTitle());
            assertEquals("Help", menu.getItem(1).getTitle());
            // An intrinsic width above 1 shows that the item's icon holds a real image.
            assertTrue(menu.getItem(1).getIcon().getIntrinsicWidth() > 1);
            int before = host.posts();
            // The tapped item's id, 406, is sent as Y alongside X="OnMenuItem".
            assertTrue(menu.performIdentifierAction(406, 0));
            assertTrue(host.waitForPost(before).contains("X=\"OnMenuItem\" Y=\"406\""));
        }
    }

    @Test
    public void rotationIsReportedShowsTheTurnedPageWithWorkingControlsAndKeysAndTurnsBack() {
        try (AppHost host = AppHost.launch("keys")) {
            // Right after the turn, the activity holds the orientation it reported until the reply
            // arrives; the reply then shows "Turned page" and clears the request back to
            // UNSPECIFIED.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());
            int before = host.posts();
            RuntimeEnvironment.setQualifiers("+land");
            host.controller.configurationChange();
            // until the reply, the activity keeps the orientation it reported
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
            assertTrue(host.waitForPost(before).contains("<E SR=\"400\" TP=\"DoubleClick\" BTN=\"R\" X=\"OnLandscape\"/>"));
            host.waitFor(() -> host.formShown() && host.texts().contains("Turned page"));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());
            // On the turned page both menu items are disabled, yet the MENU key is still consumed,
            // and control 416 and Back still post.
            Menu menu = openMenu(host);
            assertEquals(2, menu.size());
            assertFalse(menu.getItem(0).isEnabled());
            assertFalse(menu.getItem(1).isEnabled());
            assertTrue(key(host, KeyEvent.KEYCODE_MENU));
            assertTrue(tap(host, "416").contains("<E SR=\"416\" TP=\"Click\""));
            before = host.posts();
            assertTrue(key(host, KeyEvent.KEYCODE_BACK));
            assertTrue(host.waitForPost(before).contains("X=\"OnBack\""));

            before = host.posts();
            // Turning back reports OnPortrait, holding PORTRAIT meanwhile, and the reply shows
            // "Exit page".
            RuntimeEnvironment.setQualifiers("+port");
            host.controller.configurationChange();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
            assertTrue(host.waitForPost(before).contains("X=\"OnPortrait\""));
            host.waitFor(() -> host.formShown() && host.texts().contains("Exit page"));
            assertTrue(tap(host, "404").contains("<E SR=\"404\" TP=\"Click\""));
        }
    }

    @Test
    public void aLandscapeOnlyPageStaysUsableAfterItsOwnTurn() {
        try (AppHost host = AppHost.launch("keys")) {
            // The page reached through 407 requests LANDSCAPE, so turning to landscape posts
            // nothing, and its control 418 still works.
            tap(host, "407");
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
            int before = host.posts();
            rotate(host, "+land");
            host.advance(1000);
            assertEquals(before, host.posts());
            assertTrue(tap(host, "418").contains("<E SR=\"418\" TP=\"Click\""));
            host.waitFor(() -> host.formShown() && host.texts().contains("Exit page"));
        }
    }

    @Test
    public void aPageWithoutCommandsOffersOnlyExitIgnoresSearchAndIsNotRebuiltInLandscape() {
        try (AppHost host = AppHost.launch("keys")) {
            // The page reached through 404 requests PORTRAIT and has no commands, so its menu
            // holds only "Exit".
            tap(host, "404");
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
            Menu menu = openMenu(host);
            assertEquals(1, menu.size());
            assertEquals("Exit", menu.getItem(0).getTitle());

            int before = host.posts();
            // Search is consumed but nothing is posted; rotating afterwards posts nothing either
            // and keeps the same mainForm instance, compared by reference.
            assertTrue(key(host, KeyEvent.KEYCODE_SEARCH));
            ControlBinder form = ActivityBase.mainForm;
            rotate(host, "+land");
            host.advance(1000);
            assertEquals(before, host.posts());
            assertTrue(form == ActivityBase.mainForm);
        }
    }
}
