/*
 * Serves Unity Ads banner and interstitial ads as a Revenue ad handler. initialize starts the SDK;
 * on success it builds a banner sized to the screen width and loads an interstitial. On
 * initialization or banner failure it hands Revenue over to a new StartApp handler. A flag set by
 * the load callbacks decides whether an interstitial can be shown, though an already loaded AdMob
 * interstitial is preferred. setRevenue must be called before the callbacks run, as they read the
 * Revenue.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class Unity implements Revenue.AdHandler {

    Activity context;
    Revenue revenue = null;
    LinearLayout adLayout;

    boolean initialised = false;

    /**
     * Set by the interstitial load callbacks; displayInterstitial shows the Unity ad only while it
     * is true.
     */
    boolean full_screen_ad_loaded = false;

    /**
     * These start at 320 by 50. setScaledWidthAndHeight overwrites both, and since it scales from
     * the current values, later calls keep the same ratio.
     */
    int banner_width = 320;
    int banner_height = 50;

    public Unity( Activity context, LinearLayout adLayout )
    {
        this.context = context;
        this.adLayout = adLayout;
    }

    public void setRevenue( Revenue revenue ) { this.revenue = revenue; }

    public Revenue.AdHandler initialize()
    {
        // Returns this without starting the SDK when billing has switched ads off.
        if( !AdMobInAppBillingActivity.showAd( context ) ) return this;

        UnityAds.initialize( context, "5736267", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                initialised = true;

                createBannerAd();
                createInterstitialAds();
            }

            @Override
            public void onInitializationFailed( UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                initialised = false;

                // Fall back to another ad network
                loadAlternateAds();
            }
        });

        return this;
    }

    /**
     * Each call builds and initializes a new StartApp handler and makes it Revenue's current one,
     * so later calls and lifecycle events stop reaching this object.
     */
    public void loadAlternateAds()
    {
        StartApp api = new StartApp( context, adLayout );
        api.setRevenue( revenue );
        revenue.setAdHandler( api.initialize() );
    }

    public void createBannerAd()
    {
        if( !this.revenue.getShowBannerAds() ) return;

        // Return if user has paid for no ads
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        // On the first call the banner size follows the screen width in dp: for 411 dp wide it
        // becomes 411 by 64, since 411 times 50 over 320 is 64.2.
        setScaledWidthAndHeight( getScreenWidth() );

        BannerView banner = new BannerView( context, "Banner_Android", new UnityBannerSize( banner_width, banner_height ) );
        banner.setListener( new BannerView.IListener() {
            @Override
            public void onBannerLoaded( BannerView bannerView) {
            }

            @Override
            public void onBannerClick( BannerView bannerView) {
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                // Load alternate ad agent
                loadAlternateAds();
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerView) {
            }
        });
        // The banner loads even with no layout, but it is attached only when a layout exists.
        banner.load();

        if( adLayout != null )
        {
            adLayout.removeAllViews();
            adLayout.addView( banner );
        }
    }

    public void createInterstitialAds()
    {
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        // The load result only updates the flag; a failure here does not trigger the StartApp
        // fallback.
        UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                full_screen_ad_loaded = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                full_screen_ad_loaded = false;
            }
        });

    }

    public void displayInterstitial()
    {
        // Don't display ads if the user has paid to remove them
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        // Prefer a loaded AdMob interstitial
        if( revenue.admob != null ) if( revenue.admob.interstitialAd != null ) { revenue.admob.displayInterstitial(); return; }
        // With no successful load, nothing is shown.
        if( this.full_screen_ad_loaded )
        {
            UnityAds.show( context, "Interstitial_Android", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                }

                @Override
                public void onUnityAdsShowStart(String s) {
                }

                @Override
                public void onUnityAdsShowClick(String s) {
                }

                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                }
            });
        }
    }

    /**
     * Multiplies before dividing in double precision, then truncates: a width of 360 gives 360 *
     * 50 / 320 = 56.25, so the banner is 360 by 56.
     */
    public void setScaledWidthAndHeight( int new_width ) {
        // Scale the banner to the new width, keeping its aspect ratio.
        final double scaled_height = (double) new_width * banner_height / banner_width;
        this.banner_width = new_width;
        this.banner_height = (int) scaled_height;
    }

    /**
     * Returns the width in density-independent pixels, truncated: 1080 px at density 2.625 gives
     * 411.43, returned as 411.
     */
    private int getScreenWidth() {
        // Use WindowMetrics on API level 30+, display metrics on older API levels.
        float widthPixels;
        float density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = context.getWindowManager().getCurrentWindowMetrics().getBounds().width();
            density = context.getResources().getDisplayMetrics().density;
        } else {
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            widthPixels = outMetrics.widthPixels;
            density = outMetrics.density;
        }
        return (int) (widthPixels / density);
    }



    /**
     * Lifecycle callbacks need no work for this network and are empty.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }


}
