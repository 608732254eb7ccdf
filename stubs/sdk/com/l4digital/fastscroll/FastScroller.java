// Stands in for FastScroll's FastScroller: the draggable thumb and section bubble of a FastScrollRecyclerView.
package com.l4digital.fastscroll;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * The library's FastScroller is a LinearLayout view with its own handle and bubble views and
 * setters for their colours; this one is a plain helper instead, which paints a fixed gray thumb
 * and a dark-gray bubble straight onto the list's canvas and gets its touches through the list's
 * own touch handlers.
 */
public class FastScroller {

    /** An adapter that names the section of a position; its text is shown in the bubble while dragging. */
    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private final RecyclerView list;
    private final float density;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean dragging;

    FastScroller(RecyclerView list) {
        this.list = list;
        this.density = list.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(28 * density);
    }

    private boolean scrollable() {
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.computeVerticalScrollRange() > list.computeVerticalScrollExtent();
    }

    private float thumbHeight() {
        return 48 * density;
    }

    private float thumbTop() {
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        float share = range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0f;
        return share * (list.getHeight() - thumbHeight());
    }

    void draw(Canvas canvas) {
        if (!scrollable()) {
            return;
        }
        float right = list.getWidth();
        float top = thumbTop();
        rect.set(right - 6 * density, top, right, top + thumbHeight());
        canvas.drawRoundRect(rect, 3 * density, 3 * density, thumbPaint);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (dragging && adapter instanceof SectionIndexer) {
            String text = ((SectionIndexer) adapter).getSectionText(firstVisible());
            float size = 56 * density;
            float centerY = Math.max(size / 2, Math.min(list.getHeight() - size / 2, top + thumbHeight() / 2));
            rect.set(right - 16 * density - size, centerY - size / 2, right - 16 * density, centerY + size / 2);
            canvas.drawOval(rect, bubblePaint);
            canvas.drawText(text, rect.centerX(), centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private int firstVisible() {
        View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
        int position = first == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(first);
        return Math.max(position, 0);
    }

    /** Drags the list by its thumb; returns true while the touch belongs to the scroller. */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scrollable() || event.getX() < list.getWidth() - 24 * density) {
                    return false;
                }
                dragging = true;
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                list.invalidate();
                return was;
            default:
                return dragging;
        }
    }

    private void scrollTo(float y) {
        int count = list.getAdapter().getItemCount();
        float share = Math.max(0f, Math.min(1f, y / list.getHeight()));
        int position = Math.round(share * (count - 1));
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            list.scrollToPosition(position);
        }
        list.invalidate();
    }
}
