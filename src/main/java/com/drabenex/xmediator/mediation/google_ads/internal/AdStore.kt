/*
 * Keeps one process-wide store of bidder ad views keyed by placement string, passing every get,
 * put and remove straight to an AdResultCache.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

internal object AdStore : BidResponseListener<BidderAdView> {
    internal val ads = AdResultCache<BidderAdView>()

    override fun remove(placement: String): Boolean {
        return ads.remove(placement)
    }

    override fun get(placement: String): BidderAdView? {
        return ads.get(placement)
    }

    override fun put(ad: BidderAdView, placement: String) {
        ads.put(ad, placement)
    }

}
