/*
 * Checks that the ticker panel fetches its images and then shows them in turn, timing one cycle by
 * waiting for the drawable to change and counting the static news list. A tap on the ticker posts
 * a DoubleClick. The second test leaves and returns to a page with two tickers and compares the
 * number of timer threads, so coming back to the news must not add one.
 */
package com.renletix.ui.custom;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renletix.hbusiness.AppHost;
import com.renletix.ui.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news ticker (IMNEWSTICKER) cycles the images it fetched and sends a touch (issue 7, job 9). */
@RunWith(RobolectricTestRunner.class)
public class NewsTickerPanelTest {

    @Test
    public void cyclesTheFetchedImagesAndSendsATouch() {
        try (AppHost host = AppHost.launch("ticker")) {
            ImageView ticker = (ImageView) view("7360");
            // First wait for any image, then for a change, so the timing below starts at a tick.
            host.waitFor(() -> ticker.getDrawable() != null);
            Drawable first = ticker.getDrawable();
            host.waitFor(() -> ticker.getDrawable() != first);
            // timed from a tick: the first image may show late while the form is still built
            long shown = System.currentTimeMillis();
            Drawable second = ticker.getDrawable();
            host.waitFor(() -> ticker.getDrawable() != second);
            // IMTICKERDELAY is in seconds
            assertTrue(System.currentTimeMillis() - shown >= 900);
            assertSame(first, ticker.getDrawable());
            // the "nan" entry is not fetched
            assertEquals(2, NewsTickerPanel.news.size());

            int before = host.posts();
            Touch.tap(ticker);
            String sent = host.waitForPost(before);
            // The touch is sent as a DoubleClick from control 7350, with OnNewsTicker in its X
            // attribute.
            assertTrue(sent, sent.matches(".*<E SR=\"7350\" TP=\"DoubleClick\"[^>]*X=\"OnNewsTicker\".*"));
        }
    }

    @Test
    public void twoTickersHoldTheImagesOnceAndLeaveNoTimerRunning() {
        try (AppHost host = AppHost.launch("tickers")) {
            ImageView ticker = (ImageView) view("2474");
            cycles(host, ticker);
            // Two tickers still leave two entries: the images sit once in the static list, not
            // once per ticker.
            assertEquals(2, NewsTickerPanel.news.size());

            // The thread count taken on the first visit away must equal the one after coming back
            // and leaving again.
            long timers = awayFromTheNews(host);
            view("2478").performClick();
            host.waitFor(() -> host.texts().contains("No news"));
            cycles(host, view("2474"));
            assertEquals(timers, awayFromTheNews(host));
        }
    }

    private static void cycles(AppHost host, ImageView ticker) {
        host.waitFor(() -> ticker.getDrawable() != null);
        Drawable one = ticker.getDrawable();
        host.waitFor(() -> ticker.getDrawable() != one);
    }

    /** Goes to the page without news; returns how many timer threads run there. */
    private static long awayFromTheNews(AppHost host) {
        view("2475").performClick();
        host.waitFor(() -> host.texts().contains("A page without news"));
        // The count is taken a full second after the page changed, not at once.
        long end = System.currentTimeMillis() + 1000;
        host.waitFor(() -> System.currentTimeMillis() > end);
        // java.util.Timer names its thread "Timer-" and a number unless given a name, so this
        // counts such threads across the whole process.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
