/*
 * Reads the stored US privacy string from the default shared preferences of the given context. The
 * android.preference API is deprecated, which is why the warning is suppressed.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import android.preference.PreferenceManager

internal class SharedPreferencesProvider(private val context: Context) {
    /** The IAB US privacy string the app stores, or null. */
    @Suppress("DEPRECATION")
    fun getCcpaConsent(): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString("IABUSPrivacy_String", null)
}
