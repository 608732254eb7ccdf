// Stands in for DecoView's SeriesItem: one arc of the chart, its range, position, visibility and listeners.
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    public interface SeriesItemListener {
        /** percentComplete: share of the running move done (0..1); currentPosition: the value now shown. */
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        /** percentComplete: share of the range the arc now covers (0..1). */
        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final List<SeriesItemListener> listeners = new ArrayList<>();
    private float position;
    private float reveal;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        initialValue = builder.initialValue;
        initialVisibility = builder.initialVisibility;
        reset();
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public int getColor() {
        return color;
    }

    /** Back to the initial value and visibility (used by DecoView.executeReset). */
    public void reset() {
        position = initialValue;
        reveal = initialVisibility ? 1f : 0f;
    }

    public float getPosition() {
        return position;
    }

    /** Moves the shown value during a move of the given progress and tells the listeners. */
    public void setPosition(float value, float percentComplete) {
        position = Math.max(minValue, Math.min(maxValue, value));
        for (SeriesItemListener listener : listeners) {
            listener.onSeriesItemAnimationProgress(percentComplete, position);
            listener.onSeriesItemDisplayProgress(getDisplayProgress());
        }
    }

    /** Share of the range the arc covers (0..1). */
    public float getDisplayProgress() {
        return maxValue > minValue ? (position - minValue) / (maxValue - minValue) : 0f;
    }

    /** How far the series is revealed: 0 hidden, 1 fully shown. */
    public float getReveal() {
        return reveal;
    }

    public void setReveal(float reveal) {
        this.reveal = reveal;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean initialVisibility = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            if (maxValue <= minValue) {
                throw new IllegalArgumentException("maxValue must be greater than minValue");
            }
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
