/*
 * Checks the spark tab, which shows one other user at a time. The tests cover each card's fields
 * and badges, the like toggle confirmed through the server, and the photo and profile intents with
 * their extras. They also check the page load that follows passing the last user, and the chat
 * gate for plain and VIP accounts. The static helpers are shared with other screen tests.
 * started() consumes the next started intent, so each call checks the following screen in order.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessage_1;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityShowMorePic;
import com.dallavel.interracial.activity.ActivityUserPage;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

/** The spark tab of the main screen. */
public class SparkTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    static int image(Activity a, int id) {
        // Reads an image's state as the resource id its drawable was created from, so it compares
        // with mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String age(String birthday) {
        // Counts whole years between the birthday and today, so the expected age text stays right
        // as time passes.
        return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
    }

    /** The started screen's intent, checked for its class. */
    static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls check
        // consecutive screens, and a screen that never started fails on the null intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void pass(ActivityMain main, AppTestBase test) {
        main.findViewById(R.id.img_spark_pass).performClick();
        // Idling 100 ms lets the next card be bound before the caller reads it.
        test.idleFor(100);
    }

    /** Asserts the non-VIP chat gate of a screen: the zhifu_tip dialog, or the upgrade where Play services answer. */
    static void assertChatGate(AppTestBase test, Activity screen, int chat) throws Exception {
        screen.findViewById(chat).performClick();
        // Without Play services, the first click shows the zhifu_tip dialog and starts no screen.
        assertEquals(test.app.getString(R.string.zhifu_tip), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(test.app).getNextStartedActivity());
        test.installPlay();
        // The same click, once Play is installed, must start the pay screen.
        screen.findViewById(chat).performClick();
        started(ActivityPayVIP.class);
    }

    @Test
    public void showsUsersOneByOneWithLikePhotosAndProfile() throws Exception {
        ActivityMain main = openMain();
        assertEquals("Bella", text(main, R.id.tv_spark_name));
        assertEquals(age("1994-02-20") + " - Female", text(main, R.id.tv_age_gender));
        assertEquals("Black", text(main, R.id.tv_spark_ethnicity));
        assertEquals("Straight", text(main, R.id.tv_orientation));
        assertEquals("New York City, New York, United States", text(main, R.id.tv_spark_location));
        // The first card's user has three photos, so three dot images are laid out.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.layout_spark_dian)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_spark_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_spark_verify).getVisibility());

        pass(main, this);
        assertEquals("Chloe", text(main, R.id.tv_spark_name));
        assertEquals("Bisexual", text(main, R.id.tv_orientation));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_spark_verify).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_spark_vip).getVisibility());
        // The second card's user is already liked by the seeded user, so the like icon starts out
        // selected.
        assertEquals(R.mipmap.ic_main_like_seleted, image(main, R.id.img_spark_like));

        pass(main, this);
        assertEquals("Fatima", text(main, R.id.tv_spark_name));
        assertEquals(R.mipmap.ic_main_like_unseletd, image(main, R.id.img_spark_like));
        main.findViewById(R.id.layout_spark_like).performClick();
        // Liking the third card flips its icon, and the server must then report isLike for that
        // user, id 6.
        waitFor(() -> image(main, R.id.img_spark_like) == R.mipmap.ic_main_like_seleted);
        assertTrue(ApiClient.getApiService().GetUserInfoById(6).execute().body().data.isLike);

        main.findViewById(R.id.viewpager).findViewById(R.id.img_picture).performClick();
        // Tapping the photo passes that user's two photos in the picList extra.
        assertEquals(2, ((List<?>) started(ActivityShowMorePic.class).getSerializableExtra("picList")).size());
        main.findViewById(R.id.layout_spark_userinfo).performClick();
        assertEquals(6, started(ActivityUserPage.class).getIntExtra("userId", 0));
    }

    @Test
    public void passingTheLastUserOfAPageLoadsTheNextPage() {
        for (int i = 1; i <= 15; i++) server.addUser("New " + i, "new" + i + "@example.com");
        ActivityMain main = openMain();
        // Starting on the first card, twenty passes end on card 21. Reaching the last added user
        // there means the seeded users shown plus the 15 added number 21, and that the cards go on
        // past the first page.
        for (int i = 0; i < 20; i++) pass(main, this);
        waitFor(() -> text(main, R.id.tv_spark_name).equals("New 15"));
        pass(main, this);
        // Passing the last user leaves nothing to show, so the no-info layout turns visible and
        // the info layout is gone.
        waitFor(() -> main.findViewById(R.id.layout_spark_noinfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_spark_info).getVisibility());
    }

    @Test
    public void vipChatsWithTheShownUser() {
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        ActivityMain main = openMain();
        main.findViewById(R.id.layout_spark_chat).performClick();
        Intent chat = started(ActivityMessage_1.class);
        // Chat is open to a VIP, and it carries the shown user's id and name as extras.
        assertEquals(2, chat.getIntExtra("userId", 0));
        assertEquals("Bella", chat.getStringExtra("userName"));
    }

    @Test
    public void othersGetTheUpgradeWherePlayAnswersElseATip() throws Exception {
        assertChatGate(this, openMain(), R.id.layout_spark_chat);
    }
}
