// Stand-in for the StartApp SDK entry point: initialization completes; its ads fail to load (see StartAppAd, Banner).
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppSDK {
    public static class InitParams {
        private Runnable callback;

        public InitParams setCallback(Runnable callback) {
            this.callback = callback;
            return this;
        }

        public void init() {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public static InitParams initParams(Context context, String appId) {
        return new InitParams();
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
