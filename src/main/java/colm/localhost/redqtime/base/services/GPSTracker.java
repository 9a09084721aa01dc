/*
 * Requests GPS updates when the service is created and removes them when it is destroyed. Between
 * the two, the listener reads the route from "estados" on every update and hands a
 * RequestSendPosition to Retrofit.sendata, so a route changed in preferences applies from the next
 * update. onBind returns null, so the service is started and stopped rather than bound.
 */
package colm.localhost.redqtime.base.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.web.Retrofit;
import colm.localhost.redqtime.base.data.web.models.RequestSendPosition;

/**
 * Runs while the rider is on a route: each location fix is sent to the backend with the route
 * stored under "RUTA" in "estados" and the install id.
 */
public class GPSTracker extends Service {

    private static final String TAG = "GPSTracker";
    /**
     * Passed to requestLocationUpdates as the minimum interval in milliseconds and the minimum
     * movement in meters between updates.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            SharedPreferences settings = getSharedPreferences("estados", MODE_PRIVATE);
            // An empty string is sent as the route when none is stored.
            String ruta = settings.getString("RUTA", "");
            new Retrofit().sendata(new RequestSendPosition(location.getLatitude(), location.getLongitude(),
                    ruta, Tools.getImei(GPSTracker.this)), GPSTracker.this, 0);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the location permission the request throws SecurityException; it is logged and
        // the service keeps running with no updates.
        try {
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, listener);
            }
        } catch (SecurityException e) {
            Print.e(TAG, e.getMessage(), e, false);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Must be the same listener instance that was registered, or the updates would not
            // stop.
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
