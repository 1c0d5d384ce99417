package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Forwards the shown ad's full-screen events to the adapter through AdEventHelper, logging each
 * one first.
 */
internal class FullScreenCallback(private val rewardedAdapter: GoogleRewardedAdapter2) : FullScreenContentCallback() {
    override fun onAdClicked() {
        rewardedAdapter.logger.logEvent { "onAdClicked" }
        AdEventHelper.notifyClicked(rewardedAdapter, rewardedAdapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        rewardedAdapter.logger.logEvent { "onAdDismissedFullScreenContent" }
        AdEventHelper.notifyDismissed(rewardedAdapter, rewardedAdapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        rewardedAdapter.logger.logError { AdEventHelper.describeShowFailure(adError) }
        // Only the Google error code reaches the show error. The failure description goes to the
        // log alone.
        AdEventHelper.notifyFailedToShow(
            rewardedAdapter,
            AdapterShowError.ShowFailed(adError.code),
            rewardedAdapter.logger
        )
    }

    override fun onAdImpression() {
        rewardedAdapter.logger.logEvent { "onAdImpression" }
        AdEventHelper.notifyNetworkImpression(rewardedAdapter, rewardedAdapter.logger, false)
    }

    override fun onAdShowedFullScreenContent() {
        rewardedAdapter.logger.logEvent { "onAdShowedFullScreenContent" }
        AdEventHelper.notifyShowed(rewardedAdapter, rewardedAdapter.logger)
    }
}
