/*
 * Pushes consent values into the Tappx privacy settings. It logs the incoming flags, takes the SDK
 * privacy manager, then applies TCF vendor consent and the TC string, the US privacy string, and
 * finally the child-directed setting. Each step acts only when its input is non-null, so missing
 * values leave the current SDK state unchanged.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.Consent
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxPrivacyManager
import com.x3mads.android.xmediator.core.api.ConsentUtils

internal fun applyConsent(
    applicationContext: Context,
    consent: Consent,
    sharedPreferencesProvider: SharedPreferencesProvider,
) {
    XMediatorLogger.info(Category.tappx) {
        "applyConsent: " +
            "doNotSell = ${consent.doNotSell} " +
            "isChildDirected = ${consent.isChildDirected} " +
            "economicArea = ${consent.economicArea}"
    }

    // Throws a NullPointerException if the SDK returns no privacy manager, and no setting is
    // applied.
    val privacyManager = Tappx.getPrivacyManager(applicationContext)!!
    updateThroughConsentResolver(privacyManager)
    setDoNotSell(privacyManager, consent.doNotSell, sharedPreferencesProvider)
    setIsChildDirected(applicationContext, consent.isChildDirected)
}

private fun updateThroughConsentResolver(privacyManager: TappxPrivacyManager) {
    val logBuilder = StringBuilder()
    logBuilder.append("Consent status of vendorId:")
    // With no vendor id, nothing is granted and the log shows only the prefix.
    Consent.tcfVendorId?.let { vendorId ->
        logBuilder.append(" $vendorId")
        val consent = ConsentUtils.hasTcConsent(vendorId)
        logBuilder.append(" with value: $consent")
        // Null or false grants nothing and revokes nothing.
        if (consent == true) {
            privacyManager.grantPersonalInfoConsent()
        }
    }
    XMediatorLogger.debug(Category.tappx) { "$logBuilder" }

    // The TC string is forwarded whether or not vendor consent was granted.
    ConsentUtils.getTcString()?.let { privacyManager.setGDPRConsent(it) }
}

private fun setDoNotSell(
    privacyManager: TappxPrivacyManager,
    doNotSell: Boolean?,
    sharedPreferencesProvider: SharedPreferencesProvider,
) {
    // A null flag skips the step entirely, even when a stored CCPA string exists.
    doNotSell?.let {
        val usPrivacy = sharedPreferencesProvider.getCcpaConsent()
        // A stored CCPA string takes priority over the flag.
        if (usPrivacy != null) {
            @Suppress("SpellCheckingInspection")
            privacyManager.setUSPrivacy(usPrivacy)
        } else {
            // For example, doNotSell = true with nothing stored sends "1-Y-".
            privacyManager.setUSPrivacy(if (it) "1-Y-" else "1-N-")
        }
    }
}

@Suppress("DEPRECATION")
private fun setIsChildDirected(context: Context, isChildDirected: Boolean?) {
    // Null leaves the COPPA setting untouched.
    isChildDirected?.let { Tappx.setCoppaCompliance(context, it) }
}
