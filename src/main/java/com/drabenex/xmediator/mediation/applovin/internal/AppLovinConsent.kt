/*
 * Reads a vendor id from the mediation params, looks up that vendor's consent through ConsentUtils
 * and, when both are present, passes it to AppLovin's privacy settings; a debug line is logged
 * either way.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlin.text.toIntOrNull

internal object AppLovinConsent {

    fun applyUserConsent(
        params: Map<String, Any?>,
        context: Context,
        category: Category
    ) {
        val message = StringBuilder("Setting setHasUserConsent of vendorId:")
        // A missing, non-String or non-numeric ac_vendor_id gives null, which skips consent
        // entirely but still logs the bare message.
        val vendorId = (params["ac_vendor_id"] as? String)?.toIntOrNull()
        vendorId?.let {
            message.append(" $it")
            val consent = ConsentUtils.hasAcConsent(it)
            consent?.let { userConsent ->
                message.append(" with value: $userConsent")
                AppLovinPrivacySettings.setHasUserConsent(userConsent, context)
            }
        }
        XMediatorLogger.debug(category) { message.toString() }
    }
}
