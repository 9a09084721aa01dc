// Stand-in for Firebase's FirebaseInstanceIdService: each start is taken as a token refresh, so
// onStartCommand calls onTokenRefresh and then stops that start.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when the token changes; subclasses send the new token on. */
    public void onTokenRefresh() {
    }
}
