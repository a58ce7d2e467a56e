/*
 * Robolectric tests that launch a scripted form through AppHost and check how button controls
 * behave: which clicks reach the server, which are dropped, how a two-state button swaps its drawn
 * text, and how a click can carry another control's time value in the same post. Further tests
 * check where image and two-state buttons sit on a form and where image buttons draw their text.
 * Each test opens its host in try-with-resources so the host is closed afterwards. Posts are
 * counted before an action, and waitForPost(before) returns the first post sent after that count.
 */
package com.renletix.ui;

import static com.renletix.ui.ShownControls.drawnText;
import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.renletix.cache.ResourceCache;
import com.renletix.hbusiness.AppHost;
import com.renletix.tools.DesEncrypter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.KeyGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ButtonBinderTest {

    @Test
    public void buttonsSendClickWhenAskedAndSyncTime() throws Exception {
        try (AppHost host = AppHost.launch("buttons")) {
            // Taking the count first makes waitForPost wait for the post caused by the next click,
            // not one sent earlier.
            int before = host.posts();
            view("623").performClick();
            assertTrue(host.waitForPost(before).contains("<E SR=\"623\" TP=\"Click\""));

            before = host.posts();
            // 624 is disabled; after clicks on 624 and 625 and 500 ms of host time, the count must
            // be unchanged, so neither click produced a post.
            assertFalse(view("624").isEnabled());
            view("624").performClick();
            view("625").performClick();
            host.advance(500);
            assertEquals(before, host.posts());

            // The cast proves 627 is built as an ImageButtonControl, and its buttonImage must
            // already be set when the click is sent.
            ImageButtonBinder.ImageButtonControl pictured = (ImageButtonBinder.ImageButtonControl) view("627");
            assertNotNull(pictured.buttonImage);
            pictured.performClick();
            assertTrue(host.waitForPost(before).contains("<E SR=\"627\" TP=\"Click\""));

            View twoState = view("629");
            // drawnText reads what the control painted; one click moves it from "Monthly" to
            // "Yearly".
            assertTrue(drawnText(twoState).contains("Monthly"));
            twoState.performClick();
            assertTrue(drawnText(twoState).contains("Yearly"));

            before = host.posts();
            // The time is read before the click so the TX sent for 630 can be checked to be no
            // earlier than it.
            long start = System.currentTimeMillis();
            view("631").performClick();
            String post = host.waitForPost(before);
            // The group captures the digits of TX on 630's ValueChange, which must arrive in the
            // same post as 631's Click.
            Matcher sync = Pattern.compile("<E SR=\"630\" TP=\"ValueChange\"[^>]*TX=\"(\\d+)\"").matcher(post);
            assertTrue(post, sync.find());
            assertTrue(Long.parseLong(sync.group(1)) >= start);
            assertTrue(post.contains("<E SR=\"631\" TP=\"Click\""));
            // The wait ends only when 630 shows the same digits it sent, so the shown value and
            // the posted value agree.
            host.waitFor(() -> sync.group(1).equals(((TextView) view("630")).getText().toString()));

            // A key generated here for each run; the round trip must give back the exact input
            // string.
            DesEncrypter des = new DesEncrypter(KeyGenerator.getInstance("DES").generateKey());
            assertEquals("Don't tell anybody!", des.decrypt(des.encrypt("Don't tell anybody!")));
        }
    }

    @Test
    public void twoStateAndImageButtonsOnTheFormSitAtTheirPlace() {
        // On this form, the two-state button spans x 0 to 200 and the image button spans 0 to 100,
        // read from their left and right edges.
        try (AppHost host = AppHost.launch("buttons_on_form")) {
            View twoState = view("2409");
            assertEquals(0, twoState.getLeft());
            assertEquals(200, twoState.getRight());
            assertTrue(drawnText(twoState).contains("Monthly"));
            View pictured = view("2404");
            assertEquals(0, pictured.getLeft());
            assertEquals(100, pictured.getRight());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageButtonsDrawASmallZoomedImageAndTopTextInside() throws Exception {
        // Clearing the shared cache stops images from earlier tests leaking in, so the only cached
        // image is the one put next.
        ResourceCache.clear();
        // a background image under 10 px, already downloaded
        ResourceCache.put("Images.i23tiny.png.wgx", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        try (AppHost host = AppHost.launch("binders")) {
            View tiny = view("2321");
            // For 2321 the tops are not checked; drawing in normal and pressed state only has to
            // finish within textTops' time limit.
            textTops(tiny);
            tiny.setPressed(true);
            textTops(tiny);
            View top = view("2323");
            // For 2323, one text is drawn unpressed and one pressed, giving exactly two tops, and
            // each must be at or below the view's top edge.
            List<Float> tops = textTops(top);
            top.setPressed(true);
            tops.addAll(textTops(top));
            assertEquals(2, tops.size());
            for (float y : tops) {
                assertTrue("text top at " + y, y >= 0);
            }
        }
    }

    /** Draws the view on a thread of its own, which must end; returns where each drawn text's top is. */
    private static List<Float> textTops(View view) throws InterruptedException {
        List<Float> tops = new ArrayList<>();
        // The override records y plus bounds.top for each drawText call; bounds.top is negative
        // above the baseline, so a baseline at 20 with a top of -14 records 6.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                tops.add(y + bounds.top);
                super.drawText(text, x, y, paint);
            }
        };
        // The 10-second join turns a draw that never returns into a failed assertion instead of a
        // hung run, and the daemon flag stops such a thread from keeping the JVM alive.
        Thread drawing = new Thread(() -> view.draw(canvas));
        drawing.setDaemon(true);
        drawing.start();
        drawing.join(10000);
        assertFalse("drawing does not end", drawing.isAlive());
        return tops;
    }
}
