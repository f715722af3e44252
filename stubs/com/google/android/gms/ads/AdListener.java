// Stand-in for the banner listener of Google Mobile Ads.
package com.google.android.gms.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(LoadAdError adError);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
