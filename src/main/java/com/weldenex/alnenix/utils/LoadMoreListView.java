package com.weldenex.alnenix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.weldenex.alnenix.widget.EndlessScrollListener;

/**
 * A ListView that asks for more rows when the user scrolls to its end (see EndlessScrollListener).
 * The owner reports the end of each load with onLoadMoreComplete. A scroll listener the owner sets
 * still hears every scroll event.
 */
public class LoadMoreListView extends ListView {

    private final EndlessScrollListener endlessScrollListener = new EndlessScrollListener();

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(endlessScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        endlessScrollListener.setOnScrollListener(listener);
    }

    public void setOnLoadMoreListener(EndlessScrollListener.OnLoadMoreListener listener) {
        endlessScrollListener.setOnLoadMoreListener(listener);
    }

    public void onLoadMoreComplete() {
        endlessScrollListener.onLoadMoreComplete();
    }
}
