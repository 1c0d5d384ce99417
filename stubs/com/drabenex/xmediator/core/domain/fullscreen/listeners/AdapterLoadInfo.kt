// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.fullscreen.listeners

data class AdapterLoadInfo(
    val creativeId: String? = null,
    val networkName: String? = null,
    val revenueData: Map<String, Any?> = emptyMap(),
    val networkPlacementId: String? = null
)
