package com.renletix.ui.custom.stringpixcarusela;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.renletix.hbusiness.AppHost;
import com.renletix.hbusiness.R;
import com.renletix.ui.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The picture carousel (LV IMSTRCAR): pictures from the web service, the label follows, a tap sends it (issue 7, job 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StringPixCaruselaBinderTest {

    private static Bitmap picture(int item) {
        return ((BitmapDrawable) StringPixCaruselaAdapter.mStringPixCaruselaDataVector.get(item)._iv.getDrawable()).getBitmap();
    }

    @Test
    public void picturesComeFromTheServiceTheLabelFollowsAndATapSendsTheSelection() {
        try (AppHost host = AppHost.launch("i7_pix")) {
            // the service draws a picture in the colour its key names
            host.waitFor(() -> picture(0).getPixel(80, 50) == 0xFFE53935 && picture(1).getPixel(80, 50) == 0xFF43A047);
            assertTrue(host.texts().contains("Red card"));

            StringPixCarusela carousel = (StringPixCarusela) ((ViewGroup) view("7310")).getChildAt(0);
            // the pictures overlap (spacing -95) by less than half: a slow swipe by one picture picks the next one
            Touch.drag(carousel, 0.6f, 0.5f, 0.3f, 0.5f);
            Touch.frames(2000);
            assertEquals(1, carousel.getSelectedItemPosition());
            assertTrue(host.texts().contains("Green card"));

            int before = host.posts();
            Touch.tap(carousel.getSelectedView());
            String sent = host.waitForPost(before);
            assertTrue(sent, sent.matches(".*<E SR=\"7310\" TP=\"SelectionChange\"[^>]*Indexes=\"1\".*"));
            assertTrue(sent, sent.contains("<E SR=\"7310\" TP=\"Click\""));
            // a key the service answers with NaN keeps the placeholder
            Bitmap placeholder = BitmapFactory.decodeResource(carousel.getResources(), R.drawable.coverflow_loading_pix);
            assertTrue(placeholder.sameAs(picture(2)));
        }
    }
}
