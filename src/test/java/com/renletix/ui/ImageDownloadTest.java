/*
 * Robolectric tests that images named by controls are fetched from the app's route path, stored in
 * ResourceCache and shown by picture boxes, backgrounds and image buttons. The form's progress bar
 * value is checked too. fetches counts server requests for one resource name, so a test can prove
 * an image was fetched exactly once. background returns null until the view has a BitmapDrawable
 * background. picture assumes the ImageView already holds a BitmapDrawable.
 */
package com.renletix.ui;

import static com.renletix.hbusiness.AppHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renletix.cache.Cache;
import com.renletix.cache.ResourceCache;
import com.renletix.common.Environment;
import com.renletix.hbusiness.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {

    private static long fetches(AppHost host, String name) {
        return host.server.requests().stream().filter(r -> r.equals("GET /app/Route/" + name)).count();
    }

    private static Bitmap background(String id) {
        return view(id).getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) view(id).getBackground()).getBitmap() : null;
    }

    private static Bitmap picture(String id) {
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    @Test
    public void progressBarAndPictureBoxShowTheirValues() {
        // Clearing the cache first means every image on this form is fetched during this test, so
        // the counts start from zero.
        ResourceCache.clear();
        try (AppHost host = AppHost.launch("images")) {
            assertEquals(40, ((ProgressBar) view("6033")).getProgress());
            // assertSame shows the picture box draws the very bitmap held in the cache.
            assertSame(ResourceCache.get("Images.i6photo.png.wgx"), picture("6034"));
            assertEquals(1, fetches(host, "Images.i6photo.png.wgx"));
        }
    }

    @Test
    public void imagesAreFetchedOnceAndKeptOnDisk() {
        ResourceCache.clear();
        // The host is started without waiting, persistent_cache is turned on, and only then is the
        // form awaited, so images loaded for it are also written to Cache.DIR.
        try (AppHost host = AppHost.start("images", null)) {
            Environment.setValue("persistent_cache", true);
            host.waitFor(host::formShown);
            host.waitFor(() -> background("6035") != null);
            assertSame(ResourceCache.get("Images.i6back.png.wgx"), background("6035"));
            assertTrue(new File(Cache.DIR, "Images.i6back.png.wgx").isFile());
            assertTrue(new File(Cache.DIR, "Images.i6photo.png.wgx").isFile());

            int before = host.posts();
            view("6038").performClick();
            host.waitForPost(before);
            // The next page shows the same cached bitmaps instead of fetching or decoding new
            // ones.
            assertSame(ResourceCache.get("Images.i6back.png.wgx"), background("6041"));
            assertSame(ResourceCache.get("Images.i6photo.png.wgx"), picture("6040"));

            // With memory cleared, the reloaded images come back from disk, so back and photo are
            // still fetched once each. The nocache image is fetched twice and never written to
            // disk.
            ResourceCache.clear();
            before = host.posts();
            view("6042").performClick();
            host.waitForPost(before);
            assertNotNull(background("6035"));
            assertNotNull(picture("6034"));
            assertEquals(1, fetches(host, "Images.i6back.png.wgx"));
            assertEquals(1, fetches(host, "Images.i6photo.png.wgx"));
            assertEquals(2, fetches(host, "Images.i6nocache.png.wgx"));
            assertFalse(new File(Cache.DIR, "Images.i6nocache.png.wgx").exists());
        } finally {
            // The setting is global, so it is reset even when an assertion fails.
            Environment.setValue("persistent_cache", false);
        }
    }

    @Test
    public void buttonsDrawTheImageTheyName() {
        ResourceCache.clear();
        try (AppHost host = AppHost.launch("images")) {
            assertNotNull(((ImageButtonBinder.ImageButtonControl) view("6036")).buttonImage);
            assertEquals(1, fetches(host, "Images.i6arrow.png.wgx"));
            assertEquals(1, fetches(host, "Images.i6toggle.png.wgx"));
        }
    }
}
