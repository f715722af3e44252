/*
 * Shows AdMob banner and interstitial ads for an Activity unless the remove-ads purchase flag is
 * stored. setRevenue must be called before initialize, because initialize and createBannerAd read
 * the shared Revenue. If the banner fails to load, a Unity handler built on the same activity and
 * layout replaces this one in Revenue. interstitialAd holds at most one preloaded ad;
 * displayInterstitial shows it once and then requests the next. On every resume the purchase is
 * checked again, and when it is owned the banner and the ad space are hidden.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMob implements Revenue.AdHandler {
    /**
     * Stays null until setRevenue runs; initialize, createBannerAd and the banner failure callback
     * read it without a null check.
     */
    Revenue revenue = null;
    Activity context;
    LinearLayout adLayout;

    public AdMob(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
    }

    public Revenue.AdHandler initialize() {
        // When ads are removed, the handler is still returned. adView then stays null, so the
        // lifecycle methods below do nothing.
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return this;
        }

        // The SDK starts on its own thread with an empty completion callback, so the banner and
        // interstitial requests below are sent without waiting for it.
        if (revenue.getShouldInitializeAdMobSDK()) {
            //initialize AdMob SDK
            new Thread(() -> {
                MobileAds.initialize(context, (initializationStatus) -> {
                });
            }).start();
        }

        createBannerAd();
        createInterstitialAds();

        return this;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    public void createBannerAd() {
        // The banner depends on this Revenue flag, but createInterstitialAds does not, so
        // interstitials still load when banners are off.
        if (!revenue.getShowBannerAds()) {
            return;
        }

        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }

        // Each call builds a new AdView and overwrites the field, so pause, resume and destroy act
        // only on the latest banner.
        adView = new AdView(context);
        AdSize adSize = AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        adView.setAdUnitId(Keys.ADMOB_BANNER_AD_ID);

        // Without a container the banner is never attached, but it is still configured and loaded.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(adView);
        }

        //initialize ads
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The fallback gets the same Revenue, and the handler it returns from initialize
                // is registered in place of this one.
                Unity unityAdHandler = new Unity(context, adLayout);
                unityAdHandler.setRevenue(revenue);
                revenue.setAdHandler(unityAdHandler.initialize());
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        if (adView != null) {
            adView.loadAd(adRequest);
        }
    }

    public void createInterstitialAds() {
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous, so interstitialAd stays null until onAdLoaded fires, and a
        // failed load clears it.
        InterstitialAd.load(context, Keys.ADMOB_FULLSCREEN_AD_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void displayInterstitial() {
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }
        // Nothing is shown while no ad has loaded or the last load failed.
        if (interstitialAd != null) {
            interstitialAd.show(context);
            // An interstitial can be shown only once, so it is dropped and the next one is
            // requested right after showing.
            interstitialAd = null;
            createInterstitialAds();
        }
    }

    //AdMob Ads
    private AdView adView = null;
    /**
     * Public because GrantAds reads it through revenue.admob to see whether an AdMob interstitial
     * is ready before falling back to its own.
     */
    public InterstitialAd interstitialAd = null;

    //AdMob In App Purchase System
    public void validateAdMobPurchase() {
        // The check below reads whatever flag is stored right now; the billing listeners that
        // VerifyAdPurchase registers may change it later.
        AdMobInAppBillingActivity.VerifyAdPurchase(context);
        // Once the purchase is owned, the banner views are cleared, the options menu is rebuilt
        // and Revenue's ad space is hidden.
        if (!AdMobInAppBillingActivity.showAd(context)) {
            //AdView
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.invalidate();
            }
            //Menu RemoveAds
            context.invalidateOptionsMenu();
            if (revenue != null) {//ads container
                LinearLayout adSpace = revenue.getAdSpace();
                if (adSpace != null) {
                    adSpace.setVisibility(View.GONE);
                }
            }
        }
    }

    private AdSize getFullWidthAdaptiveSize() {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }

    /**
     * Start, back press and stop need no work here; only the banner is paused, resumed and
     * destroyed.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // The purchase is checked again on each resume, so buying in the billing screen removes
        // the ads on return.
        if (adView != null) {
            adView.resume();
        }

        validateAdMobPurchase();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
