/*
 * A SwipeRefreshLayout with only the two standard constructors, so it behaves exactly as its
 * parent.
 */
package com.dallavel.interracial.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The refresh layout of the message screens; SwipeRecyclerView drives it.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * The (Context, AttributeSet) constructor is the one XML inflation calls.
     */
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
