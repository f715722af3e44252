/*
 * Manages ad display for one Activity. The constructors keep the activity, fetch the consent
 * manager and start the StartApp SDK. initialize gathers consent and, once ads may be requested,
 * builds a single AdMob handler bound to the ad layout. Network classes may swap in another
 * AdHandler through setAdHandler, and lifecycle and interstitial calls go to whichever handler is
 * current. Interstitials are paced by counters in the shared Ads singleton, and an ad shown by one
 * of the counter methods resets them all.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.startapp.sdk.adsbase.StartAppSDK;

import grant.contacts.export.R;
import grant.contacts.export.cache.Ads;

public class Revenue {

    // Revenue module : Ad Display

    Activity context = null;
    LinearLayout adLayout = null;
    LinearLayout adSpace = null;
    AdAgent adAgent = AdAgent.ADMOB;
    /**
     * Current network handler, replaceable through setAdHandler; while it is null, every
     * forwarding method below does nothing.
     */
    AdHandler adHandler = null;
    /**
     * Set once by loadMainAds; StartApp and Unity read its interstitialAd to prefer AdMob
     * interstitials.
     */
    AdMob admob = null;

    boolean showBannerAds = true; // controls whether to display banner ads
    boolean initializeAdMobSDK = true;
    ConsentManager consent_manager = null;

    public int initialize_ads_count = 0;

    public Revenue( Activity context )
    {
        this.context = context;
        consent_manager = ConsentManager.getInstance( context );
        // Starts the StartApp SDK with an empty callback before any consent is gathered.
        StartAppSDK.initParams( context, "202612852" ).setCallback( () -> { } ).init();
    }

    public Revenue( Activity context, LinearLayout adLayout )
    {
        this.context = context;
        consent_manager = ConsentManager.getInstance( context );
        this.adLayout = adLayout;
        if( adLayout != null ) adLayout.removeAllViews();
        StartAppSDK.initParams( context, "202612852" ).setCallback( () -> { } ).init();
    }

    public void setAdSpace( LinearLayout adSpace ) { this.adSpace = adSpace; }
    public LinearLayout getAdSpace() { return adSpace; }

    // Set to false if you don't want to display banner ads
    public void showBannerAds( boolean show ) { this.showBannerAds = show; }
    public boolean getShowBannerAds() { return this.showBannerAds; }

    // Set to false if you don't want to initialize AdMob SDK
    public void initializeAdMobSDK( boolean show ) { this.initializeAdMobSDK = show; }
    public boolean getShouldInitializeAdMobSDK() { return this.initializeAdMobSDK; }

    public void initialize()
    {
        initialize_ads_count++;
        // loadAds runs now and again when consent gathering reports back, even with an error; the
        // admob check in loadMainAds keeps the two calls from building two handlers.
        consent_manager.gatherConsent( context, error -> {
            // Consent has been gathered.
            loadAds();
        });
        loadAds();
    }

    private void loadAds()
    {
        if( consent_manager.canRequestAds() ) loadMainAds();
    }

    public void loadMainAds()
    {
        if( admob != null ) return;
        admob = new AdMob( context, adLayout );
        admob.setRevenue( this );
        // setRevenue is called before initialize, and the handler that initialize returns becomes
        // the current one.
        adHandler = admob.initialize();
        adAgent = AdAgent.ADMOB;
    }


    // Hide the ad view while the dropdown menu is shown; without an ad layout there is none to hide
    public void manageDropDownMenu( ActionBar actionBar )
    {
        if( actionBar == null || adLayout == null ) return;
        actionBar.addOnMenuVisibilityListener( new ActionBar.OnMenuVisibilityListener()
        {
            @Override
            public void onMenuVisibilityChanged( boolean isVisible )
            {
                if( isVisible ) adLayout.setVisibility( View.INVISIBLE ); else adLayout.setVisibility( View.VISIBLE );
            }
        });
    }
    /**
     * Hides the remove-ads item only when Play Services is present and billing says ads are no
     * longer shown.
     */
    public static void manageMenuList( Context context, Menu menu )
    {
        if( Revenue.isGooglePlayServicesAvailable( context ) )
            if( !AdMobInAppBillingActivity.showAd( context ) ) menu.findItem( R.id.remove_ads ).setVisible( false );
    }

    /**
     * True under the same conditions that hide the remove-ads item in manageMenuList.
     */
    public static boolean removePayOption( Context context )
    {
        boolean remove = false;
        if( Revenue.isGooglePlayServicesAvailable( context ) )
            if( !AdMobInAppBillingActivity.showAd( context ) ) remove = true;
        return remove;
    }

    /**
     * Called before every interstitial, so one ad pushes back all triggers; the calling method
     * then adds one to its own counter after the reset.
     */
    public void resetAdCounters()
    {
        Ads.instance().refresh = 2;
        Ads.instance().task_done = 2;
        Ads.instance().back = 0;
        Ads.instance().tab_swipe = 1;
        Ads.instance().contact_loaded = -2;
    }

    /**
     * After an ad, back is 1; two presses raise it to 3 and the third press shows the next ad.
     * Without a handler it passes 5 and wraps to 0.
     */
    public void showFullScreenAds_BackPressed()
    {
        // Display the ad when the back counter reaches 3
        if( Ads.instance().back == 3 )
            if( adHandler != null )
            {
                resetAdCounters();
                adHandler.onShowInterstitial();
            }

        Ads.instance().back++;
        if( Ads.instance().back > 5 ) Ads.instance().back = 0;
    }

    /**
     * Any value above 0 after the increment falls to 0: from the reset value 2, one call leaves 0
     * and the next shows an ad, which again ends at 0.
     */
    public void showFullScreenAds_TaskDone()
    {
        // This happens right after an activity is done performing an action
        if( Ads.instance().task_done == 0 )
            if( adHandler != null )
            {
                resetAdCounters();
                adHandler.onShowInterstitial();
            }

        Ads.instance().task_done++;
        if( Ads.instance().task_done > 0 ) Ads.instance().task_done = 0;
    }

    public void showFullScreenAds_ContactsLoaded()
    {
        // Reset to -2, so two calls reach 0 and the third shows an ad; after its own ad it is -1,
        // and the second call shows.
        if( Ads.instance().contact_loaded == 0 )
            if( adHandler != null )
            {
                resetAdCounters();
                adHandler.onShowInterstitial();
            }
        Ads.instance().contact_loaded++;
        if( Ads.instance().contact_loaded > 0 ) Ads.instance().contact_loaded = 0;
    }

    public void showFullScreenAds_TabSwipe() {

        // After its own ad the counter is 2; swipes make 3, 4, then 5, which wraps to 0, so the
        // fourth swipe shows.
        if( Ads.instance().tab_swipe == 0 )
            if( adHandler != null )
            {
                resetAdCounters();
                adHandler.onShowInterstitial();
            }

        Ads.instance().tab_swipe++;
        // Wrap the swipe counter back to 0 so the ad is shown again on a later swipe
        if( Ads.instance().tab_swipe > 4 ) Ads.instance().tab_swipe = 0;
    }

    public void showFullScreenAds_Refresh() {
        // After its own ad, refresh is 3; two refreshes reach 5 and wrap to 0, and the third
        // shows.
        if( Ads.instance().refresh == 0 )
            if( adHandler != null )
            {
                resetAdCounters();
                adHandler.onShowInterstitial();
            }

        Ads.instance().refresh++;
        if( Ads.instance().refresh > 4 ) Ads.instance().refresh = 0;
    }


    public void setAdHandler( AdHandler adHandler )
    {
        this.adHandler = adHandler;
    }
    public AdHandler getAdHandler() { return this.adHandler; }

    public void setAdAgent( AdAgent adAgent ) { this.adAgent = adAgent; }
    public AdAgent getAdAgent() { return this.adAgent; }


    /**
     * Unlike the static version, this one does not check Play Services first.
     */
    public void manageMenuList( Menu menu )
    {
        if( !AdMobInAppBillingActivity.showAd( context ) ) menu.findItem( R.id.remove_ads ).setVisible( false );
    }

    public void removeAds()
    {
        // Without Play Services the purchase screen is not opened.
        if( isGooglePlayServicesAvailable( context ) )
        {
            Intent intent = new Intent( context, AdMobInAppBillingActivity.class );
            context.startActivity( intent );
        }
    }

    /**
     * Returns whether or not Google Play Services is available on the device.
     *
     * @param context The application context.
     * @return true if Google Play Services is available, false otherwise.
     */
    public static boolean isGooglePlayServicesAvailable( Context context ) {
        final int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(
                context );
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    public static enum AdAgent
    {
        ADMOB,
        UNITY,
        STARTAPP,
        FAKE_ADS
    }

    public interface AdHandler {
        public void onStart();
        public void onResume();
        public void onPause();
        public void onStop();
        public void onDestroy();
        public void onBackPressed();
        public void onShowInterstitial();
    }

    /**
     * Calls made before any handler is set are dropped.
     */
    public void onStart() { if( this.adHandler != null ) this.adHandler.onStart(); }
    public void onResume() { if( this.adHandler != null ) this.adHandler.onResume(); }
    public void onPause() { if( this.adHandler != null ) this.adHandler.onPause(); }
    public void onStop() { if( this.adHandler != null ) this.adHandler.onStop(); }
    public void onDestroy() { if( this.adHandler != null ) this.adHandler.onDestroy(); }
    public void onBackPressed() { if( this.adHandler != null ) this.adHandler.onBackPressed(); }
    public void onShowInterstitial() { if( this.adHandler != null ) this.adHandler.onShowInterstitial(); }

}
