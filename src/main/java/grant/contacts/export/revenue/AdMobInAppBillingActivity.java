/*
 * Runs a full-screen screen that sells the remove-ads product through IapConnector and stores
 * ownership in preferences. It also offers static helpers that the ad handlers call. The flag is
 * an integer preference keyed by Keys.IN_APP_PRODUCT_KEY, where 1 means owned and any other value
 * means ads are shown. onCreate connects billing and registers listeners. Buying the product
 * stores 1 and closes the screen, and onStop destroys the connector. VerifyAdPurchase builds a
 * separate connector on any activity, whose listeners rewrite the flag.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.MutableLiveData;

import com.limurse.iap.DataWrappers;
import com.limurse.iap.IapConnector;
import com.limurse.iap.PurchaseServiceListener;

import grant.contacts.export.R;
import grant.contacts.export.utility.PreferenceUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//in-app purchase
public class AdMobInAppBillingActivity extends AppCompatActivity {

    /**
     * Holds the activity so the anonymous listeners below, where this means the listener, can
     * reach it for preferences and finish.
     */
    Context context;

    //in-app billing manager
    MutableLiveData<Boolean> isBillingClientConnected = new MutableLiveData<>();
    IapConnector iapConnector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_in_app_billing);
        context = this;

        //in-app billing manager
        isBillingClientConnected.setValue(false);

        // There is one in-app product, and no subscription keys are passed.
        List<String> inAppProductKey = Collections.singletonList(Keys.IN_APP_PRODUCT_KEY);
        List<String> inAppSubscriptionKey = new ArrayList<>();
        List<String> allKeys = new ArrayList<>();
        boolean enableLogging = true;

        iapConnector = new IapConnector(this, inAppProductKey, inAppSubscriptionKey, allKeys, Keys.PLAY_LICENSE_KEY, enableLogging);

        //Lifecycle Based Billing Client Connection Updates
        iapConnector.addBillingClientConnectionListener((isSuccess, billingResponseCode) -> {
            isBillingClientConnected.setValue(isSuccess);
        });

        //add purchase listener
        iapConnector.addPurchaseListener(new PurchaseServiceListener() {
            @Override
            public void onPricesUpdated(@NonNull Map iapKeyPrices) {
                // A price update starts the purchase flow at once, so the flow can open without a
                // button tap.
                removeAds();
            }

            @Override
            public void onProductPurchased(@NonNull DataWrappers.PurchaseInfo details) {
                // Only the remove-ads SKU sets the flag. finish then returns to the calling
                // activity, whose ad handler checks showAd again on resume.
                if (details.getSku().equals(Keys.IN_APP_PRODUCT_KEY)) {
                    PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 1);
                    finish();
                }
            }

            @Override
            public void onProductRestored(@NonNull DataWrappers.PurchaseInfo details) {
                // A restored purchase of any other SKU writes 0, which clears the flag.
                if (details.getSku().equals(Keys.IN_APP_PRODUCT_KEY)) {
                    PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 1);
                } else {
                    PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 0);
                }
            }
        });

        final AppCompatButton btnRemoveAds = findViewById(R.id.remove_ads);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final View view = v;
                // The tapped button is hidden for 50 ms before the action runs. An invisible view
                // takes no clicks, so a second tap in that window is ignored.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        removeAds();
                    }
                }, 50);
            }
        });

        final AppCompatButton btnCancel = findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final View view = v;
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        finish();
                    }
                }, 50);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The connection is released each time the screen stops, not only when it is destroyed.
        end();
    }

    private void end() {
        if (iapConnector != null) {
            iapConnector.destroy();
        }
    }

    private void removeAds() {
        if (iapConnector != null) {
            iapConnector.purchase(this, Keys.IN_APP_PRODUCT_KEY, null, null);
        }
    }

    /**
     * A missing preference reads as the default 0 and gives true. A stored 1 gives false, and any
     * other value, such as 2, gives true.
     */
    public static boolean showAd(@NonNull Context context) {
        int inAppProductKey = PreferenceUtility.getIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 0);
        return inAppProductKey != 1;
    }

    public static void VerifyAdPurchase(Activity context) {
        final MutableLiveData<Boolean> isBillingClientConnected = new MutableLiveData<>();
        isBillingClientConnected.setValue(false);

        //in-app billing manager
        List<String> inAppProductKey = Collections.singletonList(Keys.IN_APP_PRODUCT_KEY);
        List<String> inAppSubscriptionKey = new ArrayList<>();
        List<String> allKeys = new ArrayList<>();
        boolean enableLogging = true;

        // This call returns nothing; the listeners below are its only way to change the stored
        // flag.
        IapConnector iapConnector = new IapConnector(context, inAppProductKey, inAppSubscriptionKey, allKeys, Keys.PLAY_LICENSE_KEY, enableLogging);

        //Lifecycle Based Billing Client Connection Updates
        iapConnector.addBillingClientConnectionListener((isSuccess, billingResponseCode) -> {
            isBillingClientConnected.setValue(isSuccess);
        });

        //add purchase listener
        iapConnector.addPurchaseListener(new PurchaseServiceListener() {

            @Override
            public void onProductPurchased(@NonNull DataWrappers.PurchaseInfo purchaseInfo) {

            }

            @Override
            public void onPricesUpdated(@NonNull Map iapKeyPrices) {
                // A price update here resets the flag to 0, and a restore of the remove-ads SKU
                // sets it back to 1.
                PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 0);
            }

            @Override
            public void onProductRestored(@NonNull DataWrappers.PurchaseInfo details) {
                if (details.getSku().equals(Keys.IN_APP_PRODUCT_KEY)) {
                    PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 1);
                } else {
                    PreferenceUtility.saveIntegerPreference(context, Keys.IN_APP_PRODUCT_KEY, 0);
                }
            }
        });
    }
}
