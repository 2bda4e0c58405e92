/*
 * Runs sign-up on the four-step register screen: Sign up, About me, About my match and Photos. One
 * shared button, tv_operate, advances or saves, and it only moves on when the current step's
 * fields are valid. Helpers fill step 1, choose options from dialogs, tap rows of the location
 * chooser and photo-grid cells, and answer the picker screens with result intents. After a
 * successful save the tests check the stored preferences and the main screen. Failing saves must
 * leave no token and keep the button usable. toStep4 is shared by most tests and also checks that
 * steps 2 and 3 refuse to advance until their fields are set.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityChoiseLocation;
import com.dallavel.interracial.activity.ActivityDefaultWeb;
import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityRegister;
import com.dallavel.interracial.common.Dialog_ChoisePicture;
import com.dallavel.interracial.stub.api.ApiServerStub;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Sign up in four steps. */
public class RegisterTest extends AppTestBase {
    /**
     * The order matters: it is compared as a list with the permissions the screen requests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void signUpFromWelcomeSendsEveryFieldAndPhotoThenOpensMain() throws IOException {
        ActivityLogOrReg welcome = startLoggedIn("", ActivityLogOrReg.class);
        welcome.findViewById(R.id.tv_sign_up).performClick();
        ActivityRegister reg = next(ActivityRegister.class);
        // A 16-character password is accepted; the next test shows 17 is refused.
        step1(reg, "Zoe", "zoe@example.com", "abcdefghijklmnop", "abcdefghijklmnop");
        assertEquals("About me", title(reg));
        pick(reg, R.id.layout_ethnicity, "Asian");
        pick(reg, R.id.layout_gender, "Female");
        pick(reg, R.id.layout_orientation, "Bisexual");
        reg.findViewById(R.id.layout_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 5 is stored as June: 1995-06-15.
        date.updateDate(1995, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reg.findViewById(R.id.layout_location).performClick();
        ActivityChoiseLocation chooser = next(ActivityChoiseLocation.class);
        tapRow(chooser, R.id.listview_country, 0); // United States, pinned first
        tapRow(chooser, R.id.listview_state, 0); // California
        tapRow(chooser, R.id.listview_city, 0); // Los Angeles
        chooser.findViewById(R.id.tv_top_save).performClick();
        // The chooser's result is delivered back once the looper idles, and only then is the
        // location text set.
        idleFor(10);
        assertEquals("Los Angeles, California, United States", text(reg, R.id.tv_location));
        reg.findViewById(R.id.tv_operate).performClick();
        assertEquals("About my match", title(reg));
        reg.findViewById(R.id.tv_ethnicity_1).performClick();
        // The stored match codes do not equal the view suffixes: tapping _1 and _3 stores "1,4".
        reg.findViewById(R.id.tv_ethnicity_3).performClick();
        ((EditText) reg.findViewById(R.id.et_declaration)).setText("Hello there");
        reg.findViewById(R.id.tv_operate).performClick();
        assertEquals("Photos", title(reg));
        shadowOf(app).grantPermissions(PERMISSIONS);
        pickFromList(reg, 0, image("a.png"), image("b.png"));
        // Tapping a filled cell makes that photo the avatar, so the avatar is the second image.
        tapCell(reg, 1);
        reg.findViewById(R.id.tv_operate).performClick();
        next(ActivityMain.class);
        // The email and password go in the request body, not in a request line that logs keep.
        assertTrue(server.requestLines().stream().noneMatch(l -> l.contains("abcdefghijklmnop") || l.contains("zoe")));
        assertFalse(prefs().getString("token", "").isEmpty());
        assertEquals("zoe@example.com", prefs().getString("user_email", ""));
        assertEquals("Zoe", prefs().getString("user_name", ""));
        assertEquals(4, prefs().getInt("user_ethnicity", 0));
        assertEquals(2, prefs().getInt("user_gender", 0));
        assertEquals(4, prefs().getInt("user_orientation", 0));
        // The birthday is stored with the zero-based month shifted: month 5 becomes 06.
        assertEquals("1995-06-15", prefs().getString("user_birthday", ""));
        assertEquals("Los Angeles, California, United States", prefs().getString("user_location", ""));
        assertEquals(3, prefs().getInt("user_locationType", 0));
        assertEquals("1,4", prefs().getString("user_ethnicityMatch", ""));
        assertEquals("Hello there", prefs().getString("user_declaration", ""));
        String[] images = prefs().getString("user_imgs", "").split(",");
        assertEquals(2, images.length);
        assertEquals(images[1], prefs().getString("user_avatar", ""));
    }

    @Test
    public void stepOneChecksNamesPasswordsAndTellsOfAnEmailInUse() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // A blank name, a blank email or passwords that do not match all stop step 1 without a
        // toast, as the null check below shows.
        step1(reg, "", "zoe@example.com", "abcd", "abcd");
        step1(reg, "Zoe", " ", "abcd", "abcd");
        step1(reg, "Zoe", "zoe@example.com", "abcd", "abce");
        assertNull(ShadowToast.getTextOfLatestToast());
        // Each pair has one password outside the allowed 4 to 16 characters, 3 or 17 long, and the
        // mismatch itself is not what triggers the length toast.
        for (String[] pw : new String[][]{{"abc", "abcd"}, {"abcdefghijklmnopq", "abcd"}, {"abcd", "abc"}, {"abcd", "abcdefghijklmnopq"}}) {
            // The toasts are reset so that each pair's check sees only its own toast.
            ShadowToast.reset();
            step1(reg, "Zoe", "zoe@example.com", pw[0], pw[1]);
            assertEquals(app.getString(R.string.reg_pwd_empty_tip), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Sign up", title(reg));
        TextView tip = reg.findViewById(R.id.tv_email_tip);
        leaveEmail(reg, ApiServerStub.SEED_EMAIL);
        // Leaving the email field triggers a server check, and the seeded email is reported as
        // already registered.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.reg_email_register_tip), tip.getText().toString());
        leaveEmail(reg, "zoe@example.com");
        waitFor(() -> tip.getVisibility() == View.GONE);
        // The lower bound is 4 characters, and "abcd" finally passes to step 2.
        step1(reg, "Zoe", "zoe@example.com", "abcd", "abcd");
        assertEquals("About me", title(reg));
    }

    @Test
    public void termsAndPolicyLinksOpenTheWebPage() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        TextView terms = reg.findViewById(R.id.tv_xieyi);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] expected = {{"Terms of Service", "http://portal.example/terms_of_use"}, {"Privacy Policy", "http://portal.example/privacy_policy"}};
        for (int i = 0; i < 2; i++) {
            // Each span must cover exactly its title text before its click is tested.
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(terms);
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityDefaultWeb.class.getName(), web.getComponent().getClassName());
            assertEquals(expected[i][0], web.getStringExtra("title"));
            assertEquals(expected[i][1], web.getStringExtra("url"));
        }
    }

    @Test
    public void stepsWaitForTheirFieldsAndBackWalksDownWithTitles() {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        toStep4(reg, "zoe@example.com");
        assertEquals("Photos", title(reg));
        // Step 4 hides the logo and relabels the button Save; stepping back restores Next.
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.img_logo).getVisibility());
        assertEquals("Save", text(reg, R.id.tv_operate));
        reg.findViewById(R.id.layout_top_left).performClick();
        assertEquals("About my match", title(reg));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.img_logo).getVisibility());
        assertEquals("Next", text(reg, R.id.tv_operate));
        reg.findViewById(R.id.layout_top_left).performClick();
        assertEquals("About me", title(reg));
        reg.findViewById(R.id.layout_top_left).performClick();
        assertEquals("Sign up", title(reg));
        reg.findViewById(R.id.layout_top_left).performClick();
        // Back on the first step finishes the screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void photosNeedPermissionsKeepAtMostFourAndDeleteResetsTheAvatar() throws IOException {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        toStep4(reg, "zoe@example.com");
        reg.findViewById(R.id.tv_operate).performClick();
        // Without permissions, a tap on a cell requests them instead of opening the picture
        // dialog.
        tapCell(reg, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Even one denied permission keeps the picture-choice dialog from opening.
        reg.onRequestPermissionsResult(asked.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_ChoisePicture);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Four cells are free, so the album picker is allowed up to 4 images, and three are picked
        // into cells 0 to 2.
        assertEquals(4, pickFromList(reg, 0, image("a.png"), image("b.png"), image("c.png")).maxNum);
        tapCell(reg, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera fills cell 3, making four photos: a, b, c and d.
        answer(reg, ISCameraActivity.class, new Intent().putExtra("result", image("d.png")));
        // Cell 2, image c, becomes the avatar before image a in cell 0 is deleted.
        tapCell(reg, 2);
        GridView grid = reg.findViewById(R.id.gridview_picture);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_del).performClick();
        // After the deletion, three photos leave one free slot, so the picker allows 1, and e
        // fills it.
        assertEquals(1, pickFromList(reg, 3, image("e.png")).maxNum);
        reg.findViewById(R.id.tv_operate).performClick();
        next(ActivityMain.class);
        String[] images = prefs().getString("user_imgs", "").split(",");
        assertEquals(4, images.length);
        // Deleting a photo moves the avatar back to the first image, even though c was chosen.
        assertEquals(images[0], prefs().getString("user_avatar", ""));
    }

    @Test
    public void emailTakenAtSaveShowsServerErrorAndStays() throws IOException {
        ActivityRegister reg = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // The seeded email only fails at the final save, because step 1 here does not run the
        // focus-change check.
        toStep4(reg, ApiServerStub.SEED_EMAIL);
        shadowOf(app).grantPermissions(PERMISSIONS);
        pickFromList(reg, 0, image("a.png"));
        reg.findViewById(R.id.tv_operate).performClick();
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("token", ""));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // After the server error the button is clickable again, so the user can retry.
        assertTrue(reg.findViewById(R.id.tv_operate).isClickable());
    }

    /** Fills steps 1-3 (location through the chooser), checking that steps 2 and 3 wait for their fields. */
    private void toStep4(ActivityRegister reg, String email) {
        // The sequence is fixed: the first tap on operate comes before any step-2 fields are set,
        // so it must not advance.
        step1(reg, "Zoe", email, "abcd", "abcd");
        View operate = reg.findViewById(R.id.tv_operate);
        operate.performClick();
        pick(reg, R.id.layout_ethnicity, "White");
        pick(reg, R.id.layout_gender, "Male");
        pick(reg, R.id.layout_orientation, "Straight");
        reg.findViewById(R.id.layout_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        operate.performClick();
        // The location is still empty, so the step does not advance.
        assertEquals("About me", title(reg));
        reg.findViewById(R.id.layout_location).performClick();
        ActivityChoiseLocation chooser = next(ActivityChoiseLocation.class);
        // Row 1 is used here, where the first test's row 0 is the pinned United States.
        tapRow(chooser, R.id.listview_country, 1); // United Kingdom
        tapRow(chooser, R.id.listview_state, 0);
        tapRow(chooser, R.id.listview_city, 0);
        chooser.findViewById(R.id.tv_top_save).performClick();
        idleFor(10);
        operate.performClick();
        assertEquals("About my match", title(reg));
        EditText declaration = reg.findViewById(R.id.et_declaration);
        declaration.setText("Hi");
        // Without a match ethnicity, text alone does not advance. The tap on _2 then selects it.
        operate.performClick();
        reg.findViewById(R.id.tv_ethnicity_2).performClick();
        declaration.setText(" ");
        // A blank declaration keeps the step, and the second tap on _2 deselects it.
        operate.performClick();
        reg.findViewById(R.id.tv_ethnicity_2).performClick();
        declaration.setText("Hi");
        // Declaration text with no ethnicity selected again keeps the step, as the next assertion
        // shows.
        operate.performClick();
        assertEquals("About my match", title(reg));
        reg.findViewById(R.id.tv_ethnicity_2).performClick();
        operate.performClick();
        assertEquals("Photos", title(reg));
    }

    private static void step1(ActivityRegister reg, String name, String email, String password, String again) {
        ((EditText) reg.findViewById(R.id.et_name)).setText(name);
        ((EditText) reg.findViewById(R.id.et_email)).setText(email);
        ((EditText) reg.findViewById(R.id.et_password)).setText(password);
        ((EditText) reg.findViewById(R.id.et_password_again)).setText(again);
        reg.findViewById(R.id.tv_operate).performClick();
    }

    private static void leaveEmail(ActivityRegister reg, String email) {
        EditText field = reg.findViewById(R.id.et_email);
        field.setText(email);
        // Focus is given to email and then moved away, because the email check runs when the field
        // loses focus.
        field.requestFocus();
        reg.findViewById(R.id.et_password).requestFocus();
    }

    private static void pick(ActivityRegister reg, int row, String choice) {
        reg.findViewById(row).performClick();
        // The option dialog's choices are TextViews inside layout_xuanxiang, and the one whose
        // text equals choice is tapped.
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layout_xuanxiang);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(choice)) v.performClick();
        }
    }

    private void tapRow(ActivityChoiseLocation chooser, int listId, int position) {
        ListView list = chooser.findViewById(listId);
        // The lists fill asynchronously, so the adapter is awaited first. Each row view is built
        // fresh from the adapter and its layout_item is clicked directly, without being attached.
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_item).performClick();
    }

    private static void tapCell(ActivityRegister reg, int cell) {
        GridView grid = reg.findViewById(R.id.gridview_picture);
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.layout_item).performClick();
    }

    /** Taps an empty cell, chooses the album in Dialog_ChoisePicture and answers the picker with paths. */
    private ISListConfig pickFromList(ActivityRegister reg, int cell, String... paths) {
        tapCell(reg, cell);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_list).performClick();
        Intent request = answer(reg, ISListActivity.class, new Intent().putStringArrayListExtra("result", new ArrayList<>(Arrays.asList(paths))));
        // The picker's config carries maxNum, the number of free photo slots.
        return (ISListConfig) request.getSerializableExtra("config");
    }

    /** Answers the picker screen the register screen started for a result. */
    private Intent answer(ActivityRegister reg, Class<?> picker, Intent result) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // The next started intent must be the expected picker, so answers have to be given in the
        // order the screens were started.
        assertEquals(picker.getName(), started.getComponent().getClassName());
        shadowOf(reg).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    private String image(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // A small solid-red PNG is enough for the register flow; it only needs to be a readable
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String title(ActivityRegister reg) {
        // The title is read from the activity's tv_title field directly, not through a view
        // lookup.
        return reg.tv_title.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
