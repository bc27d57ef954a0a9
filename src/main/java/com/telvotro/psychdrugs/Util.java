/*
 * Shared singleton for screen-size-dependent layout values, ad placement and preferences. init
 * measures the screen width in density-independent pixels and picks one of three size classes with
 * a matching button-bar height. It also creates a fresh interstitial ad whose listener flags when
 * the ad has loaded. maybeRunInterstitial counts page views, periodically requests a new
 * interstitial and shows it on the first call after it has loaded.
 */
package com.telvotro.psychdrugs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Util {

	static final String PREF_NAME = "MyPreferences";

	private enum MyScreenSize {SMALL, MEDIUM, LARGE}

    public static Util INSTANCE = new Util();

    int barHeight;
    boolean eligibleForAdFree = false;

    private Activity baseActivity;
    private MyScreenSize myScreenSize;
    private static final String FACEBOOK_BANNER_ID = "YOUR_BANNER_PLACEMENT_ID";
    private static final String FACEBOOK_INTERSTITIAL_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private InterstitialAd interstitialAd;

    /**
     * Starts at 5, so the first load request comes on the fourth call to maybeRunInterstitial (6,
     * 7, 8, 9). After that, a request comes every nine calls, since the count resets to 0.
     */
    private int adCount = 5;
    private boolean interstitialReady = false;

    void init(Activity activity) {

        baseActivity = activity;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp. For example, 1080 px at density 3.0 is 360 dp, which falls in SMALL, so
        // barHeight is 42 * 3.0 = 126 px.
        int effectiveWidth = (int) (metrics.widthPixels / metrics.density);

        if (effectiveWidth > 728) {
            myScreenSize = MyScreenSize.LARGE;
            barHeight = (int) (63 * metrics.density);
        }
        else if (effectiveWidth > 468) {
            myScreenSize = MyScreenSize.MEDIUM;
            barHeight = (int) (54 * metrics.density);
        }
        else {
            myScreenSize = MyScreenSize.SMALL;
            barHeight = (int) (42 * metrics.density);
        }

        // Instantiate an InterstitialAd object, releasing the one made for an earlier page; the
        // new one is not loaded yet.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new InterstitialAd(baseActivity, FACEBOOK_INTERSTITIAL_ID);
        interstitialReady = false;

        InterstitialAdListener listener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {}

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialReady = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        };

        interstitialAd.setAdListener(listener);

    }


    int getLargeFontSize() {
        // Before init, myScreenSize is null and matches neither case, so these getters return the
        // SMALL values.
        return (myScreenSize == MyScreenSize.LARGE) ? 30 : ((myScreenSize == MyScreenSize.MEDIUM) ? 24 : 18);
    }

    int getSmallFontSize() {
        return (myScreenSize == MyScreenSize.LARGE) ? 26 : ((myScreenSize == MyScreenSize.MEDIUM) ? 20 : 14);
    }

    int getLargePadding() {
        return (myScreenSize == MyScreenSize.LARGE) ? 40 : ((myScreenSize == MyScreenSize.MEDIUM) ? 30 : 20);
    }

    int getSmallPadding() {
        return (myScreenSize == MyScreenSize.LARGE) ? 20 : ((myScreenSize == MyScreenSize.MEDIUM) ? 15 : 10);
    }

    void addFacebookAd(Activity activity, int viewId) {

        // Instantiate an AdView object.
        AdView adView = new AdView(activity, FACEBOOK_BANNER_ID,
                myScreenSize == MyScreenSize.LARGE ? AdSize.BANNER_HEIGHT_90
                        : AdSize.BANNER_HEIGHT_50);



        LinearLayout layout = (LinearLayout) activity.findViewById(viewId);

        // Add the ad view to your activity layout
        layout.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    void onResume(Activity activity) {
        maybeRunInterstitial();
    }

    /**
     * Called from TopicsPage.onCreate, from TopicsPage.onResume through onResume, and from each
     * DetailsPage.updateDetails. It requires init to have run, since interstitialAd is created
     * there.
     */
    void maybeRunInterstitial() {
        adCount++;

        if (adCount == 9) {
            adCount = 0;
            interstitialAd.loadAd();
        }
        if (interstitialReady) {
            // The flag is cleared before show, so each loaded ad is shown at most once.
            interstitialReady = false;
            interstitialAd.show();
        }
    }


    /**
     * init must have run first, as baseActivity is set there.
     */
    SharedPreferences getSharedPreferences() {
        return baseActivity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call; its changes take effect only after it is committed or
     * applied.
     */
    SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

}
