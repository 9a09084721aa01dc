/*
 * Sends each refreshed Firebase registration token to the app's server, together with the device
 * identifier from Tools.getImei, through the Retrofit helper.
 */
package colm.localhost.redqtime.base.services;

import colm.localhost.redqtime.base.commons.Print;
import colm.localhost.redqtime.base.commons.Tools;
import colm.localhost.redqtime.base.data.web.Retrofit;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceIDSer";

    /**
     * Firebase calls this when the token is created or rotated; the current token is read here and
     * sent at once.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Print.d(TAG, "Refreshed tk" + refreshedToken);

        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(String refreshedToken) {
        Retrofit mRetrofit = new Retrofit();
        mRetrofit.setToken(refreshedToken, Tools.getImei(this) ,this, 0);
    }
}
