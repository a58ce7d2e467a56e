package com.renletix.ui.custom.newexpandable;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.renletix.hbusiness.AppHost;
import com.renletix.ui.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accordion (IMACCP): IMFIRST opens one body, a header tap opens or closes its own body (issue 7, job 7). */
@RunWith(RobolectricTestRunner.class)
public class NewExpandableListBinderTest {

    /** Which of the three bodies are shown, e.g. "100". */
    private static String open() {
        String s = "";
        for (String body : new String[] {"7214", "7219", "7224"}) {
            s += ((View) view(body).getParent()).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        return s;
    }

    @Test
    public void headerTapTogglesItsOwnBody() {
        try (AppHost host = AppHost.launch("accordion")) {
            Touch.frames(1000);
            assertEquals("100", open());

            Touch.tap(view("7218"));
            Touch.frames(1000);
            assertEquals("110", open());

            Touch.tap(view("7218"));
            Touch.frames(1000);
            assertEquals("100", open());
        }
    }
}
