/*
 * Estimates the eCPM of a loaded interstitial ad by running an EcpmCalculator's strategies in a
 * fixed order, and logs the elapsed time. The result is null when every strategy returns null or
 * when any strategy throws.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.interstitial.InterstitialAd

internal class InterstitialEcpmCalculation(
    private val calculator: EcpmCalculator,
    private val ad: InterstitialAd
) {
    fun calculate(): CalculatedEcpm? = try {
        val startTime = System.currentTimeMillis()
        calculator.logger.debug { "Starting calculation of ecpm:" }
        // Each strategy is tried in turn until one yields a value
        val ecpm = calculator.estimateStrategy1(ad.responseInfo)
            ?: calculator.estimateStrategy2(ad.responseInfo)
            ?: calculator.estimateInterstitial(ad)
            ?: calculator.estimateByFieldSearch(ad.responseInfo)
        val elapsed = System.currentTimeMillis() - startTime
        calculator.logger.debug { "Ecpm is: $ecpm. Operation took $elapsed ms." }
        ecpm
    } catch (exception: Exception) {
        // An exception from any strategy stops the remaining ones. It is logged with the ad's
        // runtime class name.
        calculator.logger.error { "Could not estimate ecpm. Interstitial class is: ${ad::class.java.name}. Error: ${exception.message}" }
        null
    }
}
