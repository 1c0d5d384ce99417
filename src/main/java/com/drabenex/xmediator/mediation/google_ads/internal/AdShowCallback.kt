/*
 * Passes the Google full-screen events of an interstitial shown for GoogleInterstitialAdapter on
 * to AdEventHelper, after logging each event by its callback name through the owner's logger.
 * Events log at debug level, except show failures, which log at error level. A show failure is
 * reported as ShowFailed with only the network's error code, so the message goes only to the log.
 * The impression's tracking flag is taken from the owner's loadParams, which is the one point
 * where this class differs from BidAdShowCallback.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class AdShowCallback(
    private val owner: GoogleInterstitialAdapter,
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
        // Only adError.code goes into ShowFailed; the text is kept in the error log above.
        AdEventHelper.notifyFailedToShow(owner, AdapterShowError.ShowFailed(adError.code), owner.logger)
    }

    override fun onAdImpression() {
        owner.logger.debug { impressionEventName }
        // Whether the network impression reaches network callbacks follows
        // loadParams.isNetworkImpressionAware. BidAdShowCallback always passes false instead.
        AdEventHelper.notifyNetworkImpression(
            adapter = owner,
            logger = owner.logger,
            trackNetworkImpression = owner.loadParams.isNetworkImpressionAware
        )
    }

    override fun onAdShowedFullScreenContent() {
        owner.logger.debug { shownEventName }
        AdEventHelper.notifyShowed(owner, owner.logger)
    }

    private companion object {
        fun describeShowError(error: AdError): String = AdEventHelper.describeShowFailure(error)

        /**
         * Each getter returns the matching callback method's name, which serves as the debug log
         * text.
         */
        val clickedEventName: String get() = "onAdClicked"
        val dismissedEventName: String get() = "onAdDismissedFullScreenContent"
        val shownEventName: String get() = "onAdShowedFullScreenContent"
        val impressionEventName: String get() = "onAdImpression"
    }
}
