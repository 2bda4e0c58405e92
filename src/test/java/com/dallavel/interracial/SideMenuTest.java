/*
 * Checks the main screen's side menu. It opens from the top user image and shows the seeded user's
 * name, with the verify and VIP badges hidden for a plain account. Each item is then clicked and
 * the intent it starts is checked with SparkTest's started() helper. Rate-us is checked twice: its
 * store intent when the store can be reached, and its toast when no activity can take the intent.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dallavel.interracial.activity.ActivityFilter;
import com.dallavel.interracial.activity.ActivityLikes;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityPayVIP;
import com.dallavel.interracial.activity.ActivityProfileMine;
import com.dallavel.interracial.activity.ActivitySettings;
import com.dallavel.interracial.activity.ActivityVerify;
import com.dallavel.interracial.activity.ActivityVipInfo;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The side menu of the main screen. */
public class SideMenuTest extends AppTestBase {

    static void assertOpens(ActivityMain main, int item, Class<?> screen) {
        // The click must start the given screen as the next started intent, which started() both
        // pops and checks.
        main.findViewById(item).performClick();
        SparkTest.started(screen);
    }

    @Test
    public void showsMeAndOpensEachScreen() {
        ActivityMain main = openMain();
        View profile = main.findViewById(R.id.layout_profile);
        // The profile row is not shown until the top user image is clicked.
        assertFalse(profile.isShown());
        main.findViewById(R.id.img_top_user).performClick();
        assertTrue(profile.isShown());
        assertEquals("Alex", SparkTest.text(main, R.id.tv_name));
        assertEquals(View.GONE, main.findViewById(R.id.img_verify).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_vip).getVisibility());

        assertOpens(main, R.id.img_head, ActivityProfileMine.class);
        // The head image and the profile row both lead to the user's own profile.
        assertOpens(main, R.id.layout_profile, ActivityProfileMine.class);
        assertOpens(main, R.id.layout_vip_membership, ActivityPayVIP.class);
        assertOpens(main, R.id.layout_filter, ActivityFilter.class);
        assertOpens(main, R.id.layout_verify_photo, ActivityVerify.class);
        assertOpens(main, R.id.layout_settings, ActivitySettings.class);
        assertOpens(main, R.id.layout_likes, ActivityLikes.class);
        main.findViewById(R.id.layout_rate_us).performClick();
        // Rate-us must send ACTION_VIEW with a market details URI for the app's own package,
        // addressed to the store package com.android.vending.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dallavel.interracial", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        idleFor(500);
        // Half a second after rate-us the menu is closed, so the profile row is hidden again.
        assertFalse(profile.isShown());
    }

    @Test
    public void vipSeesTheBadgeAndTheMembership() {
        // Once the server marks the seeded user VIP, the VIP badge shows, and the membership item
        // opens the VIP info screen rather than the pay screen.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        ActivityMain main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_vip).getVisibility());
        assertOpens(main, R.id.layout_vip_membership, ActivityVipInfo.class);
    }

    @Test
    public void rateUsWithoutAStoreToasts() {
        ActivityMain main = openMain();
        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // which drives the app into its jump_googleplay_fail toast.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.layout_rate_us).performClick();
        assertEquals(app.getString(R.string.jump_googleplay_fail), ShadowToast.getTextOfLatestToast());
    }
}
