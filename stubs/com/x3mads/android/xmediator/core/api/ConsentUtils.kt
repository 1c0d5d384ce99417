// Stand-in for the mediation core, which loads these adapters and which no registry serves.
// Kept in the package the adapters import.
package com.x3mads.android.xmediator.core.api

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Answers from the IAB TCF values that a consent platform stores in the app's default
 * SharedPreferences; null where the platform has stored nothing.
 */
object ConsentUtils {

    /** Google's Additional Consent string, "version~id.id.id[~…]": consent when the id is listed. */
    fun hasAcConsent(vendorId: Int): Boolean? {
        val ac = preferences().getString("IABTCF_AddtlConsent", null)?.takeIf { it.isNotBlank() } ?: return null
        val ids = ac.split("~").getOrNull(1) ?: return false
        return ids.split(".").any { it.toIntOrNull() == vendorId }
    }

    /** The TCF vendor consents, a string of 0 and 1 whose position id - 1 is that vendor's. */
    fun hasTcConsent(vendorId: Int): Boolean? {
        val consents = preferences().getString("IABTCF_VendorConsents", null) ?: return null
        return consents.getOrNull(vendorId - 1) == '1'
    }

    fun getTcString(): String? = preferences().getString("IABTCF_TCString", null)

    @Suppress("DEPRECATION")
    private fun preferences(): SharedPreferences {
        // The core holds the application; its stand-in asks the process for it.
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application
        return PreferenceManager.getDefaultSharedPreferences(application)
    }
}
