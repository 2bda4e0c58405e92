/*
 * Extends RecyclerView to page through a SwipeRecyclerViewAdapter laid out by a
 * LinearLayoutManager; with any other adapter or layout manager, onScrolled does no paging.
 * mLoading is the one guard between onScrolled and the screen's loader. It is set when onUpLoad is
 * called and cleared only by completeLoad, completeAllLoad or setAdapter. So a screen must call
 * one of these after each load, or no further onUpLoad comes.
 */
package com.dallavel.interracial.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Paging list: pulling the refresh layout calls onRefresh(); once the rows overflow the list
 * (the adapter's isFullScreen, which turns its last row into the footer), showing the last row
 * calls onUpLoad() until completeLoad() ends that load or completeAllLoad() ends paging.
 * Scrolling up to the top re-enables a refresh layout that a screen has disabled.
 */
public class SwipeRecyclerView extends RecyclerView {
    private SwipeRefreshLayout mRefreshLayout;
    private OnRefreshAndLoadListener mListener;
    private boolean mLoading;

    public interface OnRefreshAndLoadListener {
        void onRefresh();

        void onUpLoad();
    }

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshAndLoadListener(SwipeRefreshLayout refreshLayout, final OnRefreshAndLoadListener listener) {
        mRefreshLayout = refreshLayout;
        mListener = listener;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new adapter starts with no load in progress, so a load left unfinished on the old
        // adapter cannot block paging.
        mLoading = false;
        super.setAdapter(adapter);
    }

    public void completeLoad() {
        mLoading = false;
    }

    public void completeAllLoad(String msg) {
        mLoading = false;
        if (getAdapter() instanceof SwipeRecyclerViewAdapter) {
            ((SwipeRecyclerViewAdapter) getAdapter()).completeAll(msg);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // dy < 0 is a scroll toward the top, and canScrollVertically(-1) false means the list
        // cannot move up any further.
        if (dy < 0 && mRefreshLayout != null && !canScrollVertically(-1)) {
            mRefreshLayout.setEnabled(true);
        }
        if (!(getAdapter() instanceof SwipeRecyclerViewAdapter) || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final SwipeRecyclerViewAdapter adapter = (SwipeRecyclerViewAdapter) getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int last = adapter.getItemCount() - 1;
        if (!adapter.isFullScreen) {
            // The rows overflow when the first fully visible position is past 0, or the last fully
            // visible one is before last. Example: 5 rows plus the extra row give last 5, and a
            // last fully visible position of 3 sets isFullScreen.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0
                    || layoutManager.findLastCompletelyVisibleItemPosition() < last) {
                adapter.isFullScreen = true;
                // Not during the layout that called this.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the extra row changed, so RecyclerView binds it again now that
                        // isFullScreen is true.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                });
            }
        } else if (!adapter.isComplete && !mLoading && mListener != null
                && layoutManager.findLastVisibleItemPosition() == last
                && (mRefreshLayout == null || !mRefreshLayout.isRefreshing())) {
            // Set before onUpLoad is called, so the scroll events that follow, which still see the
            // last row, don't start a second load.
            mLoading = true;
            mListener.onUpLoad();
        }
    }
}
