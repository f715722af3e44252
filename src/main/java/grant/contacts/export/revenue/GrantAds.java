package grant.contacts.export.revenue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.widget.LinearLayout;

import grant.custom.ads.AdsManager;

/**
 * Provides ads through the AdsManager library as a banner in adLayout and as a fallback for
 * interstitials. setRevenue must come before initialize, because createBannerAd reads Revenue's
 * flags. After a banner loads, and while revenue.initialize_ads_count is below 2, rotation pauses.
 * With a network, a 30-second task then frees AdsManager, clears revenue.admob and runs
 * revenue.initialize again; without one, rotation resumes. displayInterstitial prefers an AdMob
 * interstitial already loaded through revenue.admob. The handler field carries the delayed task,
 * and onDestroy cancels it.
 */
public class GrantAds implements Revenue.AdHandler {
    Revenue revenue = null;
    Activity context;
    LinearLayout adLayout;
    public AdsManager ads_manager;
    boolean auto_cancel = true;
    /**
     * Runs the delayed re-initialization; onDestroy drops it so it never outlives the screen.
     */
    Handler handler = new Handler();

    public GrantAds(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
        // AdsManager is created even when ads are removed or adLayout is null. The banner code
        // below skips those cases, but displayInterstitial still uses it.
        this.ads_manager = new AdsManager(context, adLayout);
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    public void setAutoCancel(boolean auto_cancel) {
        this.auto_cancel = auto_cancel;
    }

    public Revenue.AdHandler initialize() {
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return this;
        }

        createBannerAd();
        createInterstitialAds();
        return this;
    }

    public void createBannerAd() {
        if (adLayout == null) {//ads container
            return;//ads not supported in this activity
        }

        if (!revenue.getShowBannerAds()) {
            return;
        }

        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }

        if (this.ads_manager != null) {
            this.ads_manager.setOnAdChangedListener(new AdsManager.OnAdChangedListener() {
                @Override
                public void onBannerAdLoaded() {
                    // Once the count reaches 2, the loaded banner keeps running and no retry is
                    // scheduled.
                    if (revenue.initialize_ads_count >= 2) {
                        return;
                    }

                    // Rotation is paused before the network check. The offline branch resumes it,
                    // and the online branch leaves it paused until the retry frees the resources.
                    if (ads_manager != null) {
                        ads_manager.pause();
                    }

                    if (!canBrowseTheInternet(context)) {
                        if (ads_manager != null) {
                            ads_manager.resume();
                        }
                    } else {
                        // The wait is 30000 ms, or 30 seconds. The task runs on the handler's
                        // looper and is dropped by onDestroy.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ads_manager != null) {
                                    ads_manager.destroyResources();
                                }
                                if (revenue != null) {
                                    // Cleared before revenue.initialize() runs again, so
                                    // displayInterstitial stops delegating to the previous AdMob
                                    // instance.
                                    revenue.admob = null;
                                    //re-initialize
                                    revenue.initialize();
                                }
                            }
                        }, 30000);
                    }
                }

                @Override
                public void onBannerAdPaused() {

                }

                @Override
                public void onBannerAdResumed() {

                }

                @Override
                public void onBannerAdDestroyed() {

                }
            });

            this.ads_manager.showBannerAds();
        }
    }

    public void createInterstitialAds() {
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }

        //no interstitial ads are loaded here
    }

    public void displayInterstitial() {
        if (!AdMobInAppBillingActivity.showAd(context)) {
            return;
        }

        // If an AdMob interstitial is loaded, AdMob shows it and AdsManager is skipped. If
        // revenue.admob is null or has no ad yet, AdsManager shows one.
        if (revenue.admob != null) {
            if (revenue.admob.interstitialAd != null) {
                revenue.admob.displayInterstitial();
                return;
            }
        }

        if (this.ads_manager != null) {
            this.ads_manager.showInterstitialAds();
        }
    }

    public static boolean canBrowseTheInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int version = Build.VERSION.SDK_INT;
        // Below API 23, the older NetworkInfo call is used, and a null ConnectivityManager is
        // caught as a NullPointerException and gives false.
        if (version < Build.VERSION_CODES.M) {
            try {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            } catch (NullPointerException npe) {
                return false;
            }
        } else {
            // From API 23, only Wi-Fi, cellular or Ethernet transports count. Any other transport,
            // or no capabilities at all, gives false.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Rechecked on every resume, as AdMob does, so a purchase made in the billing screen ends
        // the banner rotation and the remove-ads menu entry on return.
        if (!AdMobInAppBillingActivity.showAd(context)) {
            // Cancels the pending retry and frees AdsManager before the container and the menu are
            // reset.
            onDestroy();
            if (adLayout != null) adLayout.removeAllViews();
            context.invalidateOptionsMenu();
            return;
        }
        if (ads_manager != null) {
            ads_manager.resume();
        }
    }

    @Override
    public void onPause() {
        if (ads_manager != null) {
            ads_manager.pause();
        }
    }

    @Override
    public void onBackPressed() {
        if (ads_manager != null) {
            // Frees AdsManager on back press; the delayed retry is cancelled only in onDestroy.
            ads_manager.destroyResources();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // A null token removes every pending post on this handler, including the 30-second retry.
        handler.removeCallbacksAndMessages(null);
        if (ads_manager != null) {
            ads_manager.destroyResources();
        }
    }
}
