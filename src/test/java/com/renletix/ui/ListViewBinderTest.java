package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.renletix.hbusiness.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list view (LV) shows its rows by columns and sends a tap on a clickable row (issue 7, job 3). */
@RunWith(RobolectricTestRunner.class)
public class ListViewBinderTest {

    @Test
    public void rowsShowByColumnsAndOnlyClickableRowsSendTheSelection() {
        try (AppHost host = AppHost.launch("list")) {
            List<String> texts = host.texts();
            int at = texts.indexOf("Rent");
            assertEquals(List.of("Rent", "1200", "Food", "300", "Fuel", "90", "Closed", "0"),
                    texts.subList(at, at + 8));
            ListView list = (ListView) view("7010");
            Object firstRow = list.getAdapter().getItem(0);

            int before = host.posts();
            // row 1 is listed in IMUCR and the second list is unclickable as a whole (IMICLV)
            Touch.tap(list.getChildAt(1));
            Touch.tap(((ViewGroup) view("7020")).getChildAt(0));
            Touch.frames(500);
            assertEquals(before, host.posts());

            Touch.tap(list.getChildAt(2));
            String sent = host.waitForPost(before);
            assertTrue(sent, sent.matches(".*<E SR=\"7010\" TP=\"SelectionChange\"[^>]*Indexes=\"2\".*"));
            assertTrue(sent, sent.contains("<E SR=\"7010\" TP=\"Click\""));
            assertFalse(sent, sent.contains("SR=\"7020\""));
            // the reply sends the list again (rows under fresh ids) and the list shows the new rows
            host.idle();
            assertNotSame(firstRow, list.getAdapter().getItem(0));
            assertEquals(3, list.getChildCount());
            assertTrue(host.texts().containsAll(List.of("Rent", "Food", "Fuel")));
        }
    }
}
