/*
 * Adds the mediation's extras to a request builder, keyed by the AdMob adapter class, and returns
 * that same builder so calls can chain. Null extras leave the builder unchanged.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal object AdRequestHelper {
    /** The mediation's extras, when given, go to Google's network as its extras bundle. */
    fun applyMediationExtras(builder: AdManagerAdRequest.Builder, extras: Bundle?): AdManagerAdRequest.Builder {
        extras?.let { builder.addNetworkExtrasBundle(AdMobAdapter::class.java, it) }
        return builder
    }
}
