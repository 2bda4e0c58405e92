/*
 * A LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException through VLog instead
 * of letting it leave onLayoutChildren; any other exception still propagates.
 */
package com.dallavel.interracial.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavel.interracial.utils.VLog;

/**
 * Survives the "Inconsistency detected" IndexOutOfBoundsException that RecyclerView throws when
 * a list changes under a pending layout.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The %s puts the exception's toString, its class and message, into the warning.
            VLog.w("onLayoutChildren: %s", e);
        }
    }
}
