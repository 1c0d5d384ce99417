/*
 * Receives the Google SDK's rewarded load result for one adapter. A failure is logged at info
 * level and reported with the SDK's code and message. A success first stores the ad on the
 * adapter, so isReady becomes true. It then either reports loaded with no eCPM or, when the load
 * params ask for an estimate, leaves reporting to estimateEcpm on a new main-thread scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardedLoadCallback(private val adapter: GoogleRewardedAdapter) : RewardedAdLoadCallback() {

    companion object {
        fun formatLoadError(adError: LoadAdError, adapter: GoogleRewardedAdapter): String =
            AdEventHelper.describeLoadFailure(adError, adapter.loadParams)

        fun formatLoadedAd(rewardedAd: RewardedAd): String =
            AdEventHelper.describeLoaded(rewardedAd.responseInfo)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        adapter.logger.info { formatLoadError(adError, adapter) }

        AdEventHelper.notifyFailedToLoad(
            adapter,
            AdapterLoadError.RequestFailed(
                code = adError.code,
                message = adError.message
            ),
            logger = adapter.logger
        )
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        // The ad is stored before any event is sent, so isReady already returns true while an
        // estimate is still running.
        adapter.rewardedAd = rewardedAd
        adapter.logger.info { formatLoadedAd(rewardedAd) }

        if (adapter.loadParams.shouldEstimateEcpm) {
            // The scope is stored on the adapter so that onDestroy can cancel it, which stops the
            // estimate before it reports loaded or failed.
            adapter.scope = CoroutineScope(Dispatchers.Main)

            adapter.scope?.launch {
                estimateEcpm(adapter, rewardedAd, this@RewardedLoadCallback)
            }
        } else {
            // No estimate was requested, so loaded is reported right away with a null ecpm.
            AdEventHelper.notifyLoaded(
                adapter,
                rewardedAd.responseInfo,
                logger = adapter.logger,
                ecpm = null
            )
        }
    }
}
