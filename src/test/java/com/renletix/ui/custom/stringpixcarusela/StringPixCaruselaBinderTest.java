package com.renletix.ui.custom.stringpixcarusela;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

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
        StringPixCaruselaAdapter adapter = (StringPixCaruselaAdapter) carousel("7310").getAdapter();
        return ((BitmapDrawable) adapter.mStringPixCaruselaDataVector.get(item)._iv.getDrawable()).getBitmap();
    }

    private static StringPixCarusela carousel(String id) {
        return (StringPixCarusela) ((ViewGroup) view(id)).getChildAt(0);
    }

    private static String label(String id) {
        return AppHost.<TextView>view(id).getText().toString();
    }

    @Test
    public void picturesComeFromTheServiceTheLabelFollowsAndATapSendsTheSelection() {
        try (AppHost host = AppHost.launch("pix")) {
            // the service draws a picture in the colour its key names
            host.waitFor(() -> picture(0).getPixel(80, 50) == 0xFFE53935 && picture(1).getPixel(80, 50) == 0xFF43A047);
            assertTrue(host.texts().contains("Red card"));

            StringPixCarusela carousel = carousel("7310");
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

    @Test
    public void eachCarouselLabelsItsOwnRowsAlsoAfterTheServerSendsThemAgain() {
        try (AppHost host = AppHost.launch("pix_carousels")) {
            StringPixCarusela first = carousel("2420");
            assertEquals("Red card", label("2424"));
            assertEquals("Blue card", label("2434"));
            Touch.drag(first, 0.6f, 0.5f, 0.3f, 0.5f);
            Touch.frames(2000);
            assertEquals(1, first.getSelectedItemPosition());
            assertEquals("Green card", label("2424"));

            // the tap's reply sends the carousels again with a caption each: they reload, the hidden one too
            int before = host.posts();
            Touch.tap(first.getSelectedView());
            host.waitForPost(before);
            host.waitFor(() -> carousel("2420") != first && carousel("2440") != null);
            StringPixCarusela reloaded = carousel("2420");
            Touch.frames(500);
            Touch.drag(reloaded, 0.6f, 0.5f, 0.3f, 0.5f);
            Touch.frames(2000);
            assertEquals(2, reloaded.getSelectedItemPosition());
            assertEquals("No picture", label("2424"));
        }
    }
}
