package com.drabenex.xmediator.mediation.mintegral

/** What a Mintegral ad loads: its unit, its placement, the won bid's token if any, the reward id shown with. */
data class MintegralLoadParams(
    val unitId: String,
    val placementId: String?,
    val bidToken: String?,
    val rewardId: String?
)
