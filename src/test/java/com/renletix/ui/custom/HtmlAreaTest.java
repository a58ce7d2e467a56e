/*
 * Loads the "html" screen and reads each web area's page from ShadowWebView's last
 * loadDataWithBaseURL data. One test puts a page inside an ObservableScrollView, gives it a size
 * by hand, swipes upward and expects the scroll to enable check box 834. The other checks an
 * inline area's wrapped HTML and the asset fonts its style names, the JavaScript and no-cache
 * settings, the swap from spinner to page when the page finishes, and that tel: and http links
 * leave the area as dial and view intents.
 */
package com.renletix.ui.custom;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletix.hbusiness.AppHost;
import com.renletix.ui.custom.graph.ChartProbe;
import com.renletix.ui.custom.observablescrollview.ObservableScrollView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: the FC web areas of stubs/screens/html.xml. */
@RunWith(RobolectricTestRunner.class)
public class HtmlAreaTest {

    /**
     * Returns the data of the last loadDataWithBaseURL call on this web view; a page loaded
     * another way is not seen here.
     */
    private static String loaded(WebView wv) {
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The ys are vertical positions in order at x 100: the first is the down point, each later one
     * a move, and the last also the up point, so at least one value is needed; 200 down to 80
     * moves the finger 120 px up.
     */
    private static void swipe(AppHost host, View view, int... ys) {
        ChartProbe.touch(view, MotionEvent.ACTION_DOWN, 100, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            ChartProbe.touch(view, MotionEvent.ACTION_MOVE, 100, ys[i]);
        }
        ChartProbe.touch(view, MotionEvent.ACTION_UP, 100, ys[ys.length - 1]);
        host.idle();
    }

    /** Every font the page's style names opens from the app's assets; returns how many. */
    private static int assetFonts(AppHost host, String html) throws Exception {
        // Opening each named asset throws if the font file is missing, failing the test; n counts
        // the matches.
        int n = 0;
        // The group takes the path after the asset prefix up to the next double quote.
        for (Matcher m = Pattern.compile("file:///android_asset/([^\"]+)").matcher(html); m.find(); n++) {
            host.activity().getAssets().open(m.group(1)).close();
        }
        return n;
    }

    @Test
    public void scrollViewAreaShowsTheServerPageAndScrollingDownEnablesTheCheckBox() {
        try (AppHost host = AppHost.launch("html")) {
            ObservableScrollView area = (ObservableScrollView) view("833");
            WebView page = (WebView) area.getChildAt(0);
            assertTrue(loaded(page).contains("<h1>Service agreement</h1>"));
            View box = view("834");
            assertFalse(box.isEnabled());

            // ShadowWebView lays nothing out: the page gets the size a rendered agreement has.
            page.setRight(440);
            page.setBottom(3000);
            // Reading the agreement: a scroll downward through it.
            swipe(host, area, 200, 170, 140, 110, 80);
            assertTrue(area.getScrollY() > 0);
            assertTrue(box.isEnabled());
        }
    }

    @Test
    public void webAreaLoadsItsPageWithAssetFontsHidesTheSpinnerWhenFinishedAndOpensLinks() throws Exception {
        try (AppHost host = AppHost.launch("html")) {
            MyCustomWebView inline = (MyCustomWebView) view("835");
            WebView wv = inline.getWebView();
            String html = loaded(wv);
            // The inline markup is wrapped in an html element that begins with a style element.
            assertTrue(html.startsWith("<html><style type=\"text/css\">") && html.contains("<b>Today's rates</b>"));
            assertEquals(2, assetFonts(host, html));
            // The second area's page comes from the server and also names two fonts from the
            // assets.
            String served = loaded(((MyCustomWebView) view("836")).getWebView());
            assertTrue(served.contains("<h1>Service agreement</h1>") && served.contains("MaccabiFontRegular.ttf"));
            assertEquals(2, assetFonts(host, served));
            assertTrue(wv.getSettings().getJavaScriptEnabled());
            assertEquals(WebSettings.LOAD_NO_CACHE, wv.getSettings().getCacheMode());

            assertEquals(View.VISIBLE, inline.getProgressView().getVisibility());
            // Until the page finishes the spinner shows and the page is hidden; calling the
            // client's onPageFinished by hand swaps the two.
            assertEquals(View.INVISIBLE, wv.getVisibility());
            WebViewClient client = shadowOf(wv).getWebViewClient();
            client.onPageFinished(wv, "about:blank");
            assertEquals(View.INVISIBLE, inline.getProgressView().getVisibility());
            assertEquals(View.VISIBLE, wv.getVisibility());

            // A true return means the area does not load the link itself; a tel: link starts a
            // dial intent.
            assertTrue(client.shouldOverrideUrlLoading(wv, "tel:035551234"));
            Intent dial = shadowOf(host.activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL + " tel:035551234", dial.getAction() + " " + dial.getDataString());
            // An http link likewise starts a view intent instead of loading in the area.
            assertTrue(client.shouldOverrideUrlLoading(wv, "http://127.0.0.1:18093/app/rates"));
            Intent view = shadowOf(host.activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18093/app/rates", view.getAction() + " " + view.getDataString());
        }
    }
}
