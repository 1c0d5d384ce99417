// Stand-in for the Google UMP SDK (com.google.android.ump), which can't be had here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import standin.AdServer;

/**
 * The consent state, kept in the app's SharedPreferences so that it outlives one call; reset()
 * clears it.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final String CONSENT_UNKNOWN = "UNKNOWN";
    static final String CONSENT_REQUIRED = "REQUIRED";
    static final String CONSENT_NOT_REQUIRED = "NOT_REQUIRED";
    static final String CONSENT_OBTAINED = "OBTAINED";

    private static final String PREFS = "standin_ump_consent";
    private static final String KEY_CONSENT = "consent_status";
    private static final String KEY_PRIVACY_OPTIONS = "privacy_options_status";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Answers (posted) as the consent server would: EEA users need consent and the privacy
     * options form; others, and users under the age of consent, need neither. Consent already
     * obtained is kept. The debug outcome UserMessagingPlatform.debugUpdateFailure fails it.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        FormError failure = UserMessagingPlatform.debugUpdateFailure;
        UserMessagingPlatform.debugUpdateFailure = null;
        // No request leaves the device: the answer is worked out here from the parameters and
        // posted.
        AdServer.post(() -> {
            if (failure != null) {
                onFailure.onConsentInfoUpdateFailure(failure);
                return;
            }
            ConsentDebugSettings debug = params.consentDebugSettings;
            // Without debug settings that force testing with the EEA geography this is always
            // false, so consent is never required in this stub; the UMP SDK instead asks its
            // server, which judges by where the device is.
            boolean inEea = debug != null && debug.forceTesting
                    && debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            boolean required = inEea && !params.tagForUnderAgeOfConsent;
            String consent = !required ? CONSENT_NOT_REQUIRED
                    : CONSENT_OBTAINED.equals(consentStatus()) ? CONSENT_OBTAINED : CONSENT_REQUIRED;
            prefs.edit()
                    .putString(KEY_CONSENT, consent)
                    .putString(KEY_PRIVACY_OPTIONS, (required
                            ? PrivacyOptionsRequirementStatus.REQUIRED
                            : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name())
                    .apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(prefs.getString(KEY_PRIVACY_OPTIONS,
                PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    public boolean canRequestAds() {
        String consent = consentStatus();
        return CONSENT_OBTAINED.equals(consent) || CONSENT_NOT_REQUIRED.equals(consent);
    }

    public void reset() {
        prefs.edit().clear().apply();
    }

    String consentStatus() {
        return prefs.getString(KEY_CONSENT, CONSENT_UNKNOWN);
    }

    /** The user's choice in a form, stored. */
    void storeConsent() {
        prefs.edit().putString(KEY_CONSENT, CONSENT_OBTAINED).apply();
    }
}
