/*
 * Runs the eCPM lookups of `EcpmCalculator` against a banner's `ResponseInfo` in a fixed order and
 * logs the result along with how long the attempt took. It never throws, because any exception is
 * logged as an error and turned into null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.AdView

internal class EcpmComputation(
    private val estimator: EcpmCalculator,
    private val banner: AdView?
) {

    fun compute(): CalculatedEcpm? {
        return try {
            val start = System.currentTimeMillis()
            estimator.logger.debug { buildStartMessage() }
            // The three lookups are tried in order, and the first non-null result wins, so the
            // graph search runs only when both fixed paths fail. A null banner or a null
            // `responseInfo` skips all of them and yields null.
            val result = banner?.responseInfo?.let { estimator.estimateStrategy1(it) }
                ?: banner?.responseInfo?.let { estimator.estimateStrategy2(it) }
                ?: banner?.responseInfo?.let { estimator.estimateByFieldSearch(it) }
            val elapsed = System.currentTimeMillis() - start
            estimator.logger.debug { buildEcpmMessage(result, elapsed) }
            result
        } catch (e: Exception) {
            // This also catches exceptions from `estimateByFieldSearch`, which does not handle
            // them itself.
            estimator.logger.error { buildErrorMessage(banner, e) }
            null
        }
    }

    private companion object {
        private fun buildStartMessage(): String =
            "Starting calculation of ecpm:"

        private fun buildEcpmMessage(result: CalculatedEcpm?, elapsed: Long): String =
            "Ecpm is: $result. Operation took $elapsed ms."

        private fun buildErrorMessage(banner: AdView?, error: Exception): String =
            "Could not estimate ecpm. Banner class is: ${banner?.javaClass?.name}. Error: ${error.message}"
    }
}
