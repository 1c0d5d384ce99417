/*
 * Stores bid results of type T under a placement string: put stores a result, get reads it, and
 * remove reports whether one was there.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

/** Bid results kept by placement until a load uses them. */
internal interface BidResponseListener<T : Any> {
    fun get(placement: String): T?
    fun put(ad: T, placement: String)

    /** True when a result was stored for the placement. */
    fun remove(placement: String): Boolean
}
