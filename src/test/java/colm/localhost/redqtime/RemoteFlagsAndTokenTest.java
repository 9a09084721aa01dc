package colm.localhost.redqtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.firebase.FireBaseDataBase;
import colm.localhost.redqtime.base.services.MyFirebaseInstanceIDService;
import colm.localhost.redqtime.base.views.SplashActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

/** Remote flags and token registration, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFlagsAndTokenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseDatabase db = FirebaseDatabase.getInstance();

    @Before
    public void setUp() {
        Device.reset();
    }

    /** At start, variables and variables2 are copied into the flags preferences. */
    @Test
    public void startCopiesRemoteFlags() throws Exception {
        db.getReference("variables/expectedUsers").setValue(40L);
        db.getReference("variables2/sendNotification").setValue(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        SharedPreferences flags = app.getSharedPreferences("flags", Context.MODE_PRIVATE);
        assertEquals(40L, flags.getLong("expectedUsers", 0));
        assertTrue(flags.getBoolean("sendNotification", false));
        Device.awaitPosts(1); // the start's token post, so it cannot reach the next test
    }

    /** A text or a fraction in either node is left out. */
    @Test
    public void remoteFlagsOfOtherTypesAreIgnored() {
        db.getReference("variables/name").setValue("x");
        db.getReference("variables2/ratio").setValue(0.5);
        FireBaseDataBase.getVariablesFromServer(app);
        FireBaseDataBase.getVariablesFromServerAuxTemp(app);
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences("flags", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** A start with a new token saves it and posts it with the install id. */
    @Test
    public void startRegistersNewToken() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Device.awaitPosts(1);
        List<BackendStandIn.Post> posts = BackendStandIn.posts();
        assertEquals(1, posts.size());
        assertEquals("/setToken.php", posts.get(0).path);
        assertEquals(tokenFields(), posts.get(0).fields);
        assertEquals(token(), app.getSharedPreferences("estados", Context.MODE_PRIVATE).getString("token", null));
    }

    /** A start with the token already sent posts nothing; a refresh posts it. */
    @Test
    public void tokenIsPostedOnlyWhenNewOrRefreshed() throws Exception {
        app.getSharedPreferences("estados", Context.MODE_PRIVATE).edit().putString("token", token()).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        Device.awaitPosts(1);
        List<BackendStandIn.Post> posts = BackendStandIn.posts();
        assertEquals(1, posts.size());
        assertEquals(tokenFields(), posts.get(0).fields);
    }

    /** Rule of Retrofit's calls: a failed post is tried once more, and only once. */
    @Test
    public void failedPostIsRetriedOnce() throws Exception {
        BackendStandIn.failNext(1);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        awaitPostsIdling(2);
        assertEquals(2, BackendStandIn.posts().size());
        assertEquals(token(), BackendStandIn.tokens().get(Tools.getImei(app)));

        BackendStandIn.clear();
        BackendStandIn.failNext(2);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        awaitPostsIdling(3); // waits its full bound: a third post must not come
        assertEquals(2, BackendStandIn.posts().size());
        assertTrue(BackendStandIn.tokens().isEmpty());
    }

    private static String token() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    private Map<String, String> tokenFields() {
        Map<String, String> fields = new HashMap<>();
        fields.put("token", token());
        fields.put("imei", Tools.getImei(app));
        return fields;
    }

    /** Polls (5 s at most) while running the main looper, where failures trigger the retries. */
    private static void awaitPostsIdling(int count) throws InterruptedException {
        for (int i = 0; i < 100 && BackendStandIn.posts().size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }
}
