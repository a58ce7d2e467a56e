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
        try (AppHost host = AppHost.launch("i7_ticker")) {
            ImageView ticker = (ImageView) view("7360");
            host.waitFor(() -> ticker.getDrawable() != null);
            Drawable first = ticker.getDrawable();
            long shown = System.currentTimeMillis();
            host.waitFor(() -> ticker.getDrawable() != first);
            // IMTICKERDELAY is in seconds
            assertTrue(System.currentTimeMillis() - shown >= 900);
            Drawable second = ticker.getDrawable();
            host.waitFor(() -> ticker.getDrawable() != second);
            assertSame(first, ticker.getDrawable());
            // the "nan" entry is not fetched
            assertEquals(2, NewsTickerPanel.news.size());

            int before = host.posts();
            Touch.tap(ticker);
            String sent = host.waitForPost(before);
            assertTrue(sent, sent.matches(".*<E SR=\"7350\" TP=\"DoubleClick\"[^>]*X=\"OnNewsTicker\".*"));
        }
    }
}
