/*
 * Keeps bidder responses keyed by placement in one shared instance. Each get, put and remove is
 * passed to an AdResultCache, so every class that reaches the instance sees the same entries.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class BidderResponseCache : BidResponseListener<BidderAdapterResponse> {

    private val cache = AdResultCache<BidderAdapterResponse>()

    companion object {
        val instance = BidderResponseCache()
    }

    override fun remove(placement: String) = cache.remove(placement)

    override fun get(placement: String) = cache.get(placement)

    override fun put(ad: BidderAdapterResponse, placement: String) {
        cache.put(ad, placement)
    }
}
