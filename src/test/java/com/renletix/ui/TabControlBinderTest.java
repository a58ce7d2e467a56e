/*
 * Shows that the "tabs" screen displays only the selected tab page, and that a click on 694 posts
 * and the reply swaps the pages. The options menu then holds the shown page's two entries, and a
 * click on 697 posts and brings back the first page, whose two texts are then all the screen
 * shows.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.renletix.hbusiness.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabControlBinderTest {

    @Test
    public void tabControlShowsTheSelectedPageAndSwitchesOnAReply() {
        try (AppHost host = AppHost.launch("tabs")) {
            List<String> texts = host.texts();
            assertTrue(texts.contains("Accounts page"));
            assertFalse(texts.contains("Transfers page"));

            int before = host.posts();
            view("694").performClick();
            host.waitForPost(before);
            texts = host.texts();
            assertTrue(texts.contains("Transfers page"));
            assertFalse(texts.contains("Accounts page"));
            // the page's menu has an entry without an icon
            host.activity().openOptionsMenu();
            // idle runs the queued menu creation before the shadow's options menu is read.
            host.idle();
            Menu menu = shadowOf(host.activity()).getOptionsMenu();
            assertEquals(2, menu.size());
            assertEquals("Refresh", menu.getItem(0).getTitle().toString());
            assertEquals("Help", menu.getItem(1).getTitle().toString());

            before = host.posts();
            view("697").performClick();
            host.waitForPost(before);
            // List equality rather than contains: the second page's texts must be gone entirely,
            // and the order must match too.
            assertEquals(List.of("Accounts page", "To transfers"), host.texts());
        }
    }
}
