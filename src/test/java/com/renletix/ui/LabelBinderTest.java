/*
 * Robolectric tests of labels: their text, typeface, colour, gravity and vertical drawing, the
 * underline on tappable labels, a Click post on a tap, and a label that also opens a web view
 * intent. A second test checks that a label with empty text still gets its alignment.
 */
package com.renletix.ui;

import static com.renletix.ui.ShownControls.drawnText;
import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.renletix.app.App;
import com.renletix.hbusiness.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelBinderTest {

    @Test
    public void labelsShowTheirTextAndStyleAndActOnATap() {
        try (AppHost host = AppHost.launch("labels")) {
            TextView title = (TextView) view("603");
            assertEquals("First line\nSecond line", title.getText().toString());
            assertEquals(App.fontBold, title.getTypeface());
            // The colour is compared as an opaque ARGB int.
            assertEquals(0xFF336699, title.getCurrentTextColor());
            assertEquals(Gravity.LEFT | Gravity.TOP, title.getGravity());
            TextView hebrew = (TextView) view("604");
            assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, hebrew.getGravity());
            // The vertical label's drawn text ends with a newline.
            assertEquals("Vertical\n", drawnText(view("607")));
            // L=420, W=40: the label sits left of its middle by half its font size
            assertTrue(((AbsoluteLayout.LayoutParams) AppHost.<View>view("607").getLayoutParams()).x >= 420);

            TextView tap = (TextView) view("605");
            // A tappable label is marked by the underline flag on its paint.
            assertTrue((tap.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            int before = host.posts();
            tap.performClick();
            assertTrue(host.waitForPost(before).contains("<E SR=\"605\" TP=\"Click\""));

            before = host.posts();
            view("606").performClick();
            // 606 both starts a view intent for its link and posts its Click.
            Intent web = shadowOf(host.activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("http://127.0.0.1/help", web.getDataString());
            assertTrue(host.waitForPost(before).contains("<E SR=\"606\" TP=\"Click\""));
        }
    }

    @Test
    public void anEmptyLabelTakesItsAlignment() {
        try (AppHost host = AppHost.launch("common")) {
            // 2010 on "common" has empty text but still gets left and top gravity.
            assertEquals(Gravity.LEFT | Gravity.TOP, ((TextView) view("2010")).getGravity());
        }
    }
}
