// Stand-in for Google Maps' Polyline: the handle for a line added to the in-memory GoogleMap
// stand-in (nothing is drawn; the map keeps the PolylineOptions).
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) { this.options = options; }
}
