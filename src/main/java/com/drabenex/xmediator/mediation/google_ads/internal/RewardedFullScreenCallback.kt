package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards the SDK's full-screen events to the adapter, logging each one first. A new instance is
 * attached on every show.
 */
internal class RewardedFullScreenCallback(private val adapter: GoogleRewardedAdapter) : FullScreenContentCallback() {

    companion object {
        fun formatShowError(adError: AdError): String =
            describeShowFailure(adError)

        fun clickedMessage() = "onAdClicked"
        fun dismissedMessage() = "onAdDismissedFullScreenContent"
        fun impressionMessage() = "onAdImpression"
        fun showedMessage() = "onAdShowedFullScreenContent"
    }

    override fun onAdClicked() {
        adapter.logger.debug { clickedMessage() }
        adapter.notifyClicked(loggingAd = adapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { dismissedMessage() }
        adapter.notifyDismissed(loggingAd = adapter.logger)
    }

    /**
     * Only the SDK error code is forwarded. The error message appears only in the log.
     */
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { formatShowError(adError) }
        adapter.notifyFailedToShow(
            AdapterShowError.ShowFailed(
                errorCode = adError.code
            ),
            loggingAd = adapter.logger
        )
    }

    /**
     * The impression carries the auction id from the load parameters.
     */
    override fun onAdImpression() {
        adapter.logger.debug { impressionMessage() }
        adapter.notifyNetworkImpression(
            loggingAd = adapter.logger,
            auctionId = adapter.loadParams.auctionId
        )
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { showedMessage() }
        adapter.notifyShowed(loggingAd = adapter.logger)
    }
}
