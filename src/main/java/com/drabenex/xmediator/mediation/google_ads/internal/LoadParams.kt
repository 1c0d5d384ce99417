package com.drabenex.xmediator.mediation.google_ads.internal

import android.os.Bundle

/**
 * What one ad load needs. isNetworkImpressionAware: the paid event reports the network impression
 * (otherwise the impression callback does). adStringId is the URL the ad string is fetched from.
 */
internal data class LoadParams(
    val adUnitId: String,
    val placementRequestId: String?,
    val adString: String?,
    val adStringId: String?,
    val targeting: String?,
    val consentData: ConsentData,
    val mediationNameAndVersion: String,
    val mediationExtrasBundle: Bundle?,
    val isNetworkImpressionAware: Boolean,
    val useActivityContext: Boolean,
    val blockDescendantFocus: Boolean,
    val isBidding: Boolean,
    val shouldEstimateEcpm: Boolean,
)
