/*
 * Singleton used by both Vungle adapters for SDK-wide actions. init starts the Vungle SDK and only
 * logs the outcome. isThrowableMessage null-checks error objects coming from Vungle callbacks, so
 * the message can be read without a null dereference. setGDPR works out the consent status from
 * the adapter's age-gate data and sends it to the SDK.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;

import com.ixtenix.ads.interfaces.Adapter;
import com.ixtenix.funnetworks.util.Logger;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleManager {

    // Constants ==========================================================================================================

    private static final String TAG = Logger.createTag(VungleManager.class);

    // Singleton ==========================================================================================================

    private static final VungleManager INSTANCE = new VungleManager();

    /**
     * Always returns the single eagerly created instance.
     */
    public static VungleManager getInstance() {
        return INSTANCE;
    }

    // Static =============================================================================================================

    private static String CONSENT_MESSAGE_VERSION = "1.0.0";

    // Constructor ========================================================================================================

    private VungleManager() {

    }

    // Public =============================================================================================================

    public synchronized void init(Activity activity, final String appId, final String placementId) {

        // Uses the application context rather than the activity. Success is only logged and no
        // state is kept here, so callers track for themselves whether they have called init.
        Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.debug(TAG, "init success");
            }

            @Override
            public void onError(final Throwable throwable) {
                // Invalid or null errors are logged inside isThrowableMessage, so this branch only
                // handles a readable message.
                if (isThrowableMessage(throwable)) {
                    String err = throwable.getMessage();

                    // When the message is exactly "10009", the app id and placement id are added
                    // to the log line to help trace the failure.
                    if (err.equals("10009")) {
                        err += " (Could not init with the placements specified). AppId = " + appId + ", Placements = " + placementId;
                    }

                    String fnName = "init failure";
                    Logger.debug(TAG, fnName + ": %s", err);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        });
    }

    public boolean isThrowableMessage(Throwable throwable) {
        // True only when both the throwable and its message are non-null. Otherwise it logs which
        // part was missing; for example, a RuntimeException with a null message logs "Throwable
        // message is null [RuntimeException]."
        boolean result = throwable != null && throwable.getMessage() != null;
        if (!result) {
            String err = throwable != null ? "Throwable message is null" : "Error throwable is null.";
            if (throwable != null) {
                String name = throwable.getClass().getSimpleName();
                err += name == null ? "." : (" [" + name + "].");
            }

            Logger.debug(TAG, err);
        }
        return result;
    }

    public void setGDPR(Adapter adapter) {
        // Starts opted out. It becomes opted in only when the user is in a GDPR country, the
        // adapter is in IBA mode, and the age-gate data holds consent for a provider matching the
        // adapter's network name. Example: in a non-GDPR country the user stays opted out.
        Vungle.Consent consent = Vungle.Consent.OPTED_OUT;
        if (adapter.getAgeGateInfo().isGdprCountry() && adapter.isIBAMode()) {
            String providerName = adapter.getNetworkName().toString();
            if (adapter.getAgeGateInfo().haveConsentForProvider(providerName)) {
                consent = Vungle.Consent.OPTED_IN;
            }
        }

        // Called on every use, with the same fixed consent message version each time.
        Vungle.updateConsentStatus(consent, CONSENT_MESSAGE_VERSION);
    }
}
