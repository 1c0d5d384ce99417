// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType { Banner, Interstitial, Rewarded }

data class BidSlot(val bidID: String, val bidType: BidType)
