/*
 * Base for the app's Robolectric tests. Before each test it starts a fresh ApiServerStub and
 * PlayBillingStub and points the app at them, and after each test it stops the server. The helpers
 * drive the app as a user would: they start from the splash with a stored token, wait for each
 * next screen and launch it, and pull refresh layouts. Meanwhile they run the main looper while
 * the server answers. Started screens are taken in order, so next must be called for each screen
 * the app starts, or the following call sees the wrong one.
 */
package com.dallavel.interracial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallavel.interracial.activity.ActivityMain;
import com.dallavel.interracial.activity.ActivityProfileMine;
import com.dallavel.interracial.activity.ActivitySettings;
import com.dallavel.interracial.activity.ActivitySplash;
import com.dallavel.interracial.net.ApiClient;
import com.dallavel.interracial.stub.api.ApiServerStub;
import com.dallavel.interracial.stub.billing.PlayBillingStub;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against fresh stand-ins for each test: the API server on 127.0.0.1 and Play billing. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServerStub server;
    protected Application app;
    protected PlayBillingStub billing;

    @Before
    public void startServer() throws Exception {
        server = new ApiServerStub();
        // Port 0 lets the system pick a free port, which baseUrl then reports.
        server.start(0);
        // The server's URL is published before ApiClient.init runs.
        System.setProperty(ApiClient.API_URL_PROPERTY, server.baseUrl());
        ApiClient.init();
        app = RuntimeEnvironment.getApplication();
        billing = new PlayBillingStub(app);
        // Maps the Play billing bind intent to PlayBillingStub, so a bindService with that intent
        // connects to the stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayBillingStub.class.getName()), billing);
    }

    @After
    public void stopServer() {
        server.stop();
        // Out of the app: the 30 s message timers that main screens leave running stop asking in later tests.
        prefs().edit().putInt("is_in_app", 0).commit();
    }

    protected SharedPreferences prefs() {
        // The preferences file the tests read the app's saved values from, such as the token and
        // the user fields.
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, with the replies of the stand-in, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        // After ten seconds of wall-clock time the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A real sleep between idles gives the server's replies time to arrive from other
                // threads.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed main-looper work (such as the splash's 2 s) run. */
    protected void idleFor(long millis) {
        // Advances Robolectric's main-looper clock, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pulls a refresh layout down from its top as a finger would. */
    protected void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The touch starts 10 px from the top, moves down in 20 px steps to 810 (40 moves) and
        // lifts there: a drag of 800 px.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 810; y += 20) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 810, 0));
        // Lets the release and its animations advance before the listener is called by hand.
        idleFor(500);
        // The end of the spinner's view animation calls onRefresh; Robolectric never ends it, so end it here.
        try {
            // mRefreshListener is a private field of SwipeRefreshLayout, read by name, so this
            // helper depends on that field existing.
            Field refreshListener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            refreshListener.setAccessible(true);
            ((Animation.AnimationListener) refreshListener.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next screen that the app starts, checks its class and starts it. */
    protected <T extends Activity> T next(Class<T> type) {
        // The one-slot array lets the lambda store the intent it took.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // taken once.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Stores the token as the app does at log-in, then starts from the splash and opens firstScreen. */
    protected <T extends Activity> T startLoggedIn(String token, Class<T> firstScreen) {
        prefs().edit().putString("token", token).commit();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Each round advances the clock 100 ms so the splash's delayed start fires. peek leaves
        // the intent in the queue for next to take.
        waitFor(() -> { idleFor(100); return shadowOf(app).peekNextStartedActivity() != null; });
        T screen = next(firstScreen);
        assertNotNull(screen);
        return screen;
    }

    /** Logged in as the seeded user, opens the settings from the main screen's side menu. */
    protected ActivitySettings openSettings() {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class).findViewById(R.id.layout_settings).performClick();
        return next(ActivitySettings.class);
    }

    /** Whether the stand-in accepts this email and password now (asked directly, not through a screen). */
    protected boolean logsIn(String email, String password) throws IOException {
        // A synchronous call to the server outside any screen; true when the response body reports
        // success.
        return ApiClient.getApiService().UserLogin(email, password).execute().body().isSuccessful();
    }

    /** Logged in as the seeded user, opens my profile from the main screen's side menu. */
    protected ActivityProfileMine openMyProfile() {
        startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class).findViewById(R.id.layout_profile).performClick();
        return next(ActivityProfileMine.class);
    }

    /** Logged in as the seeded user, waits on the main screen until its spark tab shows the first user. */
    protected ActivityMain openMain() {
        ActivityMain main = startLoggedIn(ApiServerStub.SEED_TOKEN, ActivityMain.class);
        // Waits until the name field has text, which shows the first user has arrived and been
        // displayed.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_spark_name)).length() > 0);
        return main;
    }

    /** Installs the Play Store and Play services signed as the Google certificate that play-services-basement 17.6.0
     *  checks (its list zzl.zza), so that GoogleApiAvailability answers SUCCESS as on a device with Google Play. */
    protected void installPlay() throws ReflectiveOperationException {
        // The first entry of the library's certificate list is read by reflection, and its bytes
        // become the Signature.
        Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        certs.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // Uses the version code the client library itself requires, so the installed Play
            // services are never too old for it.
            p.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            // Registers the package with Robolectric's package manager, so lookups of it return
            // this info.
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }
}
