// Stand-in for Play services' ActivityRecognitionResult: the probable activities at one moment,
// carried in an Intent as a Serializable extra under EXTRA_KEY.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_KEY =
            "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final ArrayList<DetectedActivity> probableActivities;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time,
                                     long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<>(probableActivities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return Collections.unmodifiableList(probableActivities);
    }

    public static boolean hasResult(Intent intent) {
        return extractResult(intent) != null;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_KEY)) return null;
        Serializable extra = intent.getSerializableExtra(EXTRA_KEY);
        return extra instanceof ActivityRecognitionResult ? (ActivityRecognitionResult) extra : null;
    }

    /** For runs: writes this result into intent under EXTRA_KEY, as the device would. */
    public void putIn(Intent intent) {
        intent.putExtra(EXTRA_KEY, this);
    }
}
