package com.renletix.ui.custom.pie;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.renletix.hbusiness.AppHost;
import com.renletix.state.Session;
import com.renletix.ui.custom.graph.ChartProbe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** J34: the pies of stubs/screens/pie.xml and two_pies.xml on a 480x800 phone, the size its layout knows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class PieBinderTest {

    private static final int WHITE = Color.WHITE;
    private static final int YELLOW = Color.rgb(234, 163, 23);
    private static final int MAGENTA = Color.rgb(191, 60, 142);
    private static final int GREEN = Color.rgb(38, 178, 15);

    private static PieBaseView pie(String id) {
        return ((PieBinder) Session.getInstance().getStateById(id).getTag()).pieBaseView;
    }

    /** A touch at an angle (degrees, clockwise from 3 o'clock) 30 px from the centre the view turns the pie around. */
    private static void touch(PieBaseView pie, int action, double degrees) {
        double x = ReflectionHelpers.getField(pie, "_pieCenterAbsoluteX");
        double y = ReflectionHelpers.getField(pie, "_pieCenterAbsoluteY");
        ChartProbe.touch(pie, action, (float) (x + 30 * Math.cos(Math.toRadians(degrees))),
                (float) (y + 30 * Math.sin(Math.toRadians(degrees))));
    }

    @Test
    public void pieShowsSlicesAndLegendTurnsOnDragAndTapAndShowsTheEmptyText() {
        try (AppHost host = AppHost.launch("pie")) {
            PieBaseView pie = pie("823");
            ChartProbe drawn = ChartProbe.draw(pie);
            // Stocks 0-144, Bonds 144-270, Cash 270-360 degrees: Bonds faces the arrow on the left.
            assertEquals(List.of("Portfolio", "Stocks", "Bonds", "Cash"), drawn.textsIn(WHITE));
            assertEquals(List.of("Bonds", "4,375"), drawn.textsIn(MAGENTA));
            // the art drawn over the pie is a translucent shade: the three slices' colours show through it
            double x = ReflectionHelpers.getField(pie, "_pieCenterAbsoluteX");
            double y = ReflectionHelpers.getField(pie, "_pieCenterAbsoluteY");
            Set<Integer> shown = new HashSet<>();
            for (int degrees = 0; degrees < 360; degrees += 30) {
                shown.add(drawn.bitmap.getPixel((int) (x + 40 * Math.cos(Math.toRadians(degrees))),
                        (int) (y + 40 * Math.sin(Math.toRadians(degrees)))));
            }
            assertEquals(3, shown.size());

            // A drag from -40 to 60 degrees turns the pie 100 degrees: Stocks (100-244) faces the arrow.
            touch(pie, MotionEvent.ACTION_DOWN, -40);
            touch(pie, MotionEvent.ACTION_MOVE, 60);
            touch(pie, MotionEvent.ACTION_UP, 60);
            assertEquals(List.of("Stocks", "5,000"), ChartProbe.draw(pie).textsIn(YELLOW));

            // A tap on Stocks turns it a quarter more: Cash (100-190) faces the arrow.
            touch(pie, MotionEvent.ACTION_DOWN, 150);
            touch(pie, MotionEvent.ACTION_UP, 150);
            assertEquals(List.of("Cash", "3,125"), ChartProbe.draw(pie).textsIn(GREEN));

            int before = host.posts();
            AppHost.<View>view("824").performClick();
            host.waitForPost(before);
            host.waitFor(() -> Session.getInstance().getStateById("826").getTag() != null);
            assertEquals(List.of("No holdings yet"), ChartProbe.draw(pie("826")).texts);
        }
    }

    @Test
    public void twoPiesAtOnceEachShowTheirOwnSlices() {
        try (AppHost host = AppHost.launch("two_pies")) {
            assertEquals(List.of("Deposit", "800"), ChartProbe.draw(pie("2523")).textsIn(YELLOW));
            assertEquals(List.of("Bonds", "8,750"), ChartProbe.draw(pie("2524")).textsIn(MAGENTA));
        }
    }
}
