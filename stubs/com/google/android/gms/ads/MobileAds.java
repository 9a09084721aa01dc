// Stand-in for Google Mobile Ads' MobileAds: there is no ads SDK to start, so initialize does
// nothing and contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {
        // Nothing to start: the AdView stand-in never fetches ads.
    }
}
