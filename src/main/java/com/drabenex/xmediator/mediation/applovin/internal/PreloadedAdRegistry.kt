/*
 * Records which instance holds each key, keeping only weak references, so a key frees itself once
 * its holder is garbage-collected. tryAdd claims a key, and removeIfSame releases it only for the
 * instance that holds it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class PreloadedAdRegistry<InstanceAd> {
    private val instances = ConcurrentHashMap<String, WeakReference<InstanceAd>>()

    @Synchronized
    fun tryAdd(instanceKey: String, instance: InstanceAd): Boolean {
        // A key is taken only while its instance is still alive
        if (instances.containsKey(instanceKey) && instances[instanceKey]?.get() != null) return false
        XMediatorLogger.debug(Category.appLovin) { "MaxPreloadedAd: Instance Key: $instanceKey added in use" }
        // Also overwrites a dead entry: if key "a" was held by X and X was collected, tryAdd("a",
        // Y) stores Y and returns true.
        instances[instanceKey] = WeakReference(instance)
        return true
    }

    fun removeIfSame(instanceKey: String, instance: InstanceAd) {
        // Compared with equals, so another instance under the same key leaves the entry in place;
        // an entry whose referent was collected is also left here.
        if (instances.containsKey(instanceKey) &&
            (instances[instanceKey]?.get()?.equals(instance) == true)
        ) {
            XMediatorLogger.debug(Category.appLovin) { "MaxPreloadedAd: Instance Key: $instanceKey removed" }
            instances.remove(instanceKey)
        }
    }
}
