/*
 * Lists three ad pages, each pairing the ad card layout with an ad unit id. The development flavor
 * gives all three the same id; other flavors use a separate id per card.
 */
package colm.localhost.redqtime.base.ads;

import colm.localhost.redqtime.BuildConfig;
import colm.localhost.redqtime.R;

public enum AdCardPack {
    CARD1(R.layout.ad_card, BuildConfig.FLAVOR.equals("development") ? "ca-app-pub-3940256099942544/6300978111" : "YOUR_AD_UNIT_ID_CARD1"),
    CARD2(R.layout.ad_card, BuildConfig.FLAVOR.equals("development") ? "ca-app-pub-3940256099942544/6300978111" : "YOUR_AD_UNIT_ID_CARD2"),
    CARD3(R.layout.ad_card, BuildConfig.FLAVOR.equals("development") ? "ca-app-pub-3940256099942544/6300978111" : "YOUR_AD_UNIT_ID_CARD3");

    private int mLayoutResId;
    private String adUnitId;

    AdCardPack(int layoutResId, String adUnitId) {
        mLayoutResId = layoutResId;
        this.adUnitId = adUnitId;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
