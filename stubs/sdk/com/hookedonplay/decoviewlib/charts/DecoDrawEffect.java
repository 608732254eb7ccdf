// Stands in for DecoView's DecoDrawEffect: the named effects an event can play on a series.
package com.hookedonplay.decoviewlib.charts;

public class DecoDrawEffect {

    public enum EffectType {
        /** Reveals a hidden series: its arc grows outward from the centre while it sweeps round. */
        EFFECT_SPIRAL_OUT
    }
}
