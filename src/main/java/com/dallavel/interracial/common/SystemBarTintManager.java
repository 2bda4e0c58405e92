/*
 * Adds one hidden strip to the top of the window's decor view in the constructor.
 * setStatusBarTintEnabled shows or hides that strip and setStatusBarTintResource sets its
 * background, so both setters act on the view made at construction.
 */
package com.dallavel.interracial.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar on KitKat, where it can only be made translucent: a view of the status
 * bar's height laid over the top of the decor view.
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The height comes from the platform's status_bar_height dimen. If the lookup finds
        // nothing (id 0), the strip gets height 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0);
        // FrameLayout params with TOP gravity pin the strip to the top of the decor view.
        params.gravity = Gravity.TOP;
        mStatusBarTintView = new View(activity);
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }
}
