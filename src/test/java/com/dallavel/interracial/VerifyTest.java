/*
 * Drives photo verification from the side menu: the state the verify screen shows, the permission
 * request before the photo chooser, sending a gallery or camera photo, and the toast for a refused
 * upload. The photos are real image files made with EditPhotoTest.image and handed back through
 * EditPhotoTest.answer as the picker's result. Reopening the screen reads the state the server
 * kept: verify 0 shows take_photo_now, 1 shows pending and 2 shows verify, and only the first
 * leaves the button clickable.
 */
package com.dallavel.interracial;

import static com.dallavel.interracial.EditPhotoTest.answer;
import static com.dallavel.interracial.EditPhotoTest.PHOTO_PERMISSIONS;
import static com.dallavel.interracial.EditPhotoTest.image;
import static com.dallavel.interracial.ProfileMineTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityVerify;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.stub.api.ApiServerStub;
import com.yuyh.library.imgsel.config.ISListConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/** Photo verification. */
public class VerifyTest extends AppTestBase {

    /** Opens the verify screen from the main screen's side menu and waits for GetVerifyPhoto. */
    private ActivityVerify open(ActivityMain main) {
        main.findViewById(R.id.layout_verify_photo).performClick();
        ActivityVerify v = next(ActivityVerify.class);
        // Right after the screen opens, the latest dialog is its loading dialog, and waiting for
        // it to close means GetVerifyPhoto has answered and the button text is set.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return v;
    }

    @Test
    public void pickedPhotoIsSentAndTheStateTurnsPending() throws IOException {
        // With the permissions granted up front, the tap goes straight to the chooser dialog
        // without asking for permissions.
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        ActivityVerify v = open(main);
        // Alex starts unverified, with verify 0 in the seed, so the button offers a photo and can
        // be tapped.
        assertEquals(app.getString(R.string.take_photo_now), text(v, R.id.tv_take_photo));
        assertTrue(v.findViewById(R.id.tv_take_photo).isClickable());
        v.findViewById(R.id.tv_take_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_list).performClick();
        // answer returns the intent the screen started for the picker, so its config can be
        // checked below.
        Intent request = answer(v, new Intent().putStringArrayListExtra("result",
                new ArrayList<>(Collections.singletonList(image(v, "me.png", 0xff884422)))));
        // The gallery config allows a single photo.
        assertEquals(1, ((ISListConfig) request.getSerializableExtra("config")).maxNum);
        // The screen finishes itself once the upload succeeds.
        waitFor(v::isFinishing);
        assertEquals(app.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());

        ActivityVerify again = open(main);
        // After the upload the server keeps verify 1, so the reopened screen shows pending and the
        // button can no longer be tapped.
        assertEquals(app.getString(R.string.pending), text(again, R.id.tv_take_photo));
        assertFalse(again.findViewById(R.id.tv_take_photo).isClickable());
    }

    @Test
    public void chooserWaitsForAllPermissionsAndTheCameraPhotoIsSent() throws IOException {
        ActivityVerify v = open(startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class));
        // The dialog count is taken now to prove that the partly denied answer below opens no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        v.findViewById(R.id.tv_take_photo).performClick();
        assertArrayEquals(PHOTO_PERMISSIONS, shadowOf(v).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(v).getLastRequestedPermission().requestCode;
        // Robolectric does not answer a permission request by itself, so the result is delivered
        // by hand. One denied permission out of three must keep the chooser closed.
        v.onRequestPermissionsResult(code, PHOTO_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        v.onRequestPermissionsResult(code, PHOTO_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_ChoisePicture);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera path returns one path as a plain string extra, where the gallery returns a
        // list.
        answer(v, new Intent().putExtra("result", image(v, "cam.png", 0xff224488)));
        waitFor(v::isFinishing);
        assertEquals(app.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifiedUserSeesVerifiedAndCannotSendAgain() {
        // Bella, seeded with verify 2, logs in with a fresh token from the stub server.
        ActivityVerify v = open(startLoggedIn(server.login(ApiServerStub.SEED_VIP_EMAIL), ActivityMain.class));
        // A verified user sees the verify text, and the button stays unclickable.
        assertEquals(app.getString(R.string.verify), text(v, R.id.tv_take_photo));
        assertFalse(v.findViewById(R.id.tv_take_photo).isClickable());
    }

    @Test
    public void refusedPhotoToastsAndKeepsTheScreen() throws IOException {
        shadowOf(app).grantPermissions(PHOTO_PERMISSIONS);
        ActivityVerify v = open(startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class));
        v.findViewById(R.id.tv_take_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // A zero-byte file makes the stub server answer "Missing photo", and the screen shows that
        // error as a toast.
        File empty = new File(v.getCacheDir(), "empty.jpg");
        assertTrue(empty.createNewFile());
        answer(v, new Intent().putExtra("result", empty.getPath()));
        waitFor(() -> "Missing photo".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves the screen open.
        assertFalse(v.isFinishing());
    }
}
