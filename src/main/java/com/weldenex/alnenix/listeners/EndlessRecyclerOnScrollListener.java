package com.weldenex.alnenix.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for a RecyclerView with a LinearLayoutManager that asks for the next page when
 * the user nears the end of the list. After a page has arrived the caller hands back the new
 * item count through reset.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private int previousTotal = 0;
    private boolean loading = false;
    private boolean hasMore = true;
    private int currentPage = 1;

    /**
     * Called with the page number to load (2, 3, ...).
     */
    public abstract void onLoadMore(int page);

    /**
     * A page request has finished: totalItems is what the list now holds and hasMore tells
     * whether further pages may be asked for.
     */
    public void reset(int totalItems, boolean hasMore) {
        previousTotal = totalItems;
        this.hasMore = hasMore;
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0 || loading || !hasMore) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount >= previousTotal && lastVisible + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }
}
