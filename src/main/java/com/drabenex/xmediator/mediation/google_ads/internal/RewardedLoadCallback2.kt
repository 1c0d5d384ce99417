/*
 * Receives the SDK's rewarded load result for a GoogleRewardedAdapter3. On success it stores the
 * ad on the adapter, logs a description of its responseInfo and notifies the core; on failure it
 * logs a description built with the adapter's loadParams and reports the SDK code and message as
 * AdapterLoadError.RequestFailed.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class RewardedLoadCallback2(
    internal val owner: GoogleRewardedAdapter3
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        // Stored before notifying, so isReady is already true when the core hears the load
        // finished.
        owner.rewardedAd = rewardedAd
        owner.logger.warning { loadedMessage(rewardedAd = rewardedAd) }
        AdEventHelper.notifyLoaded(
            owner = owner,
            info = rewardedAd.responseInfo,
            logger = owner.logger,
            null
        )
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        owner.logger.warning { loadErrorMessage(adError = adError, owner = owner) }
        // Nothing is written to rewardedAd here, so it keeps whatever value it had.
        AdEventHelper.notifyFailedToLoad(
            owner = owner,
            error = AdapterLoadError.RequestFailed(
                code = adError.code,
                message = adError.message
            ),
            logger = owner.logger
        )
    }

    private companion object {
        fun loadErrorMessage(
            adError: LoadAdError,
            owner: GoogleRewardedAdapter3
        ): String =
            AdEventHelper.describeLoadFailure(adError = adError, loadParams = owner.loadParams)

        fun loadedMessage(rewardedAd: RewardedAd): String =
            AdEventHelper.describeLoaded(info = rewardedAd.responseInfo)
    }
}
