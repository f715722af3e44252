/*
 * Serves StartApp banner and interstitial ads as a Revenue ad handler. initialize starts the SDK,
 * and its completion callback records consent, then builds the banner and loads an interstitial.
 * setRevenue must be called before that callback runs, since banner creation reads the Revenue. A
 * failed banner hands the Revenue over to a GrantAds handler, and interstitial requests prefer an
 * already loaded AdMob interstitial.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartApp implements Revenue.AdHandler {

    Activity context;
    Revenue revenue = null;
    LinearLayout adLayout;

    // Interstitial Ads
    private StartAppAd interstitialAd = null;

    public StartApp( Activity context, LinearLayout adLayout )
    {
        this.context = context;
        this.adLayout = adLayout;
    }

    /**
     * Returns this even when ads are switched off by billing, so the caller always gets a handler
     * to store.
     */
    public Revenue.AdHandler initialize()
    {
        // Return this if user has paid for no ads
        if( !AdMobInAppBillingActivity.showAd( context ) ) return this;

        StartAppSDK.initParams( context, "202612852" ).setCallback( () -> {
            // Consent is recorded, stamped with the current time, before any ad is created.
            StartAppSDK.setUserConsent( context, "pas", System.currentTimeMillis(), false );
            createBannerAd();
            createInterstitialAds();
        } ).init();

        return this;
    }

    public void setRevenue( Revenue revenue ) { this.revenue = revenue; }

    public void createBannerAd() {

        if( !this.revenue.getShowBannerAds() ) return;

        // Return if user has paid for no ads
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        Banner banner = new Banner(context, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.d( "StartApp", "banner - onReceiveAd" );
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Fall back to another ad network
                GrantAds ads = new GrantAds( context, adLayout );
                ads.setRevenue( revenue );
                // From here Revenue forwards calls to GrantAds, so this object's interstitial is
                // no longer reached through Revenue.
                revenue.setAdHandler( ads.initialize() );
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onImpression(View view) {

            }
        });

        // Without a layout the banner is built but never loaded or shown.
        if( adLayout != null )
        {
            adLayout.removeAllViews();
            adLayout.addView( banner );
            banner.loadAd();
        }
    }

    public void createInterstitialAds()
    {
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        // Load the interstitial ad.
        interstitialAd = new StartAppAd( context );
        // Each call replaces any earlier interstitial; failures are only logged and the object
        // stays in place.
        interstitialAd.loadAd( new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.d( "StartApp", "interstitial - onReceiveAd" );
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d( "StartApp", "interstitial - onFailedToReceiveAd" );
            }
        });
    }

    public void displayInterstitial()
    {
        // Don't display ads if the user has paid to remove them
        if( !AdMobInAppBillingActivity.showAd( context ) ) return;

        // Prefer a loaded AdMob interstitial
        if( revenue.admob != null ) if( revenue.admob.interstitialAd != null ) { revenue.admob.displayInterstitial(); return; }
        // Otherwise the StartApp interstitial is shown if one was created.
        if( this.interstitialAd != null ) this.interstitialAd.showAd();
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
