// Stand-in for Google Maps' Polyline: a polyline on an in-memory GoogleMap; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<PolylineOptions> owner;

    /** Stand-in only: made by GoogleMap.addPolyline, which passes its list of polylines. */
    public Polyline(PolylineOptions options, List<PolylineOptions> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(options);
    }
}
