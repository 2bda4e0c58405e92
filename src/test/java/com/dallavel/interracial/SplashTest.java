/*
 * Checks the start screen's routing. With no token it waits about two seconds and then opens the
 * welcome screen. A known token saves the user's email and opens main, while an unknown token
 * clears the stored user and opens welcome. A splash destroyed before its delay or reply has
 * finished starts nothing. The tests rely on AppTestBase's startLoggedIn and next to check which
 * screen follows.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dallavel.interracial.activity.ActivityLogOrReg;
import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivitySplash;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start screen. */
public class SplashTest extends AppTestBase {

    @Test
    public void noTokenShowsVersionAndWelcomeAfterTwoSeconds() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
        // Nothing may start at 1.9 s, and welcome must start by 2.1 s, which brackets the splash
        // delay.
        idleFor(1900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(200);
        next(ActivityLogOrReg.class);
    }

    @Test
    public void aSplashLeftBeforeItsDelayOrReplyOpensNoScreen() {
        // Both splashes are destroyed at once, the first without a token and the second with one.
        Robolectric.buildActivity(ActivitySplash.class).setup().pause().stop().destroy();
        prefs().edit().putString("token", ApiServerStub.SEED_TOKEN).commit();
        Robolectric.buildActivity(ActivitySplash.class).setup().pause().stop().destroy();
        // The token check still completes and saves the email, yet even past the delay neither
        // destroyed splash starts a screen.
        waitFor(() -> prefs().getString("user_email", "").equals(ApiServerStub.SEED_EMAIL));
        idleFor(2100);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void knownTokenSavesUserAndOpensMain() {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        assertEquals(ApiServerStub.SEED_EMAIL, prefs().getString("user_email", ""));
    }

    @Test
    public void unknownTokenClearsUserAndOpensWelcome() {
        // An email left from an earlier session must be cleared along with the rejected token.
        prefs().edit().putString("user_email", "old@example.com").commit();
        startLoggedIn("no-such-token", ActivityLogOrReg.class);
        assertEquals("", prefs().getString("token", ""));
        assertEquals("", prefs().getString("user_email", ""));
    }
}
