/*
 * Tests the big image viewer and provides two helpers the NFC tests also use: image writes a
 * square PNG to a temporary file and returns its path, and shows polls until an ImageView holds a
 * bitmap of a given width. Each test passes file paths in the ShowBigImg extra, one pager page per
 * path. Giving each page's image a different width lets shows tell which image a page loaded.
 */
package com.example.iland.function.showBigImg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ImageView;

import com.example.iland.R;
import com.example.iland.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** J24: the big image viewer shows one page per image; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigImageJobTest {

    /** A picture of size x size pixels in a file; its path. */
    public static String image(int size) throws Exception {
        // Each call makes a new temporary file, so images never overwrite one another.
        File file = File.createTempFile("big", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank square bitmap written as PNG; only its width is checked later.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Waits until the view shows a loaded picture of that width. */
    public static void shows(ImageView view, int width) {
        // Loading happens off the test thread, so the view is polled; the width tells which image
        // is shown.
        TestServer.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }

    @Test
    public void pagesOfImagesAndTapCloses() throws Exception {
        // Widths 100 and 200, so page i must show width 100 * (i + 1): page 0 gives 100, page 1
        // gives 200.
        String[] images = {image(100), image(200)};
        ShowBigImageActivity viewer = Robolectric.buildActivity(ShowBigImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class).putExtra("ShowBigImg", images)).setup().get();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.hacky_show_big_image);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < images.length; i++) {
            shows((ImageView) ((Fragment) pages.getItem(i)).getView().findViewById(R.id.photo_show_big), 100 * (i + 1));
        }
        // The tap on the second page must finish the viewer as well.
        pager.setCurrentItem(1);
        ((Fragment) pages.getItem(1)).getView().findViewById(R.id.photo_show_big).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Recreated, as after a rotation, the page the system restores shows its image and a tap closes it. */
    @Test
    public void recreatedPageShowsItsImage() throws Exception {
        ActivityController<ShowBigImageActivity> viewer = Robolectric.buildActivity(ShowBigImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowBigImageActivity.class).putExtra("ShowBigImg", new String[]{image(100)})).setup();
        // FragmentPagerAdapter tags page 0 as "android:switcher:" plus the pager id plus ":0", so
        // this finds the fragment the fragment manager restored after recreate.
        Fragment page = viewer.recreate().get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.hacky_show_big_image + ":0");
        shows((ImageView) page.getView().findViewById(R.id.photo_show_big), 100);
        page.getView().findViewById(R.id.photo_show_big).performClick();
        assertTrue(viewer.get().isFinishing());
    }
}
