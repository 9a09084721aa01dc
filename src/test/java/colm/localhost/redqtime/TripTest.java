/*
 * Drives the trip flow across ActivityRecognizedService, QuestionsActivity, GPSTracker and
 * SplashActivity, with the "estados" preferences as the record every step reads and writes: ESTADO
 * holds the trip state and RUTA the route. Activity updates are built as ActivityRecognitionResult
 * extras and run through the service synchronously; what it does depends on activity type,
 * confidence, the stored state and connectivity. Backend calls are counted through BackendStandIn,
 * and setUp stores the current token as already sent so no token post mixes with the posts a test
 * counts.
 */
package colm.localhost.redqtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import colm.localhost.redqtime.base.commons.AppConfiguration.ESTADOS;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.notifications.CustomNotificationManager;
import colm.localhost.redqtime.base.services.ActivityRecognizedService;
import colm.localhost.redqtime.base.services.GPSTracker;
import colm.localhost.redqtime.base.views.QuestionsActivity;
import colm.localhost.redqtime.base.views.SplashActivity;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.BackendStandIn;

/** Trip detection, the trip question, position sharing and their rules. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * Taken from the enum so the tests compare the exact strings the app stores under ESTADO.
     */
    private static final String CAMINANDO = ESTADOS.CAMINANDO.getValue();
    private static final String EN_RUTA = ESTADOS.EN_RUTA.getValue();
    private static final String EN_VEHICULO_PERSONAL = ESTADOS.EN_VEHICULO_PERSONAL.getValue();

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;
    private SharedPreferences estados;

    @Before
    public void setUp() {
        Device.reset();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        estados = app.getSharedPreferences("estados", Context.MODE_PRIVATE);
        // The token counts as sent, so starting SplashActivity posts nothing here.
        estados.edit().putString("token", FirebaseInstanceId.getInstance().getToken()).commit();
    }

    /** Once tracking connects, a vehicle update with no state raises the question. */
    @Test
    public void vehicleUpdateRaisesTripQuestion() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent update = new Intent();
        // putIn stores the result in the intent's extras, where the service reads it back.
        result(DetectedActivity.IN_VEHICLE, 75).putIn(update);
        // Sending the requested intent with the update only records a service start under
        // Robolectric; the next lines fetch that start and run it.
        ActivityRecognitionClient.getRequestedIntent().send(app, 0, update);
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on this thread, so the notification exists by the
        // next line.
        Robolectric.buildIntentService(ActivityRecognizedService.class, started).create().handleIntent();

        Notification n = shadowOf(manager).getNotification(1);
        assertEquals("redqtime", n.getChannelId());
        assertEquals(QuestionsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The custom layout is inflated into a throwaway FrameLayout so its close button can be
        // clicked, which sends the close broadcast.
        n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.closeOnFlash).performClick();
        // Robolectric hands explicit broadcasts only to receivers with an intent filter; Android
        // hands this one to the receiver the manifest declares for it, as done here.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        // The first receiver declared for the intent is created by reflection and called directly,
        // after which notification 1 must be gone.
        ResolveInfo declared = app.getPackageManager().queryBroadcastReceivers(close, 0).get(0);
        ((BroadcastReceiver) Class.forName(declared.activityInfo.name).newInstance()).onReceive(app, close);
        assertNull(shadowOf(manager).getNotification(1));
    }

    /** No question when unsure (below 75), already on a route, or offline. */
    @Test
    public void vehicleUpdateWithoutQuestion() {
        // 74 sits one below the 75 the first test used, so this unsure update asks nothing.
        deliver(DetectedActivity.IN_VEHICLE, 74);
        assertNull(shadowOf(manager).getNotification(1));
        // Each step changes one condition at a time: confidence, then an EN_RUTA state, then no
        // network; the last call, with CAMINANDO and the network back, shows the path does ask, so
        // the earlier nulls come from the conditions.
        estados.edit().putString("ESTADO", EN_RUTA).commit();
        deliver(DetectedActivity.IN_VEHICLE, 90);
        assertNull(shadowOf(manager).getNotification(1));
        estados.edit().putString("ESTADO", CAMINANDO).commit();
        Device.network(false);
        deliver(DetectedActivity.IN_VEHICLE, 90);
        assertNull(shadowOf(manager).getNotification(1));
        Device.network(true);
        deliver(DetectedActivity.IN_VEHICLE, 90);
        assertNotNull(shadowOf(manager).getNotification(1));
    }

    /** Sure walking with no state or in a private vehicle is CAMINANDO, no route. */
    @Test
    public void walkingSetsWalkingState() {
        // At 74 even walking writes nothing, so ESTADO stays absent.
        deliver(DetectedActivity.WALKING, 74);
        assertFalse(estados.contains("ESTADO"));
        deliver(DetectedActivity.WALKING, 80);
        assertEquals(CAMINANDO, estados.getString("ESTADO", null));
        // RUTA is written as an empty string, not removed, so getString returns "" and not the
        // null default.
        assertEquals("", estados.getString("RUTA", null));
        // A private-vehicle state with a stored route is replaced the same way.
        estados.edit().putString("ESTADO", EN_VEHICULO_PERSONAL).putString("RUTA", "5").commit();
        deliver(DetectedActivity.WALKING, 80);
        assertEquals(CAMINANDO, estados.getString("ESTADO", null));
        assertEquals("", estados.getString("RUTA", null));
    }

    /** Walking while on a route ends the trip and stops sharing the position. */
    @Test
    public void walkingOnRouteEndsTrip() throws Exception {
        // Route 12 stored here is what the end-of-trip post must carry.
        estados.edit().putString("ESTADO", EN_RUTA).putString("RUTA", "12").commit();
        deliver(DetectedActivity.WALKING, 80);
        // The post is sent in the background, so the test waits for it before counting.
        Device.awaitPosts(1);
        List<BackendStandIn.Post> posts = BackendStandIn.posts();
        assertEquals(1, posts.size());
        assertEquals("/endTravel.php", posts.get(0).path);
        assertEquals("12", posts.get(0).fields.get("ruta"));
        assertEquals(Tools.getImei(app), posts.get(0).fields.get("imei"));
        assertEquals(CAMINANDO, estados.getString("ESTADO", null));
        // The stopped-service record shows GPSTracker was stopped, which ends its position posts.
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** From the notification, Sí, a route from the list and OK: on route, tracked, pushed. */
    @Test
    public void pickingRouteStartsTrip() throws Exception {
        // Stores the sendNotification flag as the remote flags would, before the trip starts;
        // startNotification is called directly instead of waiting on activity detection.
        app.getSharedPreferences("flags", Context.MODE_PRIVATE).edit().putBoolean("sendNotification", true).commit();
        new CustomNotificationManager().startNotification(app, "UrbanBusTime", "¿Estás en un trasporte público?");
        shadowOf(manager).getNotification(1).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Opening QuestionsActivity from the tap removes notification 1, as the next line checks.
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class, tap).setup().get();
        assertNull(shadowOf(manager).getNotification(1));
        // Sí shows the route search; typing "12" filters the list so its first item is "12 Norte -
        // Sur", the full name stored and pushed below.
        q.findViewById(R.id.yes).performClick();
        ((EditText) q.findViewById(R.id.edtrutas)).setText("12");
        ((ListView) q.findViewById(R.id.lsrutas)).performItemClick(null, 0, 0);
        // OK commits the choice; the push post goes out in the background, hence the wait.
        q.findViewById(R.id.okButton).performClick();
        Device.awaitPosts(1);

        assertEquals(EN_RUTA, estados.getString("ESTADO", null));
        assertEquals("12", estados.getString("RUTA", null));
        // The full route name becomes a key in "preferencias", the store whose keys the route list
        // also offers as saved routes.
        assertTrue(app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).contains("12 Norte - Sur"));
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<BackendStandIn.Post> posts = BackendStandIn.posts();
        assertEquals(1, posts.size());
        assertEquals("/sendPush.php", posts.get(0).path);
        assertEquals("12 Norte - Sur", posts.get(0).fields.get("ruta"));
        // The message ends in the form PushTest parses: text before '*', then a title whose part
        // after ':' is the route.
        assertTrue(posts.get(0).fields.get("mensaje").endsWith("* Mira mi viaje en la ruta:12 Norte - Sur"));
        assertTrue(q.isFinishing());
    }

    /**
     * A listed route that is not a known one (a saved route since dropped: the
     * only way the list offers one) is refused with "Ruta incorrecta"; No: a private vehicle.
     */
    @Test
    public void questionRefusesUnknownRouteAndTakesNo() {
        // With nothing typed, item 0 of the list is this saved route, which is not among the known
        // ones.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putString("7 Antigua", " - Guardada").commit();
        QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        q.findViewById(R.id.yes).performClick();
        ((ListView) q.findViewById(R.id.lsrutas)).performItemClick(null, 0, 0);
        q.findViewById(R.id.okButton).performClick();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Ruta incorrecta", message.getText().toString());
        assertFalse(estados.contains("ESTADO"));
        assertNull(shadowOf(app).getNextStartedService());

        q = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
        q.findViewById(R.id.no).performClick();
        // No stores EN_VEHICULO_PERSONAL with an empty route, as walking does, and closes the
        // activity.
        assertEquals(EN_VEHICULO_PERSONAL, estados.getString("ESTADO", null));
        assertEquals("", estados.getString("RUTA", null));
        assertTrue(q.isFinishing());
    }

    /** A fix while tracking is posted with the route and shows on that route's map. */
    @Test
    public void positionFixIsSharedOnItsRoute() throws Exception {
        // GPSTracker catches the SecurityException a missing permission raises, so without this
        // grant it would register no listener and no post would come.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        estados.edit().putString("ESTADO", EN_RUTA).putString("RUTA", "12").commit();
        // create registers the listener on the GPS provider; the route it posts is read from RUTA
        // at each update.
        Robolectric.buildService(GPSTracker.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.6);
        fix.setLongitude(-100.38806);
        fix.setTime(new Date().getTime());
        // simulateLocation hands the location to the registered listener; idling runs what that
        // delivery queued on the main looper.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        Device.awaitPosts(1);
        List<BackendStandIn.Post> posts = BackendStandIn.posts();
        assertEquals(1, posts.size());
        assertEquals("/setPosition.php", posts.get(0).path);
        assertEquals("20.6", posts.get(0).fields.get("latitud"));
        assertEquals("-100.38806", posts.get(0).fields.get("longitud"));
        assertEquals("12", posts.get(0).fields.get("ruta"));
        assertEquals(Tools.getImei(app), posts.get(0).fields.get("imei"));
        // RequestSendPosition holds no time, so this field is added on the way out; the check only
        // bounds it to within a minute of now.
        long sent = Long.parseLong(posts.get(0).fields.get("time"));
        assertTrue(Math.abs(new Date().getTime() - sent) < 60000);

        // Opening route 12 on SplashActivity with okButtonB loads that route's points onto the
        // map.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.edtrutas)).setText("12");
        ((ListView) splash.findViewById(R.id.lsrutas)).performItemClick(null, 0, 0);
        splash.findViewById(R.id.okButtonB).performClick();
        SupportMapFragment map = (SupportMapFragment) splash.getSupportFragmentManager().findFragmentById(R.id.map);
        Marker point = null;
        for (int i = 0; i < 100 && point == null; i++) { // the live listener shows a late write too
            ShadowLooper.idleMainLooper();
            for (Marker m : map.getGoogleMap().getMarkers()) {
                // Keeps the marker at the posted coordinates; its title below must equal the
                // posted time.
                point = m.getPosition().equals(new LatLng(20.6, -100.38806)) ? m : point;
            }
            // Sleeps only while nothing is found: at most 100 rounds of 50 ms, about 5 s in all.
            Thread.sleep(point == null ? 50 : 0);
        }
        assertNotNull(point);
        assertEquals(String.valueOf(sent), point.getTitle());
    }

    /**
     * One detected activity with the given type and confidence, stamped now, with elapsed time 0.
     */
    private static ActivityRecognitionResult result(int type, int confidence) {
        return new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(type, confidence)), new Date().getTime(), 0);
    }

    /** One activity update handed to the service, as its PendingIntent would start it. */
    private void deliver(int type, int confidence) {
        Intent update = new Intent(app, ActivityRecognizedService.class);
        result(type, confidence).putIn(update);
        // Runs the update on this thread, so assertions right after see its preference writes and
        // notifications.
        Robolectric.buildIntentService(ActivityRecognizedService.class, update).create().handleIntent();
    }
}
