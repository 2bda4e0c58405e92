/*
 * Checks the user's own profile screen as drawn from the seeded account and from stored
 * preferences. It checks that edit mode reveals the editor icons and that each icon starts the
 * right screen, in the order assertStarted takes started intents. The membership row opens either
 * VIP info or the upgrade screen, depending on the VIP flag read at the moment of the tap. An
 * updateuserinfo broadcast makes the screen redraw from the stored values and leave edit mode.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallavel.interracial.activity.ActivityAboutMatch;
import com.dallavel.interracial.activity.ActivityEditPhoto;
import com.dallavel.interracial.activity.ActivityEditProfile;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityProfileMine;
import com.dallavel.interracial.activity.ActivityVipInfo;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;

/** My profile. */
public class ProfileMineTest extends AppTestBase {
    /**
     * The age is worked out from the seeded birthday at run time, so the expected text stays right
     * as years pass.
     */
    private static final int AGE = Period.between(LocalDate.of(1990, 5, 12), LocalDate.now()).getYears();

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertStarted(Class<?> type) {
        // Each call takes the next started intent off the queue, so calls must follow the same
        // order as the taps.
        assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsMyProfileAndOpensTheEditors() {
        ActivityProfileMine p = openMyProfile();
        assertEquals("Alex", text(p, R.id.tv_userinfo_name));
        assertEquals(AGE + " - Male", text(p, R.id.tv_age_gender));
        assertEquals("White", text(p, R.id.tv_userinfo_ethnicity));
        assertEquals("Los Angeles, California, United States", text(p, R.id.tv_userinfo_location));
        assertEquals("Coffee, hiking and jazz.", text(p, R.id.tv_message));
        assertEquals("Hi, I am Alex. Happy to meet people of every background.", text(p, R.id.tv_declaration));
        assertEquals(2, ((ViewPager) p.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) p.findViewById(R.id.layout_userinfo_dian)).getChildCount());
        // The verify badge and the edit icons stay hidden until edit mode is turned on.
        assertFalse(shown(p, R.id.img_userinfo_verify));
        assertFalse(shown(p, R.id.img_edit_aboutme));

        p.findViewById(R.id.img_top_edit).performClick();
        assertTrue(shown(p, R.id.tv_top_edit));
        p.findViewById(R.id.img_edit_aboutme).performClick();
        assertStarted(ActivityEditProfile.class);
        p.findViewById(R.id.img_edit_aboutmatch).performClick();
        assertStarted(ActivityAboutMatch.class);
        // The pager is given time to idle before its edit icon is looked up inside it.
        idleFor(100);
        p.findViewById(R.id.viewpager).findViewById(R.id.img_pic_edit).performClick();
        assertStarted(ActivityEditPhoto.class);
        p.findViewById(R.id.tv_top_edit).performClick();
        assertFalse(shown(p, R.id.img_edit_aboutme));

        assertEquals("Upgrade membership", text(p, R.id.tv_vip_info));
        p.findViewById(R.id.layout_vip).performClick();
        // Without VIP, tapping the membership row shows a dialog with the zhifu_tip text instead
        // of starting a screen.
        assertEquals(app.getString(R.string.zhifu_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void membershipOpensVipInfoForAVipElseTheUpgrade() throws Exception {
        installPlay();
        // The server marks the seeded user as VIP with the first product before the profile opens.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        ActivityProfileMine p = openMyProfile();
        assertEquals("Your membership", text(p, R.id.tv_vip_info));
        p.findViewById(R.id.layout_vip).performClick();
        assertStarted(ActivityVipInfo.class);
        // the line reads the stored flag at the tap
        prefs().edit().putBoolean("user_is_vip", false).commit();
        p.findViewById(R.id.layout_vip).performClick();
        assertStarted(ActivityPayVIP.class);
    }

    @Test
    public void updateUserInfoRedrawsFromPrefsAndLeavesEditMode() {
        ActivityProfileMine p = openMyProfile();
        p.findViewById(R.id.img_top_edit).performClick();
        // The stored values replace the seeded ones. Gender 2 reads as Female and ethnicity 4 as
        // Asian, and the empty image and declaration strings hide those sections.
        prefs().edit().putString("user_name", "Alexa").putInt("user_gender", 2).putInt("user_ethnicity", 4)
                .putString("user_imgs", "").putString("user_declaration", "").putInt("user_verify", 1).commit();
        app.sendBroadcast(new Intent("com.dallavel.interracial.updateuserinfo"));
        // The broadcast is handled on the main looper, so it is idled before the views are read.
        idleFor(100);
        assertEquals("Alexa", text(p, R.id.tv_userinfo_name));
        assertEquals(AGE + " - Female", text(p, R.id.tv_age_gender));
        assertEquals("Asian", text(p, R.id.tv_userinfo_ethnicity));
        assertTrue(shown(p, R.id.img_userinfo_verify));
        assertFalse(shown(p, R.id.layout_declaration));
        assertFalse(shown(p, R.id.viewpager));
        assertTrue(shown(p, R.id.layout_no_pic));
        // After the redraw the edit icon shows again, which means edit mode was left.
        assertTrue(shown(p, R.id.img_top_edit));
        p.findViewById(R.id.img_top_edit).performClick();
        // With no pictures, the no-picture edit icon is the way into the photo editor.
        p.findViewById(R.id.img_edit_no_pic).performClick();
        assertStarted(ActivityEditPhoto.class);
    }
}
