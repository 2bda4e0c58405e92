/*
 * Checks another user's profile page, reached from the main screen's spark tab: its fields, the
 * like toggle, blocking and reporting through two dialogs, and the chat button for VIP and non-VIP
 * users. openPage and operate hold the shared steps. Helpers of SparkTest, MainListTest and
 * AppTestBase read views, catch the started activities and wait for work to finish. The expected
 * values are those of Bella in the stub server's seed.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessage_1;
import com.dallavel.interracial.activity.ActivityUserPage;
import com.dallavel.interracial.common.Dialog_OperateUser;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user page. */
public class UserPageTest extends AppTestBase {

    /** Opens the page of the spark tab's first user (Bella) and waits for the profile. */
    private ActivityUserPage openPage(ActivityMain main) {
        main.findViewById(R.id.layout_spark_userinfo).performClick();
        ActivityUserPage page = next(ActivityUserPage.class);
        // The name is filled in only when the profile request answers, so a non-empty name marks
        // the page as loaded.
        waitFor(() -> SparkTest.text(page, R.id.tv_userinfo_name).length() > 0);
        return page;
    }

    /** Through the operate dialog (report or block) to the confirm dialog, whose button it taps. */
    private void operate(ActivityUserPage page, int action, int button, int tip) {
        page.findViewById(R.id.img_block).performClick();
        ((Dialog_OperateUser) ShadowDialog.getLatestDialog()).findViewById(action).performClick();
        // Lets the operate dialog close and the confirm dialog open, so the next getLatestDialog
        // returns the confirm dialog.
        idleFor(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(tip), SparkTest.message(confirm));
        confirm.findViewById(button).performClick();
    }

    @Test
    public void showsTheProfileLikesAndBlocks() throws Exception {
        ActivityMain main = openMain();
        ActivityUserPage page = openPage(main);
        assertEquals("Bella", SparkTest.text(page, R.id.tv_userinfo_name));
        // The age is worked out from the seeded birthday at run time, so the expected text stays
        // right as the calendar moves on.
        assertEquals(SparkTest.age("1994-02-20") + " - Female", SparkTest.text(page, R.id.tv_age_gender));
        assertEquals("Black", SparkTest.text(page, R.id.tv_userinfo_ethnicity));
        assertEquals("New York City, New York, United States", SparkTest.text(page, R.id.tv_userinfo_location));
        assertEquals("Let's grab dinner.", SparkTest.text(page, R.id.tv_message));
        assertTrue(SparkTest.text(page, R.id.tv_declaration).startsWith("Hi, I am Bella."));
        // There is one dot per photo, and Bella was seeded with three images.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_userinfo_dian)).getChildCount());
        // Bella is seeded as a VIP on the three-month plan and with verify 2, so both badges show.
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_userinfo_vip).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_userinfo_verify).getVisibility());

        page.findViewById(R.id.layout_userinfo_like).performClick();
        waitFor(() -> SparkTest.image(page, R.id.img_userinfo_like) == R.mipmap.ic_main_like_seleted);
        // Checks the server, not only the icon: user 2's isLike is true, so the like was stored
        // for the logged-in user.
        assertTrue(ApiClient.getApiService().GetUserInfoById(2).execute().body().data.isLike);

        operate(page, R.id.tv_block_user, R.id.tv_ok, R.string.block_user_tip);
        waitFor(() -> app.getString(R.string.block_successfully_tip).equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the page finishes itself after a delay, and 500 ms of idling
        // covers it.
        idleFor(500);
        assertTrue(page.isFinishing());
        SwipeRecyclerView list = MainListTest.openList(main, this);
        // With Bella blocked, the main list now starts with Chloe, the next woman in the seed.
        assertEquals("Chloe", MainListTest.name(list, 0, 0));
    }

    @Test
    public void reportsAfterConfirmOnly() {
        ActivityUserPage page = openPage(openMain());
        operate(page, R.id.tv_report_user, R.id.tv_cancel, R.string.report_user_tip);
        // After cancel, 600 ms of idling still leaves the page open, which shows that cancel sent
        // no report and started no close.
        idleFor(600);
        assertFalse(page.isFinishing());
        operate(page, R.id.tv_report_user, R.id.tv_ok, R.string.report_user_tip);
        waitFor(() -> app.getString(R.string.report_successfully_tip).equals(ShadowToast.getTextOfLatestToast()));
        idleFor(500);
        assertTrue(page.isFinishing());
    }

    @Test
    public void vipChatsWithTheProfilesUser() {
        // Makes Alex a VIP on the one-month plan, so the chat button opens the chat instead of the
        // upgrade gate.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        ActivityUserPage page = openPage(openMain());
        page.findViewById(R.id.layout_userinfo_chat).performClick();
        Intent chat = SparkTest.started(ActivityMessage_1.class);
        // The chat screen gets the profile's user id, 2 for Bella, and her name through intent
        // extras.
        assertEquals(2, chat.getIntExtra("userId", 0));
        assertEquals("Bella", chat.getStringExtra("userName"));
    }

    @Test
    public void othersGetTheUpgradeWherePlayAnswersElseATip() throws Exception {
        // Alex is not a VIP here, so the chat gate shared with the spark tab applies, checked
        // against this page's chat button.
        SparkTest.assertChatGate(this, openPage(openMain()), R.id.layout_userinfo_chat);
    }
}
