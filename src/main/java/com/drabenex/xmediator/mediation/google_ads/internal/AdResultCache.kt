/*
 * Keeps one ad result per placement string in a concurrent map and logs each lookup hit, store and
 * removal. Storing under a placement that is already present replaces the earlier result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

internal class AdResultCache<T : Any> : BidResponseListener<T> {

    private val cache = ConcurrentHashMap<String, T>()

    /**
     * A miss returns null and logs nothing. A hit is logged and left in the cache.
     */
    override fun get(placement: String) =
        cache[placement]?.also {
            XMediatorLogger.info(Category.bidResponseCache) { "Returning cached ad result for $placement" }
        }

    override fun remove(placement: String): Boolean {
        XMediatorLogger.info(Category.bidResponseCache) { "Removing ad result for $placement" }
        // The removal is logged even when nothing was stored. The result is true only if an entry
        // existed.
        return cache.remove(placement) != null
    }

    override fun put(ad: T, placement: String) {
        XMediatorLogger.info(Category.bidResponseCache) { "Storing ad result for $placement" }
        cache[placement] = ad
    }
}
