/*
 * Runs the app's launch path once as a single Robolectric test and prints where it ends up. The
 * token is read from a system property and written to preferences before the splash is built. The
 * looper is then idled in 100 ms steps until the splash starts its next screen.
 */
package com.dallavel.interracial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallavel.interracial.activity.ActivitySplash;
import com.dallavel.interracial.stub.api.ApiServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric. AppTestBase starts the API stand-in on 127.0.0.1, points the app at it and
 * registers the Play billing stand-in for the service the app binds;
 * this launches ActivitySplash (the manifest's launcher, through InterracialApplication) and prints the screen
 * it leads to. With -Dstart.token=TOKEN (the stand-in's seeded user: seed-token-alex) it starts logged in.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        // An empty token, the default, makes the splash take its no-token route.
        String token = System.getProperty("start.token", "");
        prefs().edit().putString("token", token).commit();
        System.out.println("API stand-in at " + server.baseUrl() + (token.isEmpty() ? "" : ", token " + token));
        Robolectric.buildActivity(ActivitySplash.class).setup();
        System.out.println("Started " + ActivitySplash.class.getSimpleName());
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            idleFor(100);
            // The loop stops at the first started intent, which getNextStartedActivity also
            // removes from the queue.
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        System.out.println("Reached " + next[0].getComponent().getShortClassName());
    }
}
