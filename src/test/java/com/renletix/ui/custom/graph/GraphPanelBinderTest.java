package com.renletix.ui.custom.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.renletix.hbusiness.AppHost;
import com.renletix.state.Session;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** J34: the index graphs of stubs/screens/graph.xml and graph_cases.xml, drawn from their IMGRAPHXML and touched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphPanelBinderTest {

    private static final int MARKER = Color.rgb(250, 120, 0);
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private static GraphPanelBinder.GraphView graph(String id) {
        return ((GraphPanelBinder) Session.getInstance().getStateById(id).getTag()).gv;
    }

    @Test
    public void indexGraphDrawsItsPanelsAndShowsTheValueUnderOneOrTwoFingers() {
        try (AppHost host = AppHost.launch("graph")) {
            GraphPanelBinder.GraphView gv = graph("804");
            ChartProbe drawn = ChartProbe.draw(gv);
            // First panel: value rules from low 100 to hi 106; time labels under both panels.
            List<String> times = Arrays.asList("09:30", "10:30", "11:30", "12:30", "14:00");
            assertEquals(Arrays.asList("100.00", "101.20", "102.40", "103.60", "104.80"), drawn.texts.subList(0, 5));
            assertEquals(times, drawn.texts.subList(5, 10));
            assertEquals(times, drawn.texts.subList(10, 15));
            assertTrue(drawn.lineColors.containsAll(Arrays.asList(0xFFFF8800, 0xFF1565C0, 0xFF2E7D32)));
            assertFalse(drawn.lineColors.contains(MARKER));

            // Points sit 35 px apart from x 50: x 155 is the 4th index value (102), x 295 the 8th (104).
            assertTrue(ChartProbe.touch(gv, MotionEvent.ACTION_DOWN, 155, 100));
            ChartProbe.touch(gv, MotionEvent.ACTION_MOVE, 155, 100);
            drawn = ChartProbe.draw(gv);
            assertEquals("102.00", drawn.texts.get(15));
            assertTrue(drawn.lineColors.contains(MARKER));

            ChartProbe.touch(gv, SECOND_DOWN, 155, 100, 295, 100);
            ChartProbe.touch(gv, MotionEvent.ACTION_MOVE, 155, 100, 295, 100);
            drawn = ChartProbe.draw(gv);
            assertEquals(Arrays.asList("2.00"), drawn.texts.subList(15, drawn.texts.size()));

            ChartProbe.touch(gv, SECOND_UP, 155, 100, 295, 100);
            ChartProbe.touch(gv, MotionEvent.ACTION_UP, 155, 100);
            assertFalse(ChartProbe.draw(gv).lineColors.contains(MARKER));
        }
    }

    @Test
    public void aGraphWhoseJsonDoesNotParseDrawsNothingAndLeavesTouchesToItsParent() {
        try (AppHost host = AppHost.launch("graph")) {
            GraphPanelBinder.GraphView gv = graph("805");
            ChartProbe drawn = ChartProbe.draw(gv);
            assertTrue(drawn.texts.isEmpty() && drawn.lineColors.isEmpty());
            assertFalse(gv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        }
    }

    @Test
    public void panelsWithoutLinesAndDataWithADoubledSpaceDrawAndAHiddenGraphIsBuiltByAReply() {
        try (AppHost host = AppHost.launch("graph_cases")) {
            // a panel without lines before one with a line: the line is drawn, twice, and its 5 points kept once
            GraphPanelBinder.GraphView gv = graph("2511");
            ChartProbe.draw(gv);
            assertTrue(ChartProbe.draw(gv).lineColors.contains(0xFF2E7D32));
            List<GraphUtils> drawn = ReflectionHelpers.getField(gv, "mGraphUtilsVector");
            assertEquals(5, drawn.get(0)._graphPoints.size());
            // touches on a graph without lines are left to its parent
            assertFalse(graph("2512").onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0)));
            // the doubled space makes an empty pair, whose time label is empty
            assertEquals(Arrays.asList("09:30", "10:00", "", "10:30", "11:30"), ChartProbe.draw(graph("2513")).texts.subList(5, 10));

            // a reply gives the graph under the hidden panel one more label: its view is built then
            int before = host.posts();
            AppHost.<View>view("2509").performClick();
            host.waitForPost(before);
            host.waitFor(() -> graph("2508") != null);
        }
    }
}
