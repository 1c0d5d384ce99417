// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/** The core merges the winning response's cache map into the params it hands the network's start. */
data class BidderAdapterResponse(
    val ecpm: Float,
    val cache: Map<String, Any> = emptyMap(),
    val metadata: Map<String, Any> = emptyMap(),
    val type: BidType? = null,
    val partnerId: String? = null
)
