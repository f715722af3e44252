// Stand-in for the banner size of Unity Ads; nothing is ever shown, so the size is not kept.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
