// Stand-in for Play services' ActivityRecognitionClient: no sensors are read; requestActivityUpdates
// records the PendingIntent (process-wide) so a run can deliver results through it,
// and answers with an already-successful Task.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {
    private static PendingIntent requestedIntent;

    private final Context context;

    ActivityRecognitionClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (ActivityRecognitionClient.class) {
            requestedIntent = callbackIntent;
        }
        return Tasks.forResult(null);
    }

    /** For runs: the PendingIntent of the latest requestActivityUpdates, or null. */
    public static synchronized PendingIntent getRequestedIntent() {
        return requestedIntent;
    }
}
