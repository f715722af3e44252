// Stand-in for the show options of Unity Ads.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
