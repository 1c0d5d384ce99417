/*
 * Receives Google's interstitial load result and forwards it to the owning
 * `GoogleInterstitialAdapter` through `AdEventHelper`. On success the loaded ad is stored on the
 * adapter before listeners are told, and on failure the Google error code and message become a
 * `RequestFailed` load error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoadCallback(private val adapter: GoogleInterstitialAdapter) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        adapter.logger.info { buildLoadErrorMessage(error, adapter) }
        AdEventHelper.notifyFailedToLoad(
            adapter,
            AdapterLoadError.RequestFailed(error.code, message = error.message),
            adapter.logger
        )
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // Stored before notifying, so code reacting to `notifyLoaded` finds the ad already set on
        // the adapter.
        adapter.interstitialAd = interstitialAd
        adapter.logger.info { buildLoadedMessage(interstitialAd) }
        AdEventHelper.notifyLoaded(adapter, interstitialAd.responseInfo, adapter.logger, null)
    }

    private companion object {
        private fun buildLoadErrorMessage(adError: LoadAdError, adapter: GoogleInterstitialAdapter): String =
            AdEventHelper.describeLoadFailure(adError, adapter.loadParams)

        private fun buildLoadedMessage(interstitialAd: InterstitialAd): String =
            AdEventHelper.describeLoaded(interstitialAd.responseInfo)
    }
}
