package com.weldenex.alnenix.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of equal columns (like a photo album): the same gap, in pixels, between
 * the cells and at the outer edges.
 */
public class GridItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int spacingPx;
    private final int columns;

    public GridItemDecorationAlbumColumns(int spacingPx, int columns) {
        this.spacingPx = spacingPx;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % columns;
        // Each cell gives up the same share of the row's gaps, so all columns keep one width.
        outRect.left = spacingPx - column * spacingPx / columns;
        outRect.right = (column + 1) * spacingPx / columns;
        if (position < columns) {
            outRect.top = spacingPx;
        }
        outRect.bottom = spacingPx;
    }
}
