/*
 * Checks how the app records being in the foreground under the is_in_app preference, the user
 * refresh broadcast sent when the app returns, and the timed review request on the main screen.
 * Activities are driven through Robolectric controllers, so pause, stop, start and resume run in
 * the order of a real screen switch or a trip to the background. The refresh broadcasts and the
 * review launches are counted by inspecting what the shadow application and
 * ReviewManagerFactory.launched recorded.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dallavel.interracial.activity.ActivityAbout;
import com.dallavel.interracial.activity.ActivityChangePassword;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivitySplash;
import com.dallavel.interracial.stub.api.ApiServerStub;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Foreground tracking and the review prompt. */
public class ForegroundTest extends AppTestBase {

    /**
     * Counts every refresh broadcast recorded since the test began, not only those sent after some
     * step.
     */
    private long refreshes() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.dallavel.interracial.refreshuserinfo_1".equals(i.getAction())).count();
    }

    @Test
    public void backgroundWritesZeroAndComingBackWritesOneAndMainReloadsTheUser() {
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        // setup runs create, start and resume, so the splash screen alone already writes is_in_app
        // as 1.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals(1, prefs().getInt("is_in_app", 0));
        // The splash screen starts the main screen only after work on the looper, so each check
        // idles first.
        waitFor(() -> { idleFor(100); return shadowOf(app).peekNextStartedActivity() != null; });
        Intent toMain = shadowOf(app).getNextStartedActivity();
        // The splash screen pauses before the main screen is built and stops after it, matching
        // the order Android uses when switching activities.
        splash.pause();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, toMain).setup();
        splash.stop().destroy();
        // With no other activity shown, stopping the main screen sends the app to the background.
        // The idle time lets the tracker write 0.
        main.pause().stop();
        idleFor(500);
        assertEquals(0, prefs().getInt("is_in_app", 1));
        assertFalse(prefs().getBoolean("user_is_vip", true));
        // The user becomes VIP while the app is in the background. On return the main screen must
        // reload the user to store the flag and show the icon.
        server.makeVip(ApiServerStub.SEED_EMAIL, ApiServerStub.PRODUCT_IDS[0]);
        main.start().resume();
        assertEquals(1, prefs().getInt("is_in_app", 0));
        waitFor(() -> prefs().getBoolean("user_is_vip", false));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.img_vip).getVisibility());
    }

    @Test
    public void movingBetweenScreensIsNoTripToTheBackground() {
        ActivityController<ActivityAbout> about = Robolectric.buildActivity(ActivityAbout.class).setup();
        // The gap between About pausing and stopping, with another screen started in between, must
        // not count as leaving the app. is_in_app stays 1, and only one refresh broadcast is ever
        // sent.
        about.pause();
        idleFor(400);
        Robolectric.buildActivity(ActivityChangePassword.class).setup();
        about.stop();
        idleFor(1000);
        assertEquals(1, prefs().getInt("is_in_app", 0));
        assertEquals(1, refreshes());
    }

    @Test
    public void mainAsksForTheReviewAfterThirtySecondsOnlyOnScreensWithAToken() throws Exception {
        // Built without a stored token, so this screen must never ask for a review.
        ActivityAbout guest = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        long start = System.currentTimeMillis();
        // Polls the main looper in real time for up to 40 seconds until the review is launched for
        // the main screen.
        while (!ReviewManagerFactory.launched.contains(main)) {
            if (System.currentTimeMillis() - start > 40000) fail("no review asked");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The bound of 29000 ms leaves a second of slack under the thirty seconds the main screen
        // waits.
        assertTrue(System.currentTimeMillis() - start >= 29000);
        // One more second of looper time gives the guest screen every chance to ask before it is
        // checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReviewManagerFactory.launched.contains(guest));
    }
}
