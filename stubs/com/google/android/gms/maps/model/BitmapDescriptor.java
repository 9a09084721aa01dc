// Stand-in for Google Maps' BitmapDescriptor: no bitmap is loaded; it only remembers where the
// icon came from (a resource id, or a default-marker hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
