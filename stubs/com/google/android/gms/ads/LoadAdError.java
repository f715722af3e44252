// Stand-in for the load error of Google Mobile Ads.
package com.google.android.gms.ads;

public class LoadAdError {
}
