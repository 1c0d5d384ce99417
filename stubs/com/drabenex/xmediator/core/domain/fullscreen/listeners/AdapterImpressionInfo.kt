// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.fullscreen.listeners

data class AdapterImpressionInfo(
    val revenue: Float? = null,
    val metadata: Map<String, Any?> = emptyMap()
)
