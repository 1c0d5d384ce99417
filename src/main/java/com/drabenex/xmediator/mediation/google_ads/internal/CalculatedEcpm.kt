/*
 * Estimated eCPM with its currency and the names of the producing algorithms; the short
 * constructor assumes USD.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

data class CalculatedEcpm(val currency: String, val value: Float, val calculationAlgorithms: List<String>) {
    constructor(value: Float, calculationAlgorithms: List<String>) : this("USD", value, calculationAlgorithms)
}
