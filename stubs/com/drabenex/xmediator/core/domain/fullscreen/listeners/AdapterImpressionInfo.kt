// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.fullscreen.listeners

/** revenue: the impression's eCPM in USD (per thousand impressions), as every adapter reports it. */
data class AdapterImpressionInfo(
    val revenue: Float? = null,
    val metadata: Map<String, Any?> = emptyMap()
)
