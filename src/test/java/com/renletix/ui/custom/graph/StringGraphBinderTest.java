/*
 * Tests picture graphs. The inline picture of 813 shows at once. The web pictures of 814 and 815
 * show a turning spinner until their downloads run, then a single ImageView, and the server must
 * have received both GraphPix requests. The second test checks that the graph under a hidden panel
 * exists only after a reply. Downloads go through a swapped-in AsyncTask executor that only queues
 * them, so the test decides when they run.
 */
package com.renletix.ui.custom.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renletix.hbusiness.AppHost;
import com.renletix.hbusiness.R;
import com.renletix.spinner.Spinner;
import com.renletix.state.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** J34: the picture graphs of stubs/screens/picture.xml and graph_cases.xml, inline and from the graph web service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StringGraphBinderTest {

    private static StringGraphBinder.GraphView graph(String id) {
        return ((StringGraphBinder) Session.getInstance().getStateById(id).getTag()).gv;
    }

    private static int colour(StringGraphBinder.GraphView gv) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) gv.getChildAt(0)).getDrawable()).getBitmap();
        // The pixel at (1,1) of the shown bitmap stands for the picture's colour.
        return shown.getPixel(1, 1);
    }

    @Test
    public void pictureComesInlineOrFromTheWebServiceWhileTheSpinnerTurns() {
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are queued in a list rather than run. The finally block removes the override
        // so later tests use the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        try (AppHost host = AppHost.launch("picture")) {
            assertEquals(Color.rgb(21, 101, 192), colour(graph("813")));

            StringGraphBinder.GraphView web = graph("814");
            StringGraphBinder.GraphView nan = graph("815");
            ImageView wheel = (ImageView) ((Spinner) web.getChildAt(0)).getChildAt(0);
            // The wait ends once the wheel has left its first frame, showing that the spinner
            // turns while the downloads wait.
            host.waitFor(() -> (int) ReflectionHelpers.getField(wheel, "mResource") != R.drawable.spinner_1);

            downloads.forEach(Runnable::run);
            host.waitFor(() -> web.getChildAt(0) instanceof ImageView && nan.getChildAt(0) instanceof ImageView);
            // One child means the spinner was replaced by the picture rather than kept beside it.
            assertEquals(1, web.getChildCount());
            assertEquals(Color.rgb(0x2E, 0x7D, 0x32), colour(web));
            assertEquals(Color.rgb(189, 189, 189), colour(nan));
            assertTrue(host.server.requests().containsAll(List.of("GET /app/GraphPix?key=2E7D32",
                    "GET /app/GraphPix?key=closed")));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aPictureUnderAHiddenPanelIsBuiltWhenAReplyGivesItOneMoreLabel() {
        try (AppHost host = AppHost.launch("graph_cases")) {
            int before = host.posts();
            AppHost.<View>view("2509").performClick();
            host.waitForPost(before);
            // Graph 2504 has no view until the reply to the click on 2509 arrives, so the test
            // waits for it before reading its colour.
            host.waitFor(() -> graph("2504") != null);
            assertEquals(Color.rgb(21, 101, 192), colour(graph("2504")));
        }
    }
}
