/*
 * Robolectric tests for the map screen: its first start, loading a picked route with live rider
 * markers, the loading timeout, the freshness limit on points, how the drawn route is chosen, and
 * leaving with back. Rider points are written to the "rutas" tree through MapScreenRun.putPoint
 * before or after launch. The main looper is then idled, so listener callbacks reach the map, and
 * the map is inspected through its fragment. Device.reset() runs before each test, so stored
 * preferences and network state don't leak between tests.
 */
package colm.localhost.redqtime.base.views;

import static colm.localhost.redqtime.base.views.MapScreenRun.launch;
import static colm.localhost.redqtime.base.views.MapScreenRun.map;
import static colm.localhost.redqtime.base.views.MapScreenRun.pickRoute;
import static colm.localhost.redqtime.base.views.MapScreenRun.putPoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import colm.localhost.redqtime.Device;
import colm.localhost.redqtime.R;
import colm.localhost.redqtime.base.commons.Constants;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The start, live buses on a route, leaving; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Before
    public void setUp() {
        Device.reset();
    }

    /**
     * Compares coordinates with exact double equality, so a marker only counts if it sits at the
     * very values written by putPoint.
     */
    private static boolean hasMarkerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTheMapScreenWithSavedRoutesFirst() {
        // Saves "12 Norte - Sur" as a favourite before launch. The list should then show it first,
        // followed by every entry of Constants.routes, which is why the count is one more than
        // routes.length.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE)
                .edit().putString("12 Norte - Sur", " - Guardada").commit();
        SplashActivity activity = launch();

        ListView routes = activity.findViewById(R.id.lsrutas);
        assertEquals(Constants.routes.length + 1, routes.getAdapter().getCount());
        assertEquals("12 Norte - Sur", routes.getAdapter().getItem(0));
        assertEquals(Constants.routes[0], routes.getAdapter().getItem(1));
        // OK stays disabled until a route is selected in the list.
        assertFalse(activity.findViewById(R.id.okButtonB).isEnabled());
        assertTrue(((Switch) activity.findViewById(R.id.swEnfocar)).isChecked());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLastRequest());
        assertNotNull(map(activity));
        // On a first run the tutorial frame is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial).getVisibility());
        // The privacy policy is prepared, not shown, and the network is there: no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startWithoutNetworkShowsTheDialog() {
        // With the network turned off before launch, the start shows an alert with msg_internet as
        // its message.
        Device.network(false);
        launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_internet),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pickedRouteShowsItsLinesAndLiveBuses() {
        // Rider "rider-a" is one minute old, inside the freshness limit, so it should be drawn
        // once route 12 loads.
        putPoint("12", "rider-a", 20.59, -100.388, 1);
        SplashActivity activity = launch();
        ((EditText) activity.findViewById(R.id.edtrutas)).setText("12");
        ListView routes = activity.findViewById(R.id.lsrutas);
        // Typing "12" filters the list to a single matching entry.
        assertEquals(1, routes.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.okButtonB).isEnabled());
        shadowOf(routes).performItemClick(0);
        assertTrue(activity.findViewById(R.id.okButtonB).isEnabled());

        activity.findViewById(R.id.okButtonB).performClick();
        // The progress dialog opens on OK and closes only once the looper has delivered the route
        // data.
        assertTrue(activity.mProgressDialog.isShowing());
        ShadowLooper.idleMainLooper();

        GoogleMap map = map(activity);
        assertFalse(activity.mProgressDialog.isShowing());
        // Route 12 draws two lines, and the camera centres on the only rider.
        assertEquals(2, map.getPolylines().size());
        assertTrue(hasMarkerAt(map, 20.59, -100.388));
        assertEquals(new LatLng(20.59, -100.388), map.getCameraTarget());

        // A new rider shows up live and the camera follows it, until swEnfocar is turned off.
        putPoint("12", "rider-b", 20.60, -100.387, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(hasMarkerAt(map, 20.60, -100.387));
        assertEquals(new LatLng(20.60, -100.387), map.getCameraTarget());
        ((Switch) activity.findViewById(R.id.swEnfocar)).setChecked(false);
        putPoint("12", "rider-c", 20.61, -100.386, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(hasMarkerAt(map, 20.61, -100.386));
        assertEquals(new LatLng(20.60, -100.387), map.getCameraTarget());

        // Once the route's last rider leaves, no bus stays on the map; its lines do.
        for (String rider : new String[] {"rider-a", "rider-b", "rider-c"}) {
            // Removes all three riders, so the route has no points left. The markers must go, but
            // the two route lines stay.
            FirebaseDatabase.getInstance().getReference("rutas/12").child(rider).removeValue();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(hasMarkerAt(map, 20.60, -100.387) || hasMarkerAt(map, 20.61, -100.386));
        assertEquals(2, map.getPolylines().size());

        Switch details = activity.findViewById(R.id.swDetalles);
        // The switch works in reverse: checking swDetalles hides the LyDetail panel, and
        // unchecking shows it again.
        details.setChecked(true);
        assertEquals(View.GONE, activity.findViewById(R.id.LyDetail).getVisibility());
        details.setChecked(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LyDetail).getVisibility());
    }

    @Test
    public void loadingIndicatorClosesAfterItsOwnThirtySeconds() {
        SplashActivity activity = launch();
        // The indicator's animation loops: its frames follow the clock, not run ahead of it.
        ShadowChoreographer.setPaused(true);
        activity.muestraIndicador(false, true, true);
        // Worked timeline: the first call would time out at 30 s. The second call comes at 20 s,
        // and its own timeout falls at 50 s. At 35 s the dialog is still open, so the first
        // timeout did not fire. At 50 s it has closed and the timeout toast is shown.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Loading again within the thirty seconds: the first timeout no longer counts.
        activity.muestraIndicador(false, true, true);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(activity.mProgressDialog.isShowing());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(activity.mProgressDialog.isShowing());
        assertEquals(activity.getString(R.string.timeout_indicator), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyPointsWithinTheTimeLimitAreShown() {
        int limit = Constants.LIMIT_TIME_POINT;
        // One point is written a minute inside Constants.LIMIT_TIME_POINT and one two minutes past
        // it. Only the first may get a marker, and having a fresh point means no no-data toast.
        putPoint("5", "fresh", 20.58, -100.40, limit - 1);
        putPoint("5", "stale", 20.57, -100.41, limit + 2);
        SplashActivity activity = launch();
        pickRoute(activity, "5 Centro");
        ShadowLooper.idleMainLooper();
        assertTrue(hasMarkerAt(map(activity), 20.58, -100.40));
        assertFalse(hasMarkerAt(map(activity), 20.57, -100.41));
        assertNull(ShadowToast.getLatestToast());

        // Once the only fresh rider leaves, the route counts as without data.
        FirebaseDatabase.getInstance().getReference("rutas").child("5").child("fresh").removeValue();
        ShadowLooper.idleMainLooper();
        assertFalse(hasMarkerAt(map(activity), 20.58, -100.40));
        assertEquals(activity.getString(R.string.no_data_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineRouteComesFromTheBoxThenThePushedRoute() throws Exception {
        // The launch intent carries a "ruta" extra, which becomes the route used when the search
        // box is empty.
        Intent pushed = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("ruta", "25 Diagonal");
        SplashActivity activity = launch(pushed);
        GoogleMap map = map(activity);
        EditText box = activity.findViewById(R.id.edtrutas);
        LatLng first25 = new LatLng(20.56, -100.42);
        LatLng first5 = new LatLng(20.58806, -100.42);

        // Empty box: the pushed route.
        map.clear();
        activity.setLineRoute();
        assertEquals(first25, map.getPolylines().get(0).getPoints().get(0));
        // The placeholder "Rutas" counts as empty.
        box.setText("Rutas");
        map.clear();
        activity.setLineRoute();
        assertEquals(first25, map.getPolylines().get(0).getPoints().get(0));
        // The box's entry wins, by its first word.
        box.setText("5 Centro");
        map.clear();
        activity.setLineRoute();
        assertEquals(2, map.getPolylines().size());
        assertEquals(first5, map.getPolylines().get(0).getPoints().get(0));
        // A route with no paths draws nothing.
        box.setText("99 Ninguna");
        map.clear();
        activity.setLineRoute();
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void backTurnsDetailsOffThenNeedsTwoPresses() {
        SplashActivity activity = launch();
        Switch details = activity.findViewById(R.id.swDetalles);
        details.setChecked(true);

        // The first back press only unchecks swDetalles. The second shows the exit toast, and only
        // the third finishes the activity.
        activity.onBackPressed();
        assertFalse(details.isChecked());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Presiona nuevamente para salir", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
