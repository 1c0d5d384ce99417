/*
 * Extension helpers for AppLovin MAX objects. Two build one-line log texts for an error or a
 * loaded ad, and two turn an ad's revenue into a price. toBidInfo prices through revenueOf, so the
 * zero-revenue substitutes there decide whether a bid succeeds.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal fun MaxError.describeError(): String =
    "{ code: $code, message: $message, mediatedNetworkErrorCode: $mediatedNetworkErrorCode, mediatedNetworkErrorMessage: $mediatedNetworkErrorMessage }"

internal fun MaxAd.describeBid(): String =
    "{ revenue: $revenue, revenuePrecision: $revenuePrecision, creativeIdentifier: $creativeId, format: $format, size: $size, placement: $placement, networkName: $networkName, networkPlacement: $networkPlacement, adReviewCreativeIdentifier: $adReviewCreativeId  }"

internal fun MaxAd.toBidInfo(): Either<AdapterLoadError, MaxBidSuccess> {
    val price = revenueOf()
    // Only an exact zero price fails, with code 100002 and a fixed message. Any other price,
    // network name and creative id form the success.
    return if (price != 0f) {
        MaxBidSuccess(price, networkName, creativeId).success()
    } else {
        val error = AdapterLoadError.RequestFailed(100002, null, "No price in bid info")
        error.error()
    }
}

// Zero revenue is replaced by a minimal eCPM when one of the flags is enabled
internal fun MaxAd.revenueOf(): Float {
    // The initializer flag is tested first, so with both flags on a zero revenue becomes 0.01, not
    // 0.0139.
    return if (AppLovinInitializer.currentParams?.minRevenueEnabled == true && revenue == .0) {
        0.01f
    } else if (XMediatorMaxMediationNetwork.fallbackRevenueEnabled && revenue == .0) {
        0.0139f
    } else {
        // Non-zero revenue is multiplied by 1000, so 0.0025 gives about 2.5. Zero revenue with
        // both flags off stays 0 and makes toBidInfo fail.
        revenue.toFloat() * 1000f
    }
}
