/*
 * Turns a loosely typed init parameter map into GoogleInitParams, which holds an
 * adapter-initialization flag and a ConsentData. InitParamsParser.fromParams reads each key
 * independently, and a missing key never throws.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

internal data class GoogleInitParams(
    val initializeAdapters: Boolean,
    val consent: ConsentData
) {
    object InitParamsParser {
        fun fromParams(params: Map<String, Any?>): GoogleInitParams {
            // Each value is turned into a string before parsing. So a Boolean true or the text
            // "true" in any case enables initialization, and a missing key becomes "null", which
            // is false.
            val initializeAdapters = "${params["initialize_adapters"]}".toBoolean() ||
                    "${params["enable_mediation_initialization"]}".toBoolean()
            // Consent flags must be real Boolean values. A string such as "true", or a missing
            // key, gives null, which leaves the flag unset rather than false.
            val hasUserConsent = (params["com_drabenex_xmediator_has_user_consent"] as? Boolean)
            val doNotSell = (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)
            val isChildDirected = (params["com_x3mads_xmediator_is_child_directed"] as? Boolean)
            // Any value type is accepted here through its string form, and the result is null only
            // when the key is absent.
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            val resetConsent = params["reset_consent"] as? Boolean
            val consent = ConsentData(
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicArea,
                reset = resetConsent
            )
            return GoogleInitParams(
                initializeAdapters = initializeAdapters,
                consent = consent
            )
        }
    }
}
