// Stand-in for the billing connector of the limurse in-app-purchase library: connects and reports prices, but nothing is ever bought.
package com.limurse.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapConnector {
    public interface BillingClientConnectionListener {
        void onConnected(boolean isSuccess, int billingResponseCode);
    }

    // Billing response code for a successful connection.
    private static final int OK = 0;

    private static final List<IapConnector> liveConnectors = new ArrayList<>();

    private final Context context;
    private final List<String> inAppKeys;
    private final List<PurchaseServiceListener> purchaseListeners = new ArrayList<>();

    public IapConnector(Context context, List<String> inAppKeys, List<String> subscriptionKeys, List<String> allKeys,
                        String licenseKey, boolean enableLogging) {
        this.context = context;
        this.inAppKeys = inAppKeys;
        liveConnectors.add(this);
    }

    public void addBillingClientConnectionListener(BillingClientConnectionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConnected(true, OK));
    }

    public void addPurchaseListener(PurchaseServiceListener listener) {
        purchaseListeners.add(listener);
        Map<String, DataWrappers.ProductDetails> prices = new HashMap<>();
        for (String key : inAppKeys) {
            prices.put(key, new DataWrappers.ProductDetails());
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onPricesUpdated(prices));
        for (String key : inAppKeys) {
            if (store(context).getBoolean(key, false)) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onProductRestored(new DataWrappers.PurchaseInfo(key)));
            }
        }
    }

    // The store is out of reach, so the purchase flow ends with nothing bought.
    public void purchase(Activity activity, String sku, String obfuscatedAccountId, String obfuscatedProfileId) {
    }

    public void destroy() {
        liveConnectors.remove(this);
    }

    // The store's record of what was bought, which later connectors report as restored.
    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("iap_store", Context.MODE_PRIVATE);
    }

    // The only way a purchase is ever reported: a test's own call.
    public static void reportPurchaseForTest(Context context, String sku) {
        store(context).edit().putBoolean(sku, true).apply();
        for (IapConnector connector : liveConnectors) {
            for (PurchaseServiceListener listener : connector.purchaseListeners) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onProductPurchased(new DataWrappers.PurchaseInfo(sku)));
            }
        }
    }
}
