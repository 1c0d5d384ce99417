/*
 * Turns a raw mediation parameter map into PostbidParams. It fails with InvalidConfiguration only
 * when "adunit_id" is absent or not a String. The other keys are optional: the ad space and slot
 * id stay null when missing, and autorefresh is on when either of two flags reads as true.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal object AdConfigParser {
    fun parseConfig(params: Map<String, Any?>): Either<AdapterLoadError, PostbidParams> {
        // A safe cast, not toString, so a numeric id such as 123 is treated as missing.
        val adUnitId = params["adunit_id"] as? String
            ?: return error(AdapterLoadError.InvalidConfiguration)
        val adSpace = params["adapter_ad_space"]?.toString()
        val apsSlotId = params["aps_slot_id"]?.toString()
        // String.toBoolean is true only for "true" in any case, so values like "1" or "yes" give
        // false.
        val autoRefreshMax =
            params["adapter_max_enable_autorefresh"]?.toString()?.toBoolean() ?: false
        val autoRefreshLegacy =
            params["enable_autorefresh"]?.toString()?.toBoolean() ?: false

        val autoRefreshEnabled = autoRefreshMax || autoRefreshLegacy
        // The fix is applied unless the disabling key is present, whatever its value
        val fixAutoRefresh =
            !params.containsKey("adapter_max_fix_autorefresh_disabled")

        return success(
            PostbidParams(
                adUnitId = adUnitId,
                adSpace = adSpace,
                apsSlotId = apsSlotId,
                maxEnableAutorefresh = autoRefreshEnabled,
                fixAutoRefresh = fixAutoRefresh
            )
        )
    }
}
