/*
 * Turns the mediation's string parameter map into a TappxLoadParams wrapped in an Either. A
 * missing or blank app key gives an InvalidConfiguration error, and any other input gives the
 * built params.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class TappxLoadParams(
    val appKey: String,
    val endpoint: String?,
    val test: Boolean,
    val consent: Consent,
) {
    companion object {
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, TappxLoadParams> {
            val appKey = params["app_key"]
            val endpoint = params["endpoint"]
            // Only the exact string "true" turns test mode on, so "TRUE", "1" or a missing key all
            // give false.
            val test = params["test"] == "true"
            val consent = Consent.createFrom(params)
            // Only appKey is checked, so a blank key such as " " fails. In the else branch
            // isNullOrBlank smart-casts appKey to a non-null String.
            return if (appKey.isNullOrBlank()) {
                AdapterLoadError.InvalidConfiguration.error()
            } else {
                TappxLoadParams(
                    appKey = appKey,
                    endpoint = endpoint,
                    test = test,
                    consent = consent,
                ).success()
            }
        }
    }
}
