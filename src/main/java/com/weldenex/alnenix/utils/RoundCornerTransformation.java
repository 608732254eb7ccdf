/*
 * Draws the source through a clamped bitmap shader into a new bitmap of the same size, so pixels
 * outside the painted shapes stay transparent. A rounded rectangle inset by margin is drawn first,
 * then square patches restore every corner except the chosen one. key encodes all three settings,
 * so Picasso caches each combination apart.
 */
package com.weldenex.alnenix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image, inset by a margin: all four, or
 * only the one named. Chained transformations round several corners one after another.
 */
public class RoundCornerTransformation implements Transformation {

    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Radius in pixels, used for both x and y of the rounding and as the side of each square
     * patch.
     */
    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundCornerTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundCornerTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // Margin inset on every side: with a 100x80 source and margin 4 the shape spans 4..96 by
        // 4..76, and the 4-pixel border is left transparent.
        float left = margin;
        float top = margin;
        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        // The corners that stay square are filled back in.
        if (cornerType != CornerType.ALL) {
            // For TOP_LEFT these checks draw the other three patches, so only the top-left corner
            // stays round.
            if (cornerType != CornerType.TOP_LEFT) {
                canvas.drawRect(left, top, left + radius, top + radius, paint);
            }
            if (cornerType != CornerType.TOP_RIGHT) {
                canvas.drawRect(right - radius, top, right, top + radius, paint);
            }
            if (cornerType != CornerType.BOTTOM_LEFT) {
                canvas.drawRect(left, bottom - radius, left + radius, bottom, paint);
            }
            if (cornerType != CornerType.BOTTOM_RIGHT) {
                canvas.drawRect(right - radius, bottom - radius, right, bottom, paint);
            }
        }
        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "RoundCornerTransformation(radius=" + radius + ", margin=" + margin + ", cornerType="
                + cornerType.name() + ")";
    }
}
