// Stand-in for the ad type of the StartApp SDK.
package com.startapp.sdk.adsbase;

public class Ad {
}
