// Stand-in for the CrashlyticsCore kit: an inert Fabric kit; nothing is collected or sent.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    public CrashlyticsCore() {}
}
