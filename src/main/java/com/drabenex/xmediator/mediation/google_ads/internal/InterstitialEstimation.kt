/*
 * Prices a loaded Google interstitial and tells its owner the result. The plain overload runs the
 * calculation directly. The suspending overload runs that calculation on Dispatchers.Default, then
 * reports the ad loaded with its eCPM value, or reports a load failure when the calculation gives
 * null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun fetchInterstitialEstimation(calculator: EcpmCalculator, ad: InterstitialAd): CalculatedEcpm? =
    InterstitialEcpmCalculation(calculator, ad).calculate()

/** Prices the owner's loaded ad off the main thread, then reports it loaded with the price, or fails with 100002. */
internal suspend fun fetchInterstitialEstimation(owner: GoogleInterstitialAdapter, ad: InterstitialAd) {
    // withContext resumes on the caller's dispatcher, so the notifications below run where the
    // caller was, not on Default.
    val ecpm = withContext(Dispatchers.Default) { fetchInterstitialEstimation(owner.ecpmCalculator, ad) }
    if (ecpm != null) {
        AdEventHelper.notifyLoaded(owner, ad.responseInfo, owner.logger, ecpm.value)
    } else {
        AdEventHelper.notifyFailedToLoad(
            owner, AdapterLoadError.RequestFailed(100002, message = "Could not estimate ecpm for ad."), owner.logger
        )
    }
}
