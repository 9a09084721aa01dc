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

    /** The drawable/mipmap resource id given to fromResource, or 0 for a default marker. */
    public int getResourceId() { return resourceId; }

    /** The hue given to defaultMarker, or NaN for a resource icon. */
    public float getHue() { return hue; }
}
