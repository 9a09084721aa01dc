// Stand-in for Google Maps' GoogleMap: no rendering; keeps markers, polylines and the camera
// target in memory, answers getMyLocation from the framework LocationManager while
// my-location is on, and lets a run play a long press through longClick.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private OnMapLongClickListener longClickListener;
    private LatLng cameraTarget = new LatLng(0, 0);
    private boolean myLocationEnabled;

    public GoogleMap(Context context) {
        this.context = context;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        return new Polyline(options);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The last known fix (GPS, then network, then passive) while my-location is on; else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled || context == null) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        try {
            for (String provider : providers) {
                Location fix = lm.getLastKnownLocation(provider);
                if (fix != null) return fix;
            }
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    // --- for runs ---

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** Plays the user's long press at point: calls the long-click listener, if one is set. */
    public void longClick(LatLng point) {
        if (longClickListener != null) longClickListener.onMapLongClick(point);
    }
}
