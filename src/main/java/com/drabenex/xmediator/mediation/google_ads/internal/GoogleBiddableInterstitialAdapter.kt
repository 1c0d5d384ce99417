/*
 * Adapts an interstitial that was already loaded through bidding to the mediation
 * InterstitialAdapter contract. Readiness, the show listener, show and destroy are all passed to
 * the wrapped ad. Loading makes no network request. It checks the optional response cache, reports
 * loaded or failed according to the wrapped ad's readiness, and then removes the placement's cache
 * entry.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class GoogleBiddableInterstitialAdapter(
    private val placementId: String,
    private val biddableAd: GoogleBidInterstitialAdapter,
    private val adUnitId: String?,
    private val responseCache: BidResponseListener<BidderAdapterResponse>?,
): InterstitialAdapter() {

    /**
     * The listener is stored on the wrapped ad, so show callbacks raised by that ad reach
     * whichever listener was last assigned here.
     */
    override var showListener: AdapterShowListener?
        get() = biddableAd.showListener
        set(value) {
            biddableAd.showListener = value
        }

    override fun isReady(): Boolean {
        return biddableAd.isReady()
    }

    override fun onDestroy() {
        biddableAd.destroy()
    }

    override fun onLoad() {
        // A cached bid response can only back a single load
        if (responseCache != null && responseCache.get(placementId) == null) {
            // When a cache is present, a missing entry means an earlier load already consumed the
            // response. The load fails with ALREADY_USED and returns before the cache is touched.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(status = "ALREADY_USED"))
            return
        }
        if (biddableAd.isReady()) {
            loadListener?.onLoaded(AdapterLoadInfo(networkPlacementId = adUnitId))
        } else {
            XMediatorLogger.error(Category.googleAds) { notReadyMessage() }
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
        // This runs after both the loaded and the not-ready outcomes, so a second onLoad for the
        // same placement gets ALREADY_USED. It is skipped when no cache was given.
        responseCache?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        biddableAd.show(activity)
    }

    private companion object {
        fun notReadyMessage() = "Interstitial biddable ad view is not ready."
    }
}
