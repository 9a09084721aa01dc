// Stand-in for Google Maps' BitmapDescriptorFactory: makes BitmapDescriptors that keep the
// resource id or marker hue they were made from; nothing is decoded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240f;
    public static final float HUE_MAGENTA = 300f;

    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, Float.NaN);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
