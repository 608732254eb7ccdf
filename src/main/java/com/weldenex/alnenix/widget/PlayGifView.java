/*
 * Shows a drawable resource, playing it as a looping animation when its bytes start with the GIF
 * signature and decode as a Movie, and otherwise drawing it still, stretched into the padded area.
 * setImageResource reads the raw bytes, keeps either the movie or the drawable, then asks for
 * layout and a redraw. onMeasure sizes the view to whichever is kept plus padding, and onDraw
 * advances the movie by elapsed uptime and invalidates again to keep it running.
 */
package com.weldenex.alnenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a drawable resource: an animated GIF is played in a loop, any other image is drawn still.
 */
public class PlayGifView extends View {

    private static final int DEFAULT_FRAME_MS = 1000;

    private Movie movie;
    private Drawable still;
    /**
     * 0 means the movie has not been drawn yet; the first onDraw sets it.
     */
    private long movieStart;

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageResource(int resId) {
        movie = null;
        still = null;
        movieStart = 0;
        byte[] bytes = readResource(resId);
        if (isGif(bytes)) {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        }
        // A GIF that fails to decode, or any other image, falls back to the resource's drawable.
        if (movie == null) {
            still = ContextCompat.getDrawable(getContext(), resId);
        }
        requestLayout();
        invalidate();
    }

    private byte[] readResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A failed read gives no bytes, which isGif rejects, so the drawable path is taken.
            return new byte[0];
        }
    }

    private static boolean isGif(byte[] bytes) {
        return bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (movie != null) {
            width = movie.width();
            height = movie.height();
        } else if (still != null) {
            // A drawable with no intrinsic size reports -1, which is clamped to 0.
            width = Math.max(0, still.getIntrinsicWidth());
            height = Math.max(0, still.getIntrinsicHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_MS;
            // For example, started at 5000 ms, now 7300 ms, duration 1000: frame time 300. A movie
            // reporting duration 0 loops over 1000 ms.
            movie.setTime((int) ((now - movieStart) % duration));
            movie.draw(canvas, getPaddingLeft(), getPaddingTop());
            invalidate();
        } else if (still != null) {
            still.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            still.draw(canvas);
        }
    }
}
