/*
 * Drives the app, in Robolectric, against the server's "context" screen to check long-press menus.
 * A long press on a control that asks for one posts a right-click event, the server's reply shows
 * an AlertDialog menu, and picking an item posts a left-click for that item's own control. The
 * longPress helper counts Content posts before acting, then waits for one more post and for its
 * reply to be applied, so each step sees the menu from that reply.
 */
package com.renletix.hbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    /** Long-presses the control and returns the menu the server answered with, once it shows. */
    static AlertDialog longPress(AppHost host, String id) {
        int before = host.posts();
        AppHost.<View>view(id).performLongClick();
        // The long press is reported as a Click with BTN="R" and X and Y both 0.
        assertTrue(host.waitForPost(before).contains("<E SR=\"" + id + "\" TP=\"Click\" BTN=\"R\" X=\"0\" Y=\"0\"/>"));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void aLongPressSendsTheRightClickShowsTheServersMenuAndPickingAnItemClicksIt() {
        try (AppHost host = AppHost.launch("context")) {
            AlertDialog menu = longPress(host, "444");
            Adapter items = shadowOf(menu).getAdapter();
            assertEquals(3, items.getCount());
            assertEquals("Copy", items.getItem(0).toString());
            assertEquals("Paste", items.getItem(1).toString());

            int before = host.posts();
            // Picking "Paste" sends a Click for 452 rather than for 444, the control that was
            // pressed.
            shadowOf(menu).clickOnItem(1);
            assertTrue(host.waitForPost(before).contains("<E SR=\"452\" TP=\"Click\" BTN=\"L\" X=\"0\" Y=\"0\"/>"));
            assertFalse(menu.isShowing());
        }
    }

    @Test
    public void onlyRightClickControlsAskAndAClosedOrCommandMenuSendsNothingButComesBack() {
        try (AppHost host = AppHost.launch("context")) {
            int before = host.posts();
            // Control 445 does not ask the server; even after a second of clock, the post count is
            // unchanged.
            AppHost.<View>view("445").performLongClick();
            host.advance(1000);
            assertEquals(before, host.posts());

            AlertDialog menu = longPress(host, "444");
            assertEquals("Share", shadowOf(menu).getAdapter().getItem(2).toString());
            shadowOf(menu).clickOnItem(2);
            menu = longPress(host, "444");
            menu.cancel();
            host.advance(1000);
            menu = longPress(host, "444");
            assertEquals(3, shadowOf(menu).getAdapter().getCount());
            // Three long presses posted once each; picking "Share" and cancelling added nothing,
            // yet the menu still comes back with all 3 items.
            assertEquals(before + 3, host.posts());
        }
    }
}
