// Stand-in for the Google UMP SDK (com.google.android.ump), which can't be had here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import standin.AdServer;

public final class UserMessagingPlatform {
    private static final int INTERNAL_ERROR = 1;
    private static final int INVALID_OPERATION = 3;

    /** Debug outcome: the next consent info update fails with this error (then it is cleared). */
    public static FormError debugUpdateFailure;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Shows the consent form (posted) when consent is required; the user's choice is stored. */
    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        boolean required = ConsentInformation.CONSENT_REQUIRED.equals(info.consentStatus());
        AdServer.post(() -> {
            if (!required) {
                listener.onConsentFormDismissed(null);
            } else {
                showForm(activity, info, listener);
            }
        });
    }

    /** Shows the privacy options form (posted); it fails when the form isn't required. */
    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        boolean required = info.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        AdServer.post(() -> {
            if (!required) {
                listener.onConsentFormDismissed(
                        new FormError(INVALID_OPERATION, "Privacy options form is not required."));
            } else {
                showForm(activity, info, listener);
            }
        });
    }

    private static void showForm(Activity activity, ConsentInformation info,
                                 ConsentForm.OnConsentFormDismissedListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onConsentFormDismissed(
                    new FormError(INTERNAL_ERROR, "The activity can't show the form."));
            return;
        }
        // No form appears: this stub records consent as obtained and dismisses at once, unlike the
        // UMP SDK, which shows a form and stores what the user chooses.
        info.storeConsent();
        listener.onConsentFormDismissed(null);
    }
}
