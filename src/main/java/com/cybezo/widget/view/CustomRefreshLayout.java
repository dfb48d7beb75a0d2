/*
 * Adds load-more to SwipeRefreshLayout through a CustomLoadManager chosen for the first ListView
 * or RecyclerView child. The layout answers the manager's ILoadView questions (enabled, more data,
 * loading, scroll listener, colors) from its own fields. onLoadMore sets loading, shows the footer
 * and calls the OnLoadListener; finishRefresh clears both the pull spinner and the footer. loading
 * stays true until finishRefresh, so the caller must call it after every load.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView or RecyclerView child. With an OnLoadListener it also asks for
 * more when the list is scrolled to its end, showing a loading footer under the list until
 * finishRefresh.
 */
public class CustomRefreshLayout extends SwipeRefreshLayout implements CustomLoadManager.ILoadView {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnScrollListener extends AbsListView.OnScrollListener {
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    private CustomLoadManager loadManager;
    private OnLoadListener loadListener;
    private OnScrollListener scrollListener;
    private boolean hasMoreData = true;
    private boolean loading;
    /**
     * Kept in step with setColorSchemeColors, so getSchemeColors hands out the colors last set.
     */
    private int[] schemeColors = {0xFF5A8DFF};

    public CustomRefreshLayout(Context context) {
        super(context);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Picks the manager once, from the first list child; later attaches keep it. Without such
        // a child, loadManager stays null and onLoadMore cannot run.
        for (int i = 0; loadManager == null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                loadManager = new CustomLoadManager.ListViewLoadManager((ListView) child, this);
            } else if (child instanceof RecyclerView) {
                loadManager = new CustomLoadManager.RecyclerLoadManager((RecyclerView) child, this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setColorSchemeColors(int... colors) {
        super.setColorSchemeColors(colors);
        schemeColors = colors;
    }

    /**
     * Ends the pull-to-refresh and the load of more, whichever runs.
     */
    public void finishRefresh() {
        setRefreshing(false);
        // The footer is hidden only while a load-more is running, since a pull refresh never shows
        // it.
        if (loading) {
            loading = false;
            loadManager.hideLoading();
        }
    }

    @Override
    public void onLoadMore() {
        loading = true;
        // The adapter is wrapped before the footer is shown. loading is set first, so isLoading
        // already reports true while the listener runs.
        loadManager.wrapAdapter();
        loadManager.showLoading();
        loadListener.onLoadMore();
    }

    @Override
    public boolean isLoadEnabled() {
        // Load-more is off without a listener and while a pull refresh runs.
        return loadListener != null && !isRefreshing();
    }

    @Override
    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public OnScrollListener getOnScrollListener() {
        return scrollListener;
    }

    @Override
    public int[] getSchemeColors() {
        return schemeColors;
    }
}
