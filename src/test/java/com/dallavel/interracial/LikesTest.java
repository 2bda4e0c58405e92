/*
 * Exercises the likes screen's two tabs, one for users the current user likes and one for users
 * who like them. It checks the names shown, the profile and chat intents, and the VIP rules for
 * like-me rows and message icons. It also checks pages of twenty that load on scroll, a retry
 * after a failed page, and the empty state. The helpers wait on the adapter's count, read only the
 * rows laid out on screen, and consume started-activity intents one at a time.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavel.interracial.activity.ActivityLikes;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityMessage_1;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityUserPage;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The likes screen. */
public class LikesTest extends AppTestBase {

    private ActivityLikes open(String token) {
        startLoggedIn(token, ActivityMain.class).findViewById(R.id.layout_likes).performClick();
        return next(ActivityLikes.class);
    }

    /** The names in the list, once it shows count users. */
    private String names(ActivityLikes likes, int listId, int count) {
        RecyclerView rv = likes.findViewById(listId);
        // The adapter holds one item beyond the users, so count users make count + 1 items. For
        // example, 20 users give 21 items.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() - 1 == count);
        StringBuilder s = new StringBuilder();
        // Only laid-out children are read, and the extra item has no tv_name, so the result names
        // just the visible user rows.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) s.append(s.length() == 0 ? "" : ",").append(name.getText());
        }
        return s.toString();
    }

    private static View row(ActivityLikes likes, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for positions on screen.
        return ((RecyclerView) likes.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks a newly
        // started screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsListBothSidesAndOpenProfiles() throws Exception {
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        // Stores the seed token first, then adds a like through the API client before the screen
        // opens, so the I-like tab holds two users instead of the one it shows in the next test.
        ApiClient.getApiService().LikeUser(4, 3).execute();
        ActivityLikes likes = open(ApiServerStub.SEED_TOKEN);
        assertEquals("Diego,Chloe", names(likes, R.id.listview_ilike, 2));
        View chloe = row(likes, R.id.listview_ilike, 1);
        assertEquals("Asian", ((TextView) chloe.findViewById(R.id.tv_ethnicity)).getText().toString());
        assertEquals(View.VISIBLE, chloe.findViewById(R.id.img_verify).getVisibility());
        chloe.performClick();
        // Chloe is at position 1, and her row opens her profile with userId 3.
        assertEquals(3, started(ActivityUserPage.class).getIntExtra("userId", 0));

        likes.findViewById(R.id.layout_likeme).performClick();
        // Switching tabs hides the I-like data rather than leaving it under the other list.
        assertEquals(View.GONE, likes.findViewById(R.id.layout_ilike_data).getVisibility());
        assertEquals("Grace,Bella", names(likes, R.id.listview_likeme, 2));
        assertEquals(View.VISIBLE, row(likes, R.id.listview_likeme, 1).findViewById(R.id.img_vip).getVisibility());
    }

    @Test
    public void likeMeRowsAndMessageIconsAreForVipOnly() throws Exception {
        ActivityLikes likes = open(ApiServerStub.SEED_TOKEN);
        names(likes, R.id.listview_ilike, 1);
        // For a non-VIP user the message icon opens a dialog with the zhifu_tip string instead of
        // a chat.
        row(likes, R.id.listview_ilike, 0).findViewById(R.id.img_message).performClick();
        assertEquals(app.getString(R.string.zhifu_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        likes.findViewById(R.id.layout_likeme).performClick();
        names(likes, R.id.listview_likeme, 2);
        // With installPlay done, a non-VIP tap on a like-me row starts ActivityPayVIP rather than
        // the profile.
        installPlay();
        row(likes, R.id.listview_likeme, 1).performClick();
        started(ActivityPayVIP.class);
    }

    @Test
    public void vipOpensLikeMeProfilesAndChats() {
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        ActivityLikes likes = open(ApiServerStub.SEED_TOKEN);
        likes.findViewById(R.id.layout_likeme).performClick();
        names(likes, R.id.listview_likeme, 2);
        row(likes, R.id.listview_likeme, 1).performClick();
        // As VIP, the like-me row at position 1 opens a profile, and the message icon at position
        // 0 opens a chat with Grace, userId 7.
        assertEquals(2, started(ActivityUserPage.class).getIntExtra("userId", 0));
        row(likes, R.id.listview_likeme, 0).findViewById(R.id.img_message).performClick();
        Intent chat = started(ActivityMessage_1.class);
        assertEquals(7, chat.getIntExtra("userId", 0));
        assertEquals("Grace", chat.getStringExtra("userName"));
    }

    @Test
    public void pagesOfTwentyLoadOnScrollUntilAllAreShownAndPullStartsOver() {
        // 25 added likes plus the seed user's one like make 26, which is one full page of 20 and a
        // second page of 6.
        for (int i = 1; i <= 25; i++) {
            server.addUser("Fan " + i, "fan" + i + "@example.com");
            server.addLike(ApiServerStub.SEED_EMAIL, "fan" + i + "@example.com");
        }
        ActivityLikes likes = open(ApiServerStub.SEED_TOKEN);
        names(likes, R.id.listview_ilike, 20);
        RecyclerView rv = likes.findViewById(R.id.listview_ilike);
        // Scrolling to position 20, the extra item at the end, asks for the next page.
        rv.scrollToPosition(20);
        names(likes, R.id.listview_ilike, 26);
        rv.scrollToPosition(26);
        // Scrolling to the end again after the last page makes the adapter mark the list complete.
        waitFor(() -> ((SwipeRecyclerViewAdapter) rv.getAdapter()).isComplete);
        rv.scrollToPosition(0);
        idleFor(100);
        // The list goes back to the top first. The pull then reloads from the first page, so the
        // count falls back to 20.
        pull((SwipeRefreshLayout) likes.findViewById(R.id.swipe_refresh_widget_ilike));
        names(likes, R.id.listview_ilike, 20);
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainOnBothTabs() throws Exception {
        // Likes go both ways here: the I-like tab ends at 26 and the like-me tab at 27, the 25
        // fans plus the seed data that tab already had.
        for (int i = 1; i <= 25; i++) {
            server.addUser("Fan " + i, "fan" + i + "@example.com");
            server.addLike(ApiServerStub.SEED_EMAIL, "fan" + i + "@example.com");
            server.addLike("fan" + i + "@example.com", ApiServerStub.SEED_EMAIL);
        }
        ActivityLikes likes = open(ApiServerStub.SEED_TOKEN);
        loadMoreAfterAFailure(likes, R.id.listview_ilike, 26);
        likes.findViewById(R.id.layout_likeme).performClick();
        loadMoreAfterAFailure(likes, R.id.listview_likeme, 27);
    }

    /** With the server down the next page fails; with it back, the next scroll to the end loads that page. */
    private void loadMoreAfterAFailure(ActivityLikes likes, int listId, int all) throws IOException {
        names(likes, listId, 20);
        RecyclerView rv = likes.findViewById(listId);
        // The port is kept so that the server comes back on the address the client already uses.
        int port = server.port();
        server.stop();
        rv.scrollToPosition(20);
        // A full second of real time with the server down lets the page request fail before the
        // server returns.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        server.start(port);
        // Leaving the end and coming back is what makes the list ask for the failed page again.
        rv.scrollToPosition(0);
        idleFor(100);
        rv.scrollToPosition(20);
        names(likes, listId, all);
    }

    @Test
    public void emptyOrFailedListsShowNoOneHere() {
        // Fatima has no likes, so the empty layout shows and the list's refresh layout is hidden.
        ActivityLikes likes = open(server.login("fatima@example.com"));
        waitFor(() -> likes.findViewById(R.id.layout_noinfo_ilike).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, likes.findViewById(R.id.swipe_refresh_widget_ilike).getVisibility());
        // With the server down, the like-me tab's load fails and shows the same empty state as an
        // empty list.
        server.stop();
        likes.findViewById(R.id.layout_likeme).performClick();
        waitFor(() -> likes.findViewById(R.id.layout_noinfo_likeme).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, likes.findViewById(R.id.swipe_refresh_widget_likeme).getVisibility());
    }
}
