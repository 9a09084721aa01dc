/*
 * Robolectric tests for the nearby-routes search. It asks for location permission, then takes a
 * start point (the device location or a map long press) and a destination (another long press). It
 * then searches in the background and lists the matching routes, each of which can be drawn or
 * tracked. The third test calls the private rutasCercanas through reflection, to check the 500 m
 * rule and the choice between a route's outward and return lines.
 */
package colm.localhost.redqtime.base.views;

import static colm.localhost.redqtime.base.views.MapScreenRun.launch;
import static colm.localhost.redqtime.base.views.MapScreenRun.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import colm.localhost.redqtime.Device;
import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.Constants;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Routes passing near two points, and the 500 m rule it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyRoutesTest {

    /**
     * INTERNET and fine location together; the permission request is expected to name fine
     * location at index 1.
     */
    private static final String[] LOCATION = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void setUp() {
        Device.reset();
    }

    /**
     * The search finishes on a background thread. This polls up to 100 times with 20 ms sleeps,
     * about two seconds, idling the main looper each time so the results' UI updates can run.
     */
    private static void awaitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void nearbyRoutesAreFoundShownAndTracked() throws Exception {
        SplashActivity activity = launch();
        View button = activity.findViewById(R.id.btnRCercanas);
        View controls = activity.findViewById(R.id.Rlcontrolsbusca);

        // No location permission yet: it is asked for, and the search goes on once granted.
        button.performClick();
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(1, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, controls.getVisibility());

        // "Use my location" puts the start at the device's position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(20.58806);
        here.setLongitude(-100.40);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS location is set before the dialog's positive button is pressed, so
        // "use my location" finds it. The start marker then lands on it, and rbVoy is checked so
        // the next point is the destination.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        GoogleMap map = map(activity);
        assertEquals(new LatLng(20.58806, -100.40), map.getMarkers().get(0).getPosition());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbVoy)).isChecked());

        // A long press sets the destination and the search runs in the background.
        map.longClick(new LatLng(20.58806, -100.37));
        View results = activity.findViewById(R.id.frameList);
        awaitVisible(results);
        ListView list = activity.findViewById(R.id.lslitarutas);
        assertEquals(1, list.getAdapter().getCount());

        // Each row shows or hides its route's line in its own colour.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5 Centro", ((CheckBox) row.findViewById(R.id.cbNumberRuta)).getText().toString());
        ((CheckBox) row.findViewById(R.id.cbNumberRuta)).setChecked(true);
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.parseColor(Constants.ColoresRutas[0]), map.getPolylines().get(0).getColor());
        // Passing the old row back as convertView refreshes it, so its toggle now reads "Ocultar".
        // Clicking it removes the line.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("Ocultar", ((TextView) row.findViewById(R.id.txtMostrar)).getText().toString());
        row.findViewById(R.id.txtMostrar).performClick();
        assertTrue(map.getPolylines().isEmpty());

        // "Rastrear" loads that route as a picked one.
        row.findViewById(R.id.btnRastrear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5 Centro", ((EditText) activity.findViewById(R.id.edtrutas)).getText().toString());
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(2, map.getPolylines().size());
        assertNotNull(ReflectionHelpers.getStaticField(
                colm.localhost.redqtime.base.data.firebase.FireBaseDataBase.class, "query"));
    }

    @Test
    public void noRouteNearBothPointsShowsTheDialogAndTheButtonReturnsToTheMap() throws Exception {
        // The permission is granted up front, so the button goes straight to the start-point
        // dialog. That dialog is dismissed so the start can be set with a long press.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SplashActivity activity = launch();
        activity.findViewById(R.id.btnRCercanas).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        GoogleMap map = map(activity);
        map.longClick(new LatLng(20.50, -100.30));
        map.longClick(new LatLng(20.51, -100.29));
        Dialog dialog = null;
        // Polls for the no-routes dialog in the same way as awaitVisible, since the search result
        // arrives from the background thread.
        for (int i = 0; i < 100 && (dialog == null || !dialog.isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals(activity.getString(R.string.no_rutas),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Pressing the button again closes the search: the controls hide and every marker is
        // removed.
        activity.findViewById(R.id.btnRCercanas).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.Rlcontrolsbusca).getVisibility());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void routeCountsWithinFiveHundredMetresOutwardThenReturn() throws Exception {
        SplashActivity activity = launch();
        // Start met before the destination along the outward path: the outward line.
        Map<String, JSONArray> found = search(activity, new LatLng(20.58806, -100.40), new LatLng(20.58806, -100.37));
        assertEquals(-100.42, found.get("5 Centro").getJSONArray(0).getDouble(0), 1e-9);
        assertEquals(1, found.size());
        // Destination met first outward: the return line is tried and kept.
        found = search(activity, new LatLng(20.58806, -100.37), new LatLng(20.58806, -100.40));
        assertEquals(-100.36, found.get("5 Centro").getJSONArray(0).getDouble(0), 1e-9);
        // A destination 600 m off every line: no route.
        found = search(activity, new LatLng(20.58806, -100.40), new LatLng(20.59346, -100.37));
        assertTrue(found.isEmpty());
    }

    /**
     * rutasCercanas is private, so it is called through reflection with the start and destination
     * as LatLng parameters. It returns each matched route's name mapped to the line that was kept.
     */
    private static Map<String, JSONArray> search(SplashActivity activity, LatLng estoy, LatLng voy) {
        return ReflectionHelpers.callInstanceMethod(activity, "rutasCercanas",
                ReflectionHelpers.ClassParameter.from(LatLng.class, estoy),
                ReflectionHelpers.ClassParameter.from(LatLng.class, voy));
    }
}
