/*
 * Turns a Google banner's AdListener callbacks into showListener events for the given adapter,
 * logging each one at debug level. When the adapter has no showListener, each event that would
 * have gone to it is logged as missing instead of being dropped silently.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.google.android.gms.ads.AdListener

/**
 * Forwards a banner's open, close and impression to the adapter's showListener; each banner's
 * listener adds its own load callbacks.
 */
internal open class BannerShowListener(
    private val adapter: BannerAdapter,
    private val isNetworkImpressionAware: Boolean,
    private val logger: AdLogger,
) : AdListener() {

    override fun onAdClosed() {
        logger.debug { "onAdClosed" }
        // showListener is read at the moment of each callback, so a listener set after
        // construction still receives the events.
        adapter.showListener?.onDismissed() ?: AdEventHelper.logMissingListener(logger, "onDismissed")
    }

    // Without network-impression awareness, this callback reports the network impression.
    // With it, the paid event does, so each configuration reports through one path only.
    override fun onAdImpression() {
        logger.debug { "onAdImpression" }
        if (!isNetworkImpressionAware) {
            adapter.showListener?.onNetworkImpression() ?: AdEventHelper.logMissingListener(logger, "onNetworkImpression")
        }
    }

    // An open counts as both a click and a show. Each missing listener is logged
    // separately.
    override fun onAdOpened() {
        logger.debug { "onAdOpened" }
        adapter.showListener?.onClicked() ?: AdEventHelper.logMissingListener(logger, "onClicked")
        adapter.showListener?.onShowed() ?: AdEventHelper.logMissingListener(logger, "onShowed")
    }
}
