/*
 * Forwards the SDK's full-screen events for a GoogleRewardedAdapter3 to the mediation core. Every
 * override logs through the adapter's logger, then calls the AdEventHelper method for that event
 * with this adapter. A failed show logs describeShowFailure's text at error level and reports only
 * adError.code inside AdapterShowError.ShowFailed. The reward itself does not arrive here; it
 * comes through the adapter's reward listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedFullScreenCallback2(
    internal val adapter: GoogleRewardedAdapter3
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        adapter.logger.debug { clickLabel() }
        AdEventHelper.notifyClicked(adapter = adapter, logger = adapter.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.logger.debug { dismissLabel() }
        AdEventHelper.notifyDismissed(adapter = adapter, logger = adapter.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adapter.logger.error { errorMessage(adError) }
        AdEventHelper.notifyFailedToShow(
            adapter = adapter,
            error = AdapterShowError.ShowFailed(code = adError.code),
            logger = adapter.logger
        )
    }

    override fun onAdImpression() {
        adapter.logger.debug { impressionLabel() }
        // isNetworkImpressionAware from the adapter's loadParams is passed as
        // trackNetworkImpression.
        AdEventHelper.notifyNetworkImpression(
            adapter = adapter,
            logger = adapter.logger,
            trackNetworkImpression = adapter.loadParams.isNetworkImpressionAware
        )
    }

    override fun onAdShowedFullScreenContent() {
        adapter.logger.debug { showLabel() }
        AdEventHelper.notifyShowed(adapter = adapter, logger = adapter.logger)
    }

    /**
     * Labels match the SDK callback names so log lines map directly to events.
     */
    private companion object {

        fun clickLabel() = "onAdClicked"

        fun dismissLabel() = "onAdDismissedFullScreenContent"

        fun impressionLabel() = "onAdImpression"

        fun showLabel() = "onAdShowedFullScreenContent"

        fun errorMessage(
            adError: AdError
        ): String =
            AdEventHelper.describeShowFailure(adError = adError)
    }
}
