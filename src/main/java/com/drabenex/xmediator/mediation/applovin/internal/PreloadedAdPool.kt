/*
 * Claims zones by id. tryAcquire adds an empty, unused entry for an unseen zone, then marks it in
 * use and returns true only if it was free. Being synchronized, two threads can't both claim one
 * zone.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import java.util.LinkedList

class PreloadedAdPool {

    internal val zoneQueues = HashMap<String, PreloadedAd>()
    @Synchronized
    fun tryAcquire(zoneId: String): Boolean {
        val collection = zoneQueues.getOrPut(zoneId, {
            PreloadedAd(
                inUse = false,
                queue = LinkedList()
            )
        })
        if (collection.inUse) {
            return false
        }
        collection.inUse = true
        return true
    }
}
