/*
 * Estimates a loaded rewarded ad's eCPM through the same strategy chain, with estimateRewarded as
 * the third step. The timing and the result go to the calculator's logger.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.rewarded.RewardedAd

internal class RewardedEcpmCalculation(
    private val calculator: EcpmCalculator,
    private val ad: RewardedAd
) {
    /**
     * Callers must handle a null result. Only Exception is caught, so an Error thrown by a
     * strategy still propagates.
     */
    fun calculate(): CalculatedEcpm? = try {
        val startTime = System.currentTimeMillis()
        calculator.logger.debug { "Starting calculation of ecpm:" }
        // Each strategy is tried in turn until one yields a value
        val ecpm = calculator.estimateStrategy1(ad.responseInfo)
            ?: calculator.estimateStrategy2(ad.responseInfo)
            ?: calculator.estimateRewarded(ad)
            ?: calculator.estimateByFieldSearch(ad.responseInfo)
        val elapsed = System.currentTimeMillis() - startTime
        calculator.logger.debug { "Ecpm is: $ecpm. Operation took $elapsed ms." }
        ecpm
    } catch (exception: Exception) {
        calculator.logger.error { "Could not estimate ecpm. Rewarded class is: ${ad::class.java.name}. Error: ${exception.message}" }
        null
    }
}
