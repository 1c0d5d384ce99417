/*
 * Holds a single MaxBannerBidLoader so banner state travels as one value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class BannerParams(
    val banner: MaxBannerBidLoader
)
