// Stand-in for the Tappx Android SDK, which can't be had here.
package com.tappx.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps what it is told in the app's private preferences, where it can be read back. */
public class TappxPrivacyManager {
    static final String PREFS = "tappx_privacy";
    private final SharedPreferences prefs;

    TappxPrivacyManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void grantPersonalInfoConsent() {
        prefs.edit().putBoolean("personal_info_consent", true).apply();
    }

    public boolean hasPersonalInfoConsent() {
        return prefs.getBoolean("personal_info_consent", false);
    }

    public void setGDPRConsent(String tcString) {
        prefs.edit().putString("gdpr_consent", tcString).apply();
    }

    public String getGDPRConsent() {
        return prefs.getString("gdpr_consent", null);
    }

    public void setUSPrivacy(String usPrivacy) {
        prefs.edit().putString("us_privacy", usPrivacy).apply();
    }

    public String getUSPrivacy() {
        return prefs.getString("us_privacy", null);
    }
}
