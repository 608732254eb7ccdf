package com.weldenex.alnenix.widget;

import android.widget.AbsListView;

/**
 * The scroll listener of a LoadMoreListView: when the user scrolls the last row into view it
 * asks its OnLoadMoreListener for more rows, once, until onLoadMoreComplete. Scroll events are
 * passed on to the list owner's own scroll listener.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private AbsListView.OnScrollListener onScrollListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean loading;

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /** The rows asked for have arrived (or the request failed): the next scroll may ask again. */
    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Only a scroll by the user counts (the layout of a list that fits the screen asks for
        // nothing), and only while no load is running.
        boolean lastRowShown = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (onLoadMoreListener != null && !loading && lastRowShown && scrollState != SCROLL_STATE_IDLE) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
