/*
 * Covers the list tab of the main screen, which shows users three to a row. It checks the first
 * page, loading more at the end, a kept list after a failed refresh or load, and pull-to-refresh.
 * openList, user and name are static and take the test as a parameter, so other test classes can
 * drive the same list. Row counts include one extra item after the user rows.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityUserPage;
import com.dallavel.interracial.recyclerview.SwipeRecyclerView;
import com.dallavel.interracial.recyclerview.SwipeRecyclerViewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The list tab of the main screen. */
public class MainListTest extends AppTestBase {

    /** Opens the list tab and waits for its first page. */
    static SwipeRecyclerView openList(ActivityMain main, AppTestBase test) {
        main.findViewById(R.id.layout_list).performClick();
        SwipeRecyclerView list = main.findViewById(R.id.listview);
        // The adapter is set only once the first page arrives, and the extra idle lets its rows
        // lay out before they are read.
        test.waitFor(() -> list.getAdapter() != null);
        test.idleFor(100);
        return list;
    }

    static View user(SwipeRecyclerView list, int row, int column) {
        // Maps column 0 to 2 to the three user layouts inside one row view.
        int[] ids = {R.id.layout_user_1, R.id.layout_user_2, R.id.layout_user_3};
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(ids[column]);
    }

    static String name(SwipeRecyclerView list, int row, int column) {
        return ((TextView) user(list, row, column).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void showsThreeUsersARowAndLoadsMoreAtTheEnd() {
        // With the 31 added users the first load gives 11 items, ten full rows and the extra item.
        // After the next page there are 14 items, with row 12 holding only New 31.
        for (int i = 1; i <= 31; i++) server.addUser("New " + i, "new" + i + "@example.com");
        ActivityMain main = openMain();
        SwipeRecyclerView list = openList(main, this);
        // The list tab hides the spark view.
        assertEquals(View.GONE, main.findViewById(R.id.layout_spark_data).getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Bella", name(list, 0, 0));
        assertEquals("Chloe", name(list, 0, 1));
        assertEquals("Fatima", name(list, 0, 2));

        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(13);
        idleFor(500);
        assertEquals("New 31", name(list, 12, 0));
        // Empty cells in the last row are INVISIBLE rather than GONE, and a short page marks the
        // list complete.
        assertEquals(View.INVISIBLE, user(list, 12, 1).getVisibility());
        assertTrue(((SwipeRecyclerViewAdapter) list.getAdapter()).isComplete);
        assertEquals(14, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        idleFor(100);
        // Back at the top, the middle user of the first row, Chloe, opens a profile with userId 3.
        user(list, 0, 1).performClick();
        assertEquals(3, next(ActivityUserPage.class).getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void aFailedRefreshOrLoadMoreKeepsTheListAndLoadingGoesOn() throws Exception {
        for (int i = 1; i <= 31; i++) server.addUser("New " + i, "new" + i + "@example.com");
        ActivityMain main = openMain();
        SwipeRecyclerView list = openList(main, this);
        // The toast count is taken before the failures, so the failed pull and the failed
        // load-more each add one, for a total of two more.
        int port = server.port(), toasts = ShadowToast.shownToastCount();
        server.stop();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_widget);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        list.scrollToPosition(10);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // After both failures the old list stays: the refresh layout is visible, the empty view is
        // hidden, and the count is still 11.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_list_noinfo).getVisibility());
        assertEquals(11, list.getAdapter().getItemCount());
        server.start(port);
        // Leaving the end and scrolling back to it asks again for the page that failed.
        list.scrollToPosition(0);
        idleFor(100);
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        list.scrollToPosition(13);
        idleFor(500);
        assertEquals("New 31", name(list, 12, 0));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        ActivityMain main = openMain();
        SwipeRecyclerView list = openList(main, this);
        // Without added users the list has two rows and the extra item. A new user opens a third
        // row, making 4 items, with Zoe in its first column.
        assertEquals(3, list.getAdapter().getItemCount());
        server.addUser("Zoe", "zoe@example.com");
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_widget);
        pull(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && !refresh.isRefreshing());
        idleFor(100);
        assertEquals("Zoe", name(list, 2, 0));
    }
}
