package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * The init params the AppLovin SDK and the adapter overrides read.
 */
internal data class AppLovinAdapterParams(
    val sdkKey: String,
    val mediationProvider: String?,
    val pluginVersion: String?,
    val adUnitIds: List<String>?,
    val testDeviceEnabled: Boolean,
    val verboseLogging: Boolean,
    val blackScreenFixes: Boolean,
    val skipReInitCheck: Boolean,
    val minRevenueEnabled: Boolean,
    val adaptersDisabled: List<String>?,
    val disableAdaptersByClassLoader: Boolean,
    val disableAdaptersByInitialization: Boolean,
    val logCategory: Category
)
