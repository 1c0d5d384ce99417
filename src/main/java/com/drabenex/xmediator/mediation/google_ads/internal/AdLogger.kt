/*
 * Wraps XMediatorLogger for one adapter: every level logs under Category.googleAds and puts the
 * tag before the message. Each message stays a lambda, and the wrapping lambda calls message()
 * only when the logger itself runs it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/** Logs one adapter's lines under Category.googleAds, each prefixed with its tag. */
internal class AdLogger(private val tag: String) {
    fun debug(message: () -> String) = XMediatorLogger.debug(Category.googleAds) { "$tag ${message()}" }
    fun info(message: () -> String) = XMediatorLogger.info(Category.googleAds) { "$tag ${message()}" }
    fun warning(message: () -> String) = XMediatorLogger.warning(Category.googleAds) { "$tag ${message()}" }
    fun error(message: () -> String) = XMediatorLogger.error(Category.googleAds) { "$tag ${message()}" }
}
