/*
 * Tracks whether any of the app's activities is on screen by counting resumes minus pauses, and
 * tells registered listeners when that changes. onActivityResumed raises the count and reports
 * foreground at once. onActivityPaused lowers it and schedules one check on the main looper, and
 * every later pause or resume cancels that check. So only a pause that no resume follows within
 * the delay reports background. Listeners hear nothing until init has registered the single
 * instance with the Application.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground when an activity resumes while none was; background when, CHECK_DELAY ms after the
 * last pause, no activity has resumed (so moving between screens is no switch).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final long CHECK_DELAY = 500;
    private static ForegroundCallbacks instance;

    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add another listener while the list is being iterated,
     * without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int resumed;
    private boolean foreground;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (foreground && resumed == 0) {
                foreground = false;
                for (Listener listener : listeners) {
                    listener.onBecameBackground();
                }
            }
        }
    };

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private ForegroundCallbacks(Application application) {
        this.application = application;
    }

    public static ForegroundCallbacks init(Application application) {
        // A different Application replaces the instance and registers the new one. The same
        // Application gets the existing instance back, so it is never registered twice.
        if (instance == null || instance.application != application) {
            instance = new ForegroundCallbacks(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        handler.removeCallbacks(check);
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
        // Example: going from screen A to B pauses A (count 1 to 0) and posts the check. B resumes
        // within 500 ms (0 to 1) and removes it. Foreground is still true, so listeners hear
        // neither background nor foreground.
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
