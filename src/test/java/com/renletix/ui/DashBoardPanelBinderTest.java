/*
 * Robolectric tests that the dashboard panel lists its label and value pairs and that a later
 * reply updates the same panel object. Panel identity is taken from the tag on the control state
 * returned by BindingManager.getStateById and is compared with assertSame.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.renletix.hbusiness.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard panel (IMDB) shows the dashboard values and takes later ones (issue 7, job 4). */
@RunWith(RobolectricTestRunner.class)
public class DashBoardPanelBinderTest {

    @Test
    public void showsTheValuesAndALaterReplyUpdatesTheSamePanel() {
        try (AppHost host = AppHost.launch("dash")) {
            List<String> texts = host.texts();
            // The 18 strings from "Balance" on are nine pairs, each a label followed by its value.
            int at = texts.indexOf("Balance");
            assertEquals(List.of("Balance", "1,250.00", "Bottom", "900.00", "Top", "1,500.00", "Credit", "5,000.00",
                    "Date", "01/06/2024", "Credit amount", "2,000.00", "Portfolio date", "31/05/2024",
                    "Credit date", "30/05/2024", "Portfolio amount", "12,345.00"), texts.subList(at, at + 18));
            // Keeping this tag lets the assertSame below prove the reply reused the panel instead
            // of building a new one.
            Object panel = BindingManager.getStateById("7060").getTag();

            int before = host.posts();
            Touch.tap(view("7061"));
            host.waitForPost(before);
            // Idling after the post applies the reply's changes before the texts are read again.
            host.idle();
            assertSame(panel, BindingManager.getStateById("7060").getTag());
            texts = host.texts();
            assertEquals("1,310.50", texts.get(texts.indexOf("Balance") + 1));
            assertEquals("02/06/2024", texts.get(texts.indexOf("Date") + 1));
        }
    }

    @Test
    public void aDisabledDashboardOfTheNextScreenTakesThePanelOverDisabled() {
        try (AppHost host = AppHost.launch("binders")) {
            Object panel = BindingManager.getStateById("2330").getTag();
            int before = host.posts();
            Touch.tap(view("2331"));
            host.waitForPost(before);
            host.idle();
            // On "binders", the disabled dashboard 2343 of the next screen takes over the panel of
            // 2330, stays disabled, and still shows the updated balance.
            assertSame(panel, BindingManager.getStateById("2343").getTag());
            assertFalse(view("2343").isEnabled());
            assertEquals("1,310.50", host.texts().get(host.texts().indexOf("Balance") + 1));
        }
    }
}
