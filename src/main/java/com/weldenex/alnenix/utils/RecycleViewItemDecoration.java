/*
 * Decorates a vertical RecyclerView with one divider per row. The constructor settles the drawable
 * once, getItemOffsets reserves its intrinsic height below every child, and onDraw paints it into
 * that band across the parent's width inside its padding.
 */
package com.weldenex.alnenix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line under each row of a vertical RecyclerView. With no divider given (null) it draws
 * the theme's list divider.
 */
public class RecycleViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public RecycleViewItemDecoration(Context context, Drawable divider) {
        if (divider == null) {
            // Looks up the theme's listDivider; the result can still be null, which every later
            // step checks.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset; with no divider the rows get no extra space.
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the bottom margin puts the line just below the margin, in the band
            // getItemOffsets reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
