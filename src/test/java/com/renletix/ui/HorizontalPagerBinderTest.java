/*
 * Robolectric test of the multi-panel pager. Frame 7110 holds the pager as its first child and the
 * dot indicator as its second. page reads the id of the control whose binder is tagged on page i.
 * The test checks page order and the start page, then drives drags and flings through Touch, runs
 * frames so scrolling settles, and checks that the dots, the requested orientation and a bound
 * control follow the page.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.renletix.hbusiness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-panel pager (IMMP): pages by IMSO from IMCUR, swiped, with dots, bound control and landscape (issue 7, job 5). */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPagerBinderTest {

    private static String page(HorizontalPager pager, int i) {
        // Each page's tag must be a ControlBinder, or the cast fails.
        return ((ControlBinder) pager.getChildAt(i).getTag()).getMetadata().getId();
    }

    @Test
    public void swipeSwitchesThePageTheDotsAndTheBoundControlFollowAndLandscapeOnlyWhereAllowed() {
        try (AppHost host = AppHost.launch("pager")) {
            ViewGroup frame = (ViewGroup) view("7110");
            HorizontalPager pager = (HorizontalPager) frame.getChildAt(0);
            HorizontalPagerBinder.ScrollPanelView dots = (HorizontalPagerBinder.ScrollPanelView) frame.getChildAt(1);
            assertEquals("7113 7115 7111", page(pager, 0) + " " + page(pager, 1) + " " + page(pager, 2));
            // A scrollX of one page width means the page at index 1 is shown, which matches dot 1.
            assertEquals(pager.getWidth(), pager.getScrollX());
            assertEquals(1, dots.getPanelNumber());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity().getRequestedOrientation());

            // a slow drag of less than half a page springs back
            Touch.drag(pager, 0.6f, 0.5f, 0.3f, 0.5f);
            // Running frames lets the scroll animation settle before the position is read.
            Touch.frames(1000);
            assertEquals(pager.getWidth(), pager.getScrollX());
            assertEquals(1, dots.getPanelNumber());

            // once drawn, the dots ask to be drawn again when the page changes
            frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
            Touch.fling(pager, 0.8f, 0.5f, 0.5f, 0.5f);
            Touch.frames(1000);
            // A scrollX of twice the width means index 2, the page of 7111, which makes the dots
            // move to 2 and the requested orientation become portrait.
            assertEquals(2 * pager.getWidth(), pager.getScrollX());
            assertEquals(2, dots.getPanelNumber());
            assertTrue(dots.isDirty());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());

            int before = host.posts();
            Touch.tap(view("7131"));
            String sent = host.waitForPost(before);
            // The post from 7131 carries a ValueChange for the bound control 7130 whose TX is the
            // current page index, 2.
            assertTrue(sent, sent.matches(".*<E SR=\"7130\" TP=\"ValueChange\"[^>]* TX=\"2\".*"));
        }
    }
}
