package colm.localhost.redqtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import colm.localhost.redqtime.base.commons.AppConfiguration;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.firebase.FireBaseDataBase;
import colm.localhost.redqtime.base.views.SplashActivity;

import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStandIn;

/**
 * Plays the phone's part under Robolectric where the app reads the device: its networks carry
 * type names, as a phone's do.
 */
public final class Device {

    private Device() {
    }

    /**
     * A fresh phone for each run: network on, the backend stand-in listening with nothing received,
     * an empty database, and none of the process-wide state an earlier run left in the app.
     */
    public static void reset() {
        BackendStandIn.start();
        BackendStandIn.clear();
        FireBaseDataBase.clearQuery();
        FireBaseDataBase.query = null;
        FirebaseDatabase.getInstance().getReference().setValue(null);
        ReflectionHelpers.setStaticField(SplashActivity.class, "pushRoute", null);
        ReflectionHelpers.setStaticField(Tools.class, "policyDialog", null);
        ReflectionHelpers.setStaticField(Tools.class, "thermoAlertDialog", null);
        AppConfiguration.isAdPager = false;
        network(true);
    }

    /**
     * Waits for the app's calls to the backend stand-in, then runs what they posted to the main
     * thread.
     */
    public static void awaitPosts(int count) throws InterruptedException {
        for (int i = 0; i < 100 && BackendStandIn.posts().size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    public static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        String[] names = {"WIFI", "MOBILE"};
        for (int i = 0; i < types.length; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, types[i], 0, true, connected);
            ReflectionHelpers.setField(info, "mTypeName", names[i]);
            shadowOf(cm).setNetworkInfo(types[i], info);
        }
    }
}
