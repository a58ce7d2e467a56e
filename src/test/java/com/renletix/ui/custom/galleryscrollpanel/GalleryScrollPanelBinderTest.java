/*
 * Launches the pager form and finds the carousel's binder through the tag of element 7120. The
 * dots view is the second child of 7120's view. The test flings the gallery one way and then back,
 * letting 2000 ms of frames run after each fling. The first fling moves the selection from 0 to 1
 * and the second back to 0, and the dots' panel number follows each time.
 */
package com.renletix.ui.custom.galleryscrollpanel;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.renletix.hbusiness.AppHost;
import com.renletix.ui.BindingManager;
import com.renletix.ui.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A carousel panel (IMCAR) is a gallery of its panels with dots; a swipe moves between them (issue 7, job 6). */
@RunWith(RobolectricTestRunner.class)
public class GalleryScrollPanelBinderTest {

    @Test
    public void carouselPanelIsAGalleryThatASwipeMovesOn() {
        try (AppHost host = AppHost.launch("pager")) {
            GalleryScrollPanelBinder carousel = (GalleryScrollPanelBinder) BindingManager.getStateById("7120").getTag();
            GalleryScrollPanelBinder.ScrollPanelView dots =
                    (GalleryScrollPanelBinder.ScrollPanelView) ((ViewGroup) view("7120")).getChildAt(1);
            assertEquals(0, carousel.mGallery.getSelectedItemPosition());

            Touch.fling(carousel.mGallery, 0.8f, 0.5f, 0.5f, 0.5f);
            Touch.frames(2000);
            assertEquals(1, carousel.mGallery.getSelectedItemPosition());
            assertEquals(1, dots.getPanelNumber());

            Touch.fling(carousel.mGallery, 0.2f, 0.5f, 0.5f, 0.5f);
            Touch.frames(2000);
            assertEquals(0, carousel.mGallery.getSelectedItemPosition());
            assertEquals(0, dots.getPanelNumber());
        }
    }
}
