/*
 * Estimates the eCPM of a loaded rewarded ad away from the calling thread, then reports the
 * result. It reports a loaded event carrying the estimate, or a load failure when no estimate
 * comes back.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun estimateEcpm(
    adapter: GoogleRewardedAdapter,
    rewardedAd: RewardedAd,
    loadCallback: RewardedLoadCallback,
) {
    val ecpmCalculator = adapter.ecpmCalculator

    // The calculation runs on Dispatchers.Default. When calculate() returns null, the elvis falls
    // through to the failure branch, which reports code 100002.
    withContext(Dispatchers.Default) { RewardedEcpmCalculation(ecpmCalculator, rewardedAd).calculate() }?.let {
        AdEventHelper.notifyLoaded(
            adapter,
            rewardedAd.responseInfo,
            logger = adapter.logger,
            ecpm = it.value
        )
    } ?: AdEventHelper.notifyFailedToLoad(
        adapter,
        AdapterLoadError.RequestFailed(
            code = 100002,
            message = "Could not estimate ecpm for ad."
        ),
        logger = adapter.logger
    )
}
