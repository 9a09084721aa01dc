/*
 * Feeds a ViewPager one page per AdCardPack constant, in declaration order. Each page inflates the
 * card's layout, adds a banner AdView with the card's unit id as its last child, and requests an
 * ad, registering test devices from Constants in the development flavor. destroyItem detaches the
 * page and destroys that AdView.
 */
package colm.localhost.redqtime.base.ads;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import colm.localhost.redqtime.BuildConfig;
import colm.localhost.redqtime.base.commons.Constants;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdPagerAdapter extends PagerAdapter {
    private Context mContext;

    public AdPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Load {@link AdView} to the parent {@link ViewGroup}.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The position indexes the enum's constants, so it must lie within 0..getCount()-1.
        AdCardPack adCardPack = AdCardPack.values()[position];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating without attaching applies the parent's layout params, and the explicit addView
        // then attaches the page once.
        ViewGroup layout = (ViewGroup) inflater.inflate(
                adCardPack.getLayoutResId(), collection, false);
        collection.addView(layout);

        AdView adView = generateAdView(adCardPack.getAdUnitId());
        layout.addView(adView);

        AdRequest adRequest;
        if (BuildConfig.FLAVOR.equals("development")) {
            AdRequest.Builder adRequestB = new AdRequest.Builder();

            for (String adsDevice : Constants.TEST_ADS_DEVICES) {
                adRequestB.addTestDevice(adsDevice);
            }
            adRequest = adRequestB.build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);

        return layout;
    }

    /**
     * A banner-sized ad, centred, with wrap-content width and match-parent height.
     */
    private AdView generateAdView(String adUnitId) {
        AdView adView = new AdView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        return adView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // view is the card layout returned by instantiateItem for this position.
        collection.removeView((View) view);
        // The page's ad view was added last in instantiateItem.
        ((AdView) ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1)).destroy();
    }

    @Override
    public int getCount() {
        return AdCardPack.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the page view itself, so identity comparison is enough.
        return view == object;
    }

}
