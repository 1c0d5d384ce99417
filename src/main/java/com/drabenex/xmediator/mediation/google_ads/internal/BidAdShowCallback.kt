/*
 * Passes the Google full-screen events of an interstitial shown by GoogleBidInterstitialAdapter on
 * to AdEventHelper, logging each event by name first. GoogleBidInterstitialAdapter sets this
 * callback on its loaded ad in onShowed, just before show. Show failures log at error level and
 * report ShowFailed with only the network's error code. The impression is always reported with
 * tracking set to false, whatever the load parameters.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class BidAdShowCallback(
    private val owner: GoogleBidInterstitialAdapter,
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        owner.logger.debug { clickedEventName }
        AdEventHelper.notifyClicked(owner, owner.logger)
    }

    override fun onAdDismissedFullScreenContent() {
        owner.logger.debug { dismissedEventName }
        AdEventHelper.notifyDismissed(owner, owner.logger)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        owner.logger.error { describeShowError(adError) }
        AdEventHelper.notifyFailedToShow(owner, AdapterShowError.ShowFailed(adError.code), owner.logger)
    }

    override fun onAdImpression() {
        owner.logger.debug { impressionEventName }
        // Hard-coded false, whereas AdShowCallback reads the flag from
        // loadParams.isNetworkImpressionAware.
        AdEventHelper.notifyNetworkImpression(
            adapter = owner,
            logger = owner.logger,
            trackNetworkImpression = false
        )
    }

    override fun onAdShowedFullScreenContent() {
        owner.logger.debug { shownEventName }
        AdEventHelper.notifyShowed(owner, owner.logger)
    }

    private companion object {
        fun describeShowError(error: AdError): String = AdEventHelper.describeShowFailure(error)

        /**
         * Each getter returns the callback method's name, which serves as the debug log text.
         */
        val clickedEventName: String get() = "onAdClicked"
        val dismissedEventName: String get() = "onAdDismissedFullScreenContent"
        val impressionEventName: String get() = "onAdImpression"
        val shownEventName: String get() = "onAdShowedFullScreenContent"
    }
}
