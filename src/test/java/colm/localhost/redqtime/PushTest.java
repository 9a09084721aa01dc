/*
 * Feeds raw message strings to MyFirebaseMessagingService, checks what reaches
 * NotificationManager's shadow, then follows each notification's content intent to the activity it
 * starts. setUp runs Device.reset so no post, database data or static app state from an earlier
 * test leaks in. The first test also seeds a database point so the map opened from the push has a
 * marker to check; the second covers title-only messages, two pushes side by side and a message
 * with no route.
 */
package colm.localhost.redqtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import colm.localhost.redqtime.base.services.MyFirebaseMessagingService;
import colm.localhost.redqtime.base.views.SplashActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages and their parsing. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;

    @Before
    public void setUp() {
        Device.reset();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push becomes a notification; tapping it opens the map on its route's buses. */
    @Test
    public void pushOpensItsRouteOnTheMap() throws Exception {
        // The point sits under rutas/12 so that opening route 12 from the notification finds a
        // marker at these coordinates.
        Map<String, Object> point = new HashMap<>();
        point.put("latitud", "20.6");
        point.put("longitud", "-100.38806");
        point.put("fecha", String.valueOf(new Date().getTime()));
        FirebaseDatabase.getInstance().getReference("rutas/12/rider").setValue(point);

        // The text before '*' becomes the notification text and the rest, including its leading
        // space, becomes the title.
        receive("12.30 18/12/2026* Mira mi viaje en la ruta:12 Norte - Sur");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("redqtime", n.getChannelId());
        assertEquals(" Mira mi viaje en la ruta:12 Norte - Sur", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("12.30 18/12/2026", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent only records the activity start, which getNextStartedActivity
        // then returns.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The token counts as sent, so the start makes no post that could outlive this test.
        app.getSharedPreferences("estados", Context.MODE_PRIVATE).edit()
                .putString("token", FirebaseInstanceId.getInstance().getToken()).commit();
        // The opened intent carries the route extra into SplashActivity; idling lets the database
        // read deliver the seeded point as a marker.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        SupportMapFragment map = (SupportMapFragment) splash.getSupportFragmentManager().findFragmentById(R.id.map);
        boolean found = false;
        for (Marker m : map.getGoogleMap().getMarkers()) {
            // |= keeps found true once any marker matches, whatever the order of the markers.
            found |= m.getPosition().equals(new LatLng(20.6, -100.38806));
        }
        assertTrue(found);
    }

    /** Without '*' the whole message is the title; each push opens its own route; without ':' nothing is shown. */
    @Test
    public void pushMessageParsing() throws Exception {
        receive("Ruta:25 Diagonal");
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Ruta:25 Diagonal", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With no '*' there is no text; the empty default covers an absent extra.
        assertEquals("", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT, "")));
        assertEquals("25 Diagonal", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ruta"));

        // A later push shows beside it, and each notification opens its own message's route.
        SystemClock.sleep(1000);
        receive("Ruta:5 Centro");
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification each : shown) {
            each.contentIntent.send();
            String title = each.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            // split(":")[1] takes the text after the colon, "25 Diagonal" or "5 Centro"; the
            // started activity is read right after each send, so each route is paired with its own
            // notification.
            assertEquals(title.split(":")[1], shadowOf(app).getNextStartedActivity().getStringExtra("ruta"));
        }

        // Clearing first makes the emptiness check below speak only for the next push.
        manager.cancelAll();
        // This message has '*' but no ':', so no route can be read and no notification appears.
        receive("Hola* sin ruta");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Delivers one data message as Firebase would: a start of the messaging service. */
    private static void receive(String msg) {
        // Builds, creates and starts the service as a real delivery would, with the message in the
        // "msg" extra.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("msg", msg))
                .create().startCommand(0, 1);
    }
}
