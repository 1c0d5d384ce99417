package com.drabenex.xmediator.mediation.applovin.internal

/**
 * The zone the AppLovin zone adapters load from.
 */
data class BannerLoadParams(val zoneId: String)
