/*
 * Writes consent flags into an ad-request Bundle and keeps the "gad_rdp" preference in the
 * activity's private preferences in step.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

internal fun Bundle.applyConsent(consent: ConsentData, activityRef: WeakReference<Activity>) {
    // A null value adds nothing; only an explicit false adds "npa".
    consent.hasUserConsent?.let { hasUserConsent ->
        if (!hasUserConsent) {
            putString("npa", "1")
        }
    }

    if (consent.doNotSell == true) {
        putInt("rdp", 1)
        // If the activity is gone, "rdp" is still added but the preference is skipped.
        activityRef.get()?.getPreferences(Context.MODE_PRIVATE)?.edit()?.putInt("gad_rdp", 1)?.apply()
    } else if (consent.reset == true) {
        activityRef.get()?.getPreferences(Context.MODE_PRIVATE)?.edit()?.remove("gad_rdp")?.apply()
    }
}
