/*
 * Robolectric test of how container controls place their children, rebuild a panel after a page
 * round trip, and hide and show a container on a click. left reads a view's x from its
 * AbsoluteLayout parameters. texts collects each child's text in order, so the panel's content can
 * be compared as a list.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renletix.hbusiness.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerBinderTest {

    private static int left(String id) {
        return ((AbsoluteLayout.LayoutParams) view(id).getLayoutParams()).x;
    }

    private static List<String> texts(String panel) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = (ViewGroup) view(panel);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the panel must be a TextView, or the cast fails.
            texts.add(((android.widget.TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void containersPlaceTheirChildrenRebuildAndHide() {
        try (AppHost host = AppHost.launch("containers")) {
            // 6004 and 6005 share the grid's first row with 6005 in column 1, and 6006 sits in the
            // grid's second row.
            TableRow first = (TableRow) view("6004").getParent();
            assertSame(first, view("6005").getParent());
            assertEquals(1, ((TableRow.LayoutParams) view("6005").getLayoutParams()).column);
            TableLayout grid = (TableLayout) first.getParent();
            assertEquals(1, grid.indexOfChild((View) view("6006").getParent()));
            // Each pair is a container and its child, and the children are placed at x 15, 25 and
            // 35.
            assertSame(view("6007"), view("6008").getParent());
            assertEquals(15, left("6008"));
            assertSame(view("6009"), view("6010").getParent());
            assertEquals(25, left("6010"));
            assertSame(view("6011"), view("6012").getParent());
            assertEquals(35, left("6012"));
            assertEquals(List.of("Before the rebuild"), texts("6013"));

            // after a round trip to another page, only the panel's new binder rebuilds it
            int before = host.posts();
            // The three clicks run in turn, and each waits for its own post, so one reply is
            // handled before the next click.
            view("6017").performClick();
            host.waitForPost(before);
            before = host.posts();
            view("6021").performClick();
            host.waitForPost(before);
            before = host.posts();
            view("6015").performClick();
            host.waitForPost(before);
            // The third click hides 6011 and refills panel 6013 with the rebuilt text; clicking
            // 6015 again shows 6011 again.
            assertEquals(View.INVISIBLE, view("6011").getVisibility());
            assertEquals(List.of("After the rebuild"), texts("6013"));

            before = host.posts();
            view("6015").performClick();
            host.waitForPost(before);
            assertEquals(View.VISIBLE, view("6011").getVisibility());
            assertTrue(host.texts().contains("In a panel"));
            // a full redraw marks nested controls too: the panel shows the child that came back
            assertEquals(List.of("Before the rebuild"), texts("6013"));
        }
    }
}
