/*
 * Reads the privacy flags from the string params into a Consent, and records the TCF vendor id in
 * a companion field shared by the whole process.
 */
package com.drabenex.xmediator.mediation.tappx.entities

/** The privacy values the core hands in the params; null where none was given. */
internal data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        /** Tappx's vendor id in the TCF vendor list, as the params name it. */
        var tcfVendorId: Int? = null
            private set

        fun createFrom(params: Map<String, String>): Consent {
            // Every call overwrites the shared id, setting it to null when the key is absent or is
            // not an integer.
            tcfVendorId = params["tcf_vendor_id"]?.toIntOrNull()
            // toBooleanStrictOrNull accepts only an exact "true" or "false", so "TRUE" gives null.
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"]?.toBooleanStrictOrNull(),
                isChildDirected = params["com_x3mads_xmediator_is_child_directed"]?.toBooleanStrictOrNull(),
                economicArea = params["com_drabenex_xmediator_economic_area"],
            )
        }
    }
}
