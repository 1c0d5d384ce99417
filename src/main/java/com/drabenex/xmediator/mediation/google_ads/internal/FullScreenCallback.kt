/*
 * Relays the Google SDK's full-screen events for one rewarded ad to the GoogleRewardedAdapter2
 * that owns it. Each event is logged and then passed to AdEventHelper together with the adapter's
 * logger. The adapter's onShowed installs this callback just before showing, and its onDestroy
 * detaches it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class FullScreenCallback(private val rewardedAdapter: GoogleRewardedAdapter2) : FullScreenContentCallback() {
    override fun onAdClicked() {
        rewardedAdapter.logger.debug { "onAdClicked" }
        AdEventHelper.notifyClicked(rewardedAdapter, rewardedAdapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        rewardedAdapter.logger.debug { "onAdDismissedFullScreenContent" }
        AdEventHelper.notifyDismissed(rewardedAdapter, rewardedAdapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        rewardedAdapter.logger.error { AdEventHelper.describeShowFailure(adError) }
        // Only the SDK error code is kept in AdapterShowError.ShowFailed. The full failure
        // description appears only in the error log line above.
        AdEventHelper.notifyFailedToShow(
            rewardedAdapter,
            AdapterShowError.ShowFailed(adError.code),
            rewardedAdapter.logger
        )
    }

    override fun onAdImpression() {
        rewardedAdapter.logger.debug { "onAdImpression" }
        AdEventHelper.notifyNetworkImpression(rewardedAdapter, rewardedAdapter.logger, false)
    }

    override fun onAdShowedFullScreenContent() {
        rewardedAdapter.logger.debug { "onAdShowedFullScreenContent" }
        AdEventHelper.notifyShowed(rewardedAdapter, rewardedAdapter.logger)
    }
}
