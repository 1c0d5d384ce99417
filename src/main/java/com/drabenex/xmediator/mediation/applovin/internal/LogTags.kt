/*
 * Defines the logging categories for this adapter's AppLovin and MAX output and exposes three of
 * them as Category companion extensions.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal object LogTags {
    val applovinCategory = Category("NW-APPLOVIN")
    val maxCategory = Category("NW-MAX")
    val maxWarningCategory = Category("NW-MAX-W")
    val maxDebugCategory = Category("NW-MAX-DEBUG")
    val maxPobCategory = Category("NW-MAX-POB")
}

internal val Category.Companion.appLovin: Category get() = LogTags.applovinCategory
/**
 * Maps to the MAX debug category, the same one InterceptingClassLoader logs to.
 */
internal val Category.Companion.appLovinAdapters: Category get() = LogTags.maxDebugCategory
internal val Category.Companion.maxWarningCategory: Category get() = LogTags.maxWarningCategory
