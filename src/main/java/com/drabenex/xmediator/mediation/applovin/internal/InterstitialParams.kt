/*
 * Holds a single MaxInterstitialBidLoader so interstitial state travels as one value.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal data class InterstitialParams(
    val interstitial: MaxInterstitialBidLoader
)
