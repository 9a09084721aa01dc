package colm.localhost.redqtime.base.views;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import colm.localhost.redqtime.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * What the map screen's tests do as a rider would: launch it, pick a route, read its map.
 */
final class MapScreenRun {

    private MapScreenRun() {
    }

    static SplashActivity launch(Intent intent) {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SplashActivity launch() {
        return launch(null);
    }

    static GoogleMap map(SplashActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    /**
     * Types the text, picks the first entry of the filtered list and presses OK.
     */
    static void pickRoute(SplashActivity activity, String typed) {
        ((EditText) activity.findViewById(R.id.edtrutas)).setText(typed);
        shadowOf((ListView) activity.findViewById(R.id.lsrutas)).performItemClick(0);
        activity.findViewById(R.id.okButtonB).performClick();
    }

    /**
     * A rider's point as the backend stores it, minutesAgo old.
     */
    static void putPoint(String route, String imei, double lat, double lng, long minutesAgo) {
        Map<String, Object> point = new HashMap<>();
        point.put("latitud", String.valueOf(lat));
        point.put("longitud", String.valueOf(lng));
        point.put("fecha", String.valueOf(System.currentTimeMillis() - minutesAgo * 60000));
        FirebaseDatabase.getInstance().getReference("rutas").child(route).child(imei).setValue(point);
    }
}
