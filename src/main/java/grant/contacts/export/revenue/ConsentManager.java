/*
 * Wraps the Google User Messaging Platform consent information as a process-wide singleton, so ad
 * code can collect consent and ask whether ads may be requested. getInstance builds the object
 * from the first context it receives and returns that same object afterwards. gatherConsent first
 * requests a consent update, then loads and shows the form only if it is required. The update
 * failure and the form result both reach the same listener, and a null error there means no
 * failure was reported.
 */
package grant.contacts.export.revenue;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Any context passed after the first call is ignored.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null)
            instance = new ConsentManager(context);
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True only for REQUIRED; the other statuses, such as not required or unknown, give false.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void gatherConsent(Activity activity,
                                     OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // The debug settings are built with no options set.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // The success path goes on to the form, while an update failure skips it and reports its
        // error straight to the listener.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        e -> onConsentGatheringCompleteListener.consentGatheringComplete(e)
                ),
                e -> onConsentGatheringCompleteListener.consentGatheringComplete(e)
        );
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.isConsentFormAvailable();
    }

    // Clears the stored consent data
    public void reset() {
        if (consentInformation != null)
            consentInformation.reset();
    }

    public void showPrivacyOptionsForm(Activity activity,
                                       ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }
}
