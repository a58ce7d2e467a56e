/*
 * Drives the "rows" screen through its views, looked up by the server's ids with AppHost.view. Row
 * panels get a background bitmap chosen by their place in a group, and a tap on a row either sends
 * Click for a row button or shows the row's hint in a dialog without posting. The second test taps
 * rows inside a scroll panel and a table panel, lets a reply add rows to both, checks the table's
 * reversed order and that drags scroll without posting.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renletix.hbusiness.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Row panels, alone and in vertical scroll and table panels (issue 7, jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class RowPanelsTest {

    /**
     * Returns the bitmap behind a view's background; the callers compare it by identity with the
     * binder's shared images, so any other bitmap object fails the check.
     */
    private static Object background(String id) {
        return ((BitmapDrawable) view(id).getBackground()).getBitmap();
    }

    @Test
    public void rowsShowTheirPlaceAndATapClicksTheRowButtonOrShowsItsHint() {
        try (AppHost host = AppHost.launch("rows")) {
            // Four ids of one group: the first row gets the top image, a row between gets the
            // middle one, the last the bottom one, and a row standing alone the one-row image.
            assertSame(RowPanelBinder.imgTOP, background("710"));
            assertSame(RowPanelBinder.imgMIDDLE, background("713"));
            assertSame(RowPanelBinder.imgBOTTOM, background("716"));
            assertSame(RowPanelBinder.imgONE_ROW, background("719"));
            // a row button's drill-down image stays centred
            assertEquals(ImageView.ScaleType.CENTER, ((ImageView) view("712")).getScaleType());

            int before = host.posts();
            Touch.tap(view("713"));
            assertTrue(host.waitForPost(before).contains("<E SR=\"715\" TP=\"Click\""));
            // The tap must leave the middle row on its own background image.
            assertSame(RowPanelBinder.imgMIDDLE, background("713"));

            // Tapping 719 brings up a hint dialog instead of a Click post; the hint text is the
            // first child of the dialog's view.
            Touch.tap(view("719"));
            AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(hint.isShowing());
            TextView text = (TextView) ((ViewGroup) shadowOf(hint).getView()).getChildAt(0);
            assertEquals("Help for the only row", text.getText().toString());
            // After idle runs what is queued, the count is still only the one Click from row 713,
            // so showing the hint sent nothing.
            host.idle();
            assertEquals(before + 1, host.posts());
        }
    }

    @Test
    public void scrollAndTablePanelsTakeTapsShowAddedRowsAndScroll() {
        try (AppHost host = AppHost.launch("rows")) {
            // the scroll panel shows its inner panel's own view
            assertTrue(view("731").isShown());
            int before = host.posts();
            Touch.tap(view("735"));
            assertTrue(host.waitForPost(before).contains("<E SR=\"737\" TP=\"Click\""));
            before = host.posts();
            Touch.tap(view("758"));
            assertTrue(host.waitForPost(before).contains("<E SR=\"760\" TP=\"Click\""));

            // Tapping 703 posts, and the reply adds rows to both panels, such as "Scroll row 5"
            // and "Table row 5".
            before = host.posts();
            Touch.tap(view("703"));
            host.waitForPost(before);
            List<String> texts = host.texts();
            assertTrue(texts.contains("Scroll row 5"));
            // the table shows its rows last first
            assertEquals("Table row 4", texts.get(texts.indexOf("Table row 5") + 1));
            // the table panel only refreshes its list: its inner panel builds no rows of its own
            assertEquals(0, ((ViewGroup) view("751")).getChildCount());

            // The count is taken again here so that the drags below are checked for posting
            // nothing.
            before = host.posts();
            ScrollView scroll = (ScrollView) view("730");
            Touch.drag(scroll, 0.5f, 0.9f, 0.5f, 0.1f);
            assertTrue(scroll.getScrollY() > 0);
            ListView table = (ListView) view("750");
            Touch.drag(table, 0.5f, 0.9f, 0.5f, 0.1f);
            // The list goes on scrolling over later frames, so 1000 ms of frames are run before
            // its first visible position is read.
            Touch.frames(1000);
            assertTrue(table.getFirstVisiblePosition() > 0);
            // a drag that starts on a row is a scroll, not a tap
            assertEquals(before, host.posts());

            // a second reply changes the scroll panel's rows again
            Touch.tap(view("703"));
            // The old count still fits: the drags posted nothing, so the post waited for is this
            // tap's.
            host.waitForPost(before);
            Touch.frames(1000);
            assertTrue(host.texts().contains("Scroll row 6"));
            // The scroll view is looked up again after the reply and dragged, so row 747 is
            // scrolled toward view before it is tapped.
            scroll = (ScrollView) view("730");
            Touch.drag(scroll, 0.5f, 0.9f, 0.5f, 0.1f);
            before = host.posts();
            Touch.tap(view("747"));
            assertTrue(host.waitForPost(before).contains("<E SR=\"749\" TP=\"Click\""));
        }
    }
}
