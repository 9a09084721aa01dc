// Stand-in for Firebase's FirebaseMessagingService: each start is taken as one incoming message;
// the intent's "from" string extra is the sender and every other String extra is the data payload.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String from = null;
        Map<String, String> data = new LinkedHashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) continue;
                if ("from".equals(key)) {
                    from = (String) value;
                } else {
                    data.put(key, (String) value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each incoming message; subclasses handle it. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
