// Stand-in for Google Maps' SupportMapFragment: shows a plain light-green View (no map is drawn)
// and owns one in-memory GoogleMap stand-in, handed out later on the main looper by getMapAsync.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffc8e6c9);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = getGoogleMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    /** For runs: the map this fragment owns (made on first use). */
    public GoogleMap getGoogleMap() {
        if (map == null) {
            Context ctx = getContext();
            map = new GoogleMap(ctx != null ? ctx.getApplicationContext() : null);
        }
        return map;
    }
}
