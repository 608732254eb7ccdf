// Stands in for DecoView's DecoEvent: a move of a series to a value, or an effect, after a delay.
package com.hookedonplay.decoviewlib.events;

import com.hookedonplay.decoviewlib.charts.DecoDrawEffect;

public class DecoEvent {

    /** Length of a move or effect whose builder names no duration. */
    public static final long DEFAULT_DURATION = 1000;

    private final DecoDrawEffect.EffectType effectType;
    private final float endPosition;
    private final int index;
    private final long duration;
    private final long delay;

    private DecoEvent(Builder builder) {
        effectType = builder.effectType;
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
        delay = builder.delay;
    }

    /** The effect to play, or null for a move to getEndPosition(). */
    public DecoDrawEffect.EffectType getEffectType() {
        return effectType;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {
        private final DecoDrawEffect.EffectType effectType;
        private final float endPosition;
        private int index;
        private long duration = DEFAULT_DURATION;
        private long delay;

        /** A move of the series to this value. */
        public Builder(float endPosition) {
            this.effectType = null;
            this.endPosition = endPosition;
        }

        public Builder(DecoDrawEffect.EffectType effectType) {
            this.effectType = effectType;
            this.endPosition = 0f;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
