/*
 * The bid outcome read from a loaded ad: eCPM, network name and an optional creative id.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class MaxBidSuccess(
    val ecpm: Float,
    val networkName: String,
    val creativeId: String?
)
