/*
 * Robolectric tests of what command controls do when tapped. They start view, send, call and route
 * intents, offer a store or hand the session to another app, open and close a popup, slide a side
 * panel, and show hint dialogs in place of posting a click. The tap helper clicks a view, idles
 * the host and reads the next activity recorded by the Robolectric shadow. Each call therefore
 * consumes one started intent, or returns null when the tap started none. Checks that follow a tap
 * read dialogs through the shadows' latest-dialog lookups.
 */
package com.renletix.ui;

import static com.renletix.ui.ShownControls.firstText;
import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.renletix.hbusiness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ButtonListenerTest {

    private static Intent tap(AppHost host, String id) {
        view(id).performClick();
        // Idling runs queued work, so an intent started from a posted task is recorded before it
        // is read.
        host.idle();
        return shadowOf(host.activity()).getNextStartedActivity();
    }

    @Test
    public void commandsStartTheirIntents() {
        try (AppHost host = AppHost.launch("commands")) {
            Intent web = tap(host, "643");
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("http://127.0.0.1/news", web.getDataString());
            Intent mail = tap(host, "644");
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // EXTRA_EMAIL holds an array of recipients; the control's address must be the first
            // one.
            assertEquals("desk@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            Intent call = tap(host, "645");
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:035551234", call.getDataString());
            Intent route = tap(host, "646");
            assertEquals(Intent.ACTION_VIEW, route.getAction());
            // The route puts the start point in saddr and the end point in daddr, each given as
            // latitude,longitude.
            assertEquals("http://maps.google.com/maps?saddr=32.08,34.78&daddr=31.77,35.21", route.getDataString());
        }
    }

    @Test
    public void switchOffersTheStoreOrStartsTheOtherApp() {
        try (AppHost host = AppHost.launch("commands")) {
            // No activity of the other app is registered yet, so 647 starts nothing and shows an
            // install alert instead; its positive button opens the store page for that package.
            assertNull(tap(host, "647"));
            AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please install the other app", firstText(shadowOf(missing).getView()).getText().toString());
            missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle();
            assertEquals("market://details?id=com.renletix.hmarket",
                    shadowOf(host.activity()).getNextStartedActivity().getDataString());

            // 648 starts nothing and shows a chooser whose two buttons have ids 0 and 1, with
            // labels padded by three spaces on each side.
            assertNull(tap(host, "648"));
            Dialog list = ShadowDialog.getLatestDialog();
            assertEquals("Choose an app", shadowOf(list).getTitle().toString());
            Button other = list.findViewById(1);
            assertEquals("   Other   ", other.getText().toString());
            assertEquals("   Market   ", ((Button) list.findViewById(0)).getText().toString());
            other.performClick();
            AlertDialog otherMissing = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Install B", firstText(shadowOf(otherMissing).getView()).getText().toString());
            // Cancelling the inner install alert must also close the chooser behind it.
            otherMissing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            host.idle();
            assertFalse(list.isShowing());

            // Registering an activity with a MAIN filter in the LAUNCHER and DEFAULT categories
            // lets the package manager resolve the other app, so the next tap on 647 hands over
            // instead of offering the store.
            ComponentName market = new ComponentName("com.renletix.hmarket", "com.renletix.hmarket.ActivityLauncher");
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            pm.addActivityIfNotPresent(market);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            launcher.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(market, launcher);
            // The app leaves with System.exit after handing over (its own catch takes the refusal).
            Intent[] handOver = new Intent[1];
            AppHost.refusingExit(() -> handOver[0] = tap(host, "647"));
            assertEquals(market, handOver[0].getComponent());
            assertTrue(handOver[0].hasCategory(Intent.CATEGORY_LAUNCHER));
            // The hand-over carries the session, balancer and app ids as string extras, and the
            // host activity is left finishing.
            assertEquals("dXNlciN4I2JhbDc7eg==", handOver[0].getStringExtra("sessionId"));
            assertEquals("bal7", handOver[0].getStringExtra("balancerId"));
            assertEquals("businessApp", handOver[0].getStringExtra("appID"));
            assertTrue(host.activity().isFinishing());
        }
    }

    @Test
    public void popupsOpenAndCloseAndTheSidePanelSlides() {
        try (AppHost host = AppHost.launch("commands")) {
            View popup = view("650");
            // The popup starts invisible; 653 shows it and 652 hides it, and both also post their
            // Click.
            assertEquals(View.INVISIBLE, popup.getVisibility());
            int before = host.posts();
            view("653").performClick();
            assertEquals(View.VISIBLE, popup.getVisibility());
            assertTrue(host.waitForPost(before).contains("<E SR=\"653\" TP=\"Click\""));
            before = host.posts();
            view("652").performClick();
            assertEquals(View.INVISIBLE, popup.getVisibility());
            assertTrue(host.waitForPost(before).contains("<E SR=\"652\" TP=\"Click\""));

            View side = view("655");
            // Each click on 657 moves the side panel's x between 380 and 230, a slide of 150.
            assertEquals(380, ((AbsoluteLayout.LayoutParams) side.getLayoutParams()).x);
            view("657").performClick();
            assertEquals(230, ((AbsoluteLayout.LayoutParams) side.getLayoutParams()).x);
            view("657").performClick();
            assertEquals(380, ((AbsoluteLayout.LayoutParams) side.getLayoutParams()).x);
        }
    }

    @Test
    public void hintsShowTheirDecodedTextInsteadOfClicking() {
        try (AppHost host = AppHost.launch("commands")) {
            int before = host.posts();
            view("658").performClick();
            AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Help for the form", firstText(shadowOf(hint).getView()).getText().toString());
            // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only the right
            // alignment of the hint text is compared.
            assertEquals(Gravity.RIGHT, firstText(shadowOf(hint).getView()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            host.idle();
            assertFalse(hint.isShowing());

            View row = view("660");
            long now = SystemClock.uptimeMillis();
            // Row 660 gets a down and then an up at the same point, 50 ms apart, so its hint comes
            // through touch handling and not performClick.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 30, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 30, 0));
            AlertDialog rowHint = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Call 2407 for help", firstText(shadowOf(rowHint).getView()).getText().toString());
            host.advance(500);
            
            // After 500 ms of host time the count is unchanged, so neither hint posted a Click.
            assertEquals(before, host.posts());
        }
    }
}
