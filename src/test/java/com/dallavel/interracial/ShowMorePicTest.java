/*
 * Opens the photo viewer from the main screen's card and checks that the pager and its row of dot
 * images stay in step. The current page's dot shows ic_buzz_dian_on and the others show
 * ic_buzz_dian_off. Both the card and the viewer are checked only after the 8-pixel-wide bitmap
 * has replaced the placeholder.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.activity.ActivityShowMorePic;

import org.junit.Test;

/** The photo viewer. */
public class ShowMorePicTest extends AppTestBase {

    static int dot(ViewGroup dots, int i) {
        // Each dot's state is read as the mipmap id its drawable was created from.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the view shows the stand-in's 8 x 8 picture in place of its placeholder (Picasso hands results on in timed batches). */
    private void waitForUploadedPicture(ImageView view) {
        waitFor(() -> {
            // Each poll idles 100 ms of looper time so that batched image results are delivered
            // before the drawable is checked again.
            idleFor(100);
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
        });
    }

    @Test
    public void pagesThroughTheUsersPhotosWithDots() {
        ImageView card = openMain().findViewById(R.id.viewpager).findViewById(R.id.img_picture);
        waitForUploadedPicture(card);
        card.performClick();
        ActivityShowMorePic pics = next(ActivityShowMorePic.class);
        waitForUploadedPicture(pics.findViewById(R.id.viewpager).findViewById(R.id.img_picture));
        ViewPager pager = pics.findViewById(R.id.viewpager);
        ViewGroup dots = pics.findViewById(R.id.layout_dian);
        // The seeded user has three photos, so the pager count and the number of dots must both be
        // 3.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.mipmap.ic_buzz_dian_on, dot(dots, 0));
        pager.setCurrentItem(2);
        // Idling lets the page-change callback move the active dot from 0 to 2.
        idleFor(500);
        assertEquals(R.mipmap.ic_buzz_dian_off, dot(dots, 0));
        assertEquals(R.mipmap.ic_buzz_dian_on, dot(dots, 2));
    }
}
