/*
 * Tests the photo editor reached from my profile. It covers adding photos from the picture list or
 * the camera, deleting them, picking the avatar, and how the saved order maps onto slots. Picker
 * and camera requests are answered by hand through answer, using real PNG files written by image.
 * The grid cells are then inspected: a cell holds a photo when its delete icon shows. Results are
 * read back from the user_imgs and user_avatar preferences that the save writes. The seed profile
 * starts with two photos, so the first two cells are filled and the third is empty.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.activity.ActivityEditPhoto;
import com.dallavel.interracial.activity.ActivityProfileMine;
import com.yuyh.library.imgsel.config.ISListConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Edit photos. */
public class EditPhotoTest extends AppTestBase {

    /** Writes a real PNG into the cache dir, as a picker or the camera would hand it over. */
    static String image(Context c, String name, int color) throws IOException {
        // The file sits in the app's cache dir, so the app can open it like a picked photo; a 16
        // by 16 bitmap keeps it small.
        File f = new File(c.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The permissions the photo chooser asks for. */
    static final String[] PHOTO_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Answers the screen's latest picker or camera request with RESULT_OK and data. */
    static Intent answer(Activity a, Intent data) {
        // Takes the latest startActivityForResult request off the screen and feeds back RESULT_OK
        // with the data. Returning the request lets callers inspect its extras, such as the picker
        // config.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    private ActivityEditPhoto open(ActivityProfileMine p) {
        p.findViewById(R.id.img_top_edit).performClick();
        idleFor(100);
        // The edit icon sits inside the photo pager, so it is looked up under the viewpager.
        p.findViewById(R.id.viewpager).findViewById(R.id.img_pic_edit).performClick();
        ActivityEditPhoto e = next(ActivityEditPhoto.class);
        idleFor(100);
        return e;
    }

    /**
     * Index i is the grid's i-th attached child, which matches the i-th cell while the whole short
     * grid is laid out.
     */
    private static View cell(ActivityEditPhoto e, int i) {
        return ((GridView) e.findViewById(R.id.gridview_picture)).getChildAt(i);
    }

    private static boolean filled(ActivityEditPhoto e, int i) {
        return cell(e, i).findViewById(R.id.img_del).getVisibility() == View.VISIBLE;
    }

    /** Taps the third cell, empty at first, and answers the picture list with the paths. */
    private static Intent pickFromList(ActivityEditPhoto e, String... paths) {
        cell(e, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_list).performClick();
        // The picture list returns its paths as a string list under "result", while the camera
        // returns one path under the same key.
        return answer(e, new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(paths))));
    }

    private List<String> stored() {
        // Photo paths are stored comma-joined in user_imgs, so splitting gives them in slot order.
        return Arrays.asList(prefs().getString("user_imgs", "").split(","));
    }

    @Test
    public void addsDeletesAndPicksTheAvatar() throws IOException {
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        ActivityProfileMine p = openMyProfile();
        List<String> before = stored();
        ActivityEditPhoto e = open(p);
        assertTrue(filled(e, 1));
        assertFalse(filled(e, 2));

        Intent request = pickFromList(e, image(e, "a.png", 0xff00ff00));
        // With two cells filled, the picker request allows at most two more photos.
        assertEquals(2, ((ISListConfig) request.getSerializableExtra("config")).maxNum);
        idleFor(100);
        assertTrue(filled(e, 2));
        // the freed first slot takes the camera photo
        cell(e, 0).findViewById(R.id.img_del).performClick();
        idleFor(100);
        // After the deletion the cells shift left, so cell 2 is empty again and takes the camera
        // photo.
        cell(e, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        answer(e, new Intent().putExtra("result", image(e, "b.png", 0xff0000ff)));
        idleFor(100);
        // Tapping a filled cell picks it as the avatar; after the shift, cell 1 holds a.png.
        cell(e, 1).performClick();
        e.findViewById(R.id.tv_save).performClick();
        waitFor(() -> stored().size() == 3);
        // Traced: the camera photo takes the freed slot 0, the kept photo stays at slot 1, and
        // a.png is saved at slot 2, which is also the avatar.
        assertEquals(before.get(1), stored().get(1));
        assertFalse(before.contains(stored().get(0)) || before.contains(stored().get(2)));
        assertEquals(stored().get(2), prefs().getString("user_avatar", ""));
        // The screen finishes only after a short delay, and my profile's pager then shows all
        // three photos.
        idleFor(600);
        assertTrue(e.isFinishing());
        assertEquals(3, ((ViewPager) p.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void withoutDeletionsANewPhotoFillsTheSlotOfItsCell() throws IOException {
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        ActivityProfileMine p = openMyProfile();
        List<String> before = stored();
        ActivityEditPhoto e = open(p);
        pickFromList(e, image(e, "c.png", 0xffff0000));
        e.findViewById(R.id.tv_save).performClick();
        waitFor(() -> stored().size() == 3);
        // One new photo with no deletions goes after the two kept ones, and the avatar stays the
        // first stored photo.
        assertEquals(before, stored().subList(0, 2));
        assertEquals(before.get(0), prefs().getString("user_avatar", ""));
    }

    @Test
    public void withoutDeletionsANewPhotoGoesUnderTheSlotThatTheAvatarChoiceNames() throws IOException {
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        ActivityProfileMine p = openMyProfile();
        List<String> before = stored();
        ActivityEditPhoto e = open(p);
        pickFromList(e, image(e, "d.png", 0xff00ff00), image(e, "e.png", 0xff0000ff));
        idleFor(100);
        // the first new photo is taken back; the second keeps the fourth slot and becomes the avatar
        cell(e, 2).findViewById(R.id.img_del).performClick();
        idleFor(100);
        // After d.png is removed, e.png moves into cell 2, and tapping it makes it the avatar.
        cell(e, 2).performClick();
        e.findViewById(R.id.tv_save).performClick();
        waitFor(() -> stored().size() == 3);
        assertEquals(before, stored().subList(0, 2));
        assertEquals(stored().get(2), prefs().getString("user_avatar", ""));
    }

    @Test
    public void deletingMovesTheAvatarToTheFirstPhotoAndAnEmptyListSendsNothing() {
        ActivityProfileMine p = openMyProfile();
        List<String> before = stored();
        ActivityEditPhoto e = open(p);
        // Cell 1 is chosen as the avatar before cell 0 is deleted.
        cell(e, 1).performClick();
        cell(e, 0).findViewById(R.id.img_del).performClick();
        idleFor(100);
        e.findViewById(R.id.tv_save).performClick();
        waitFor(() -> stored().size() == 1);
        // Only the second photo remains, now in slot 0, and it stays the avatar.
        assertEquals(before.get(1), stored().get(0));
        assertEquals(before.get(1), prefs().getString("user_avatar", ""));

        idleFor(600);
        ActivityEditPhoto again = open(p);
        cell(again, 0).findViewById(R.id.img_del).performClick();
        idleFor(100);
        // With every photo deleted, the dialog count is the same before and after saving, which
        // this test takes to mean nothing is sent.
        int dialogs = ShadowDialog.getShownDialogs().size();
        again.findViewById(R.id.tv_save).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
