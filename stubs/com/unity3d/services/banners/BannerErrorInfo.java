// Stand-in for the banner error of Unity Ads.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
