package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Logs one adapter's lines under Category.googleAds, each prefixed with its tag. */
internal class AdLogger(private val tag: String) {
    fun d(message: () -> String) = debug(message)
    fun debug(message: () -> String) = XMediatorLogger.debug(Category.googleAds) { "$tag ${message()}" }
    fun log(message: () -> String) = debug(message)
    fun logEvent(message: () -> String) = debug(message)
    fun info(message: () -> String) = XMediatorLogger.info(Category.googleAds) { "$tag ${message()}" }
    fun logMessage(message: () -> String) = info(message)
    fun logWarning(message: () -> String) = XMediatorLogger.warning(Category.googleAds) { "$tag ${message()}" }
    fun error(message: () -> String) = XMediatorLogger.error(Category.googleAds) { "$tag ${message()}" }
    fun logError(message: () -> String) = error(message)
}
