// Stand-in for the Crashlytics kit: an inert Fabric kit; no crash reports are collected or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {}
}
