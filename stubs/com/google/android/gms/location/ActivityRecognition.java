// Stand-in for Play services' ActivityRecognition entry point: the API token and a client factory.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");

    private ActivityRecognition() {}

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
