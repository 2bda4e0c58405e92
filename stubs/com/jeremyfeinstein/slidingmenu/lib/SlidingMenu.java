// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu library): a left side menu;
// showMenu moves the activity's content aside to show the menu, a tap on the content or showContent
// hides it. No swipe, shadow or fade.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {}

    public void setTouchModeAbove(int mode) {}

    public void setShadowWidthRes(int resId) {}

    public void setFadeDegree(float degree) {}

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    /**
     * slideStyle is ignored here. The children of android.R.id.content are always moved under this
     * view, as the library does for SLIDING_CONTENT. The library's SLIDING_WINDOW instead wraps
     * the whole window decor.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        behind.setVisibility(VISIBLE);
        // The content jumps aside at once, unlike the library, which scrolls it over with an
        // animation.
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
    }

    public void showContent() {
        behind.setVisibility(GONE);
        above.setTranslationX(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isMenuShowing()) above.setTranslationX(right - left - behindOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return overContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean over = overContent(ev);
        if (over && ev.getActionMasked() == MotionEvent.ACTION_UP) showContent();
        return over;
    }

    private boolean overContent(MotionEvent ev) {
        return isMenuShowing() && ev.getX() >= above.getTranslationX();
    }
}
