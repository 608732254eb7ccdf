// Stands in for DecoView (com.hookedonplay.decoviewlib): a view that draws its series as arcs and plays events on them.
package com.hookedonplay.decoviewlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private static final String TAG = "DecoView";

    private final List<SeriesItem> series = new ArrayList<>();
    private final List<ValueAnimator> running = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds a series drawn on top of the earlier ones; returns its index for events. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Drops pending and running events and puts every series back to its initial value and visibility. */
    public void executeReset() {
        for (ValueAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        for (SeriesItem item : series) {
            item.reset();
        }
        invalidate();
    }

    /** Plays the event after its delay. */
    public void addEvent(final DecoEvent event) {
        if (event.getIndex() < 0 || event.getIndex() >= series.size()) {
            Log.w(TAG, "addEvent: no series at index " + event.getIndex());
            return;
        }
        final SeriesItem item = series.get(event.getIndex());
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.getDuration());
        animator.setStartDelay(event.getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // A move starts from wherever the series is when the delay has run out.
            private float from = Float.NaN;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                if (event.getEffectType() != null) {
                    item.setReveal(fraction);
                } else {
                    if (Float.isNaN(from)) {
                        from = item.getPosition();
                    }
                    item.setPosition(from + (event.getEndPosition() - from) * fraction, fraction);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animator);
            }
        });
        running.add(animator);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        paint.setStrokeWidth(stroke);
        for (SeriesItem item : series) {
            float reveal = item.getReveal();
            float sweep = 360f * item.getDisplayProgress() * reveal;
            if (sweep <= 0f) {
                continue;
            }
            // While revealed, the arc's radius grows from the centre out to the ring.
            float radius = (size - stroke) / 2f * reveal;
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            paint.setColor(item.getColor());
            canvas.drawArc(oval, -90f, sweep, false, paint);
        }
    }
}
