// Stand-in for Google Mobile Ads' AdView: a plain light-grey View that shows no ad and calls
// nothing outside; it only keeps the last request handed to loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest lastRequest;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe0e0e0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        this.lastRequest = request;
    }

    public void destroy() {
        lastRequest = null;
    }

    /** For runs: the request most recently passed to loadAd, or null. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
