/*
 * Turns Google full-screen content callbacks for a shown rewarded ad into mediation events. Each
 * callback logs a fixed message through the adapter's logger and forwards to the matching
 * AdEventHelper notification. GoogleRewardedAdapter installs a new instance on the ad just before
 * each show.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedFullScreenCallback(private val adapter: GoogleRewardedAdapter) : FullScreenContentCallback() {

    companion object {
        fun formatShowError(adError: AdError): String =
            AdEventHelper.describeShowFailure(adError)

        fun clickedMessage() = "onAdClicked"
        fun dismissedMessage() = "onAdDismissedFullScreenContent"
        fun impressionMessage() = "onAdImpression"
        fun showedMessage() = "onAdShowedFullScreenContent"
    }

    override fun onAdClicked() {
        adapter.logger.debug { clickedMessage() }
        AdEventHelper.notifyClicked(adapter, adapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { dismissedMessage() }
        AdEventHelper.notifyDismissed(adapter, adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // This is the only callback here logged at error level. Only the SDK error code is carried
        // into ShowFailed, while the description goes to the log.
        adapter.logger.error { formatShowError(adError) }
        AdEventHelper.notifyFailedToShow(
            adapter,
            AdapterShowError.ShowFailed(
                code = adError.code
            ),
            logger = adapter.logger
        )
    }

    /**
     * The impression is forwarded with the load parameters' network-impression awareness.
     */
    override fun onAdImpression() {
        adapter.logger.debug { impressionMessage() }
        AdEventHelper.notifyNetworkImpression(
            adapter,
            logger = adapter.logger,
            trackNetworkImpression = adapter.loadParams.isNetworkImpressionAware
        )
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { showedMessage() }
        // The showed event is sent once the SDK reports the full-screen content as displayed. The
        // impression arrives separately through onAdImpression.
        AdEventHelper.notifyShowed(adapter, adapter.logger)
    }
}
