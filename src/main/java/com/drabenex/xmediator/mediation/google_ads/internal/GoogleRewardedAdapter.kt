/*
 * Wraps a Google rewarded ad behind the mediation RewardedAdapter contract. onLoad asks the
 * request factory for an AdRequest. On success, the ad is loaded with a resolved context and a
 * RewardedLoadCallback, which stores the ad in rewardedAd and may start eCPM estimation on scope.
 * Readiness only checks whether rewardedAd is set. onShowed attaches the full-screen, paid-event
 * and reward listeners right before showing. onDestroy drops the ad and cancels the scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

internal class GoogleRewardedAdapter(
    val loadParams: LoadParams,
    private val activityRef: WeakReference<Activity>,
    private val applicationContext: Context,
    val logger: AdLogger,
    private val adRequestResolver: AdRequestFactory,
    var scope: CoroutineScope?,
    val ecpmCalculator: EcpmCalculator,
) : RewardedAdapter() {

    companion object {
        fun formatReadyResult(isReady: Boolean): String =
            "Adapter isReady() called - Result $isReady"

        fun destroyMessage() = "Adapter destroy() called"
        fun loadMessage() = "Adapter load() called"
        fun showMessage() = "Adapter show() called"
        fun rewardEarnedMessage() = "onUserEarnedReward"

        fun formatPaidEvent(adValue: AdValue): String =
            "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"

        /**
         * Each paid event is logged, then forwarded together with the load parameters'
         * network-impression flag.
         */
        fun handlePaidEvent(adapter: GoogleRewardedAdapter, adValue: AdValue) {
            adapter.logger.debug { formatPaidEvent(adValue) }
            AdEventHelper.notifyPaidEvent(
                adapter,
                logger = adapter.logger,
                trackNetworkImpression = adapter.loadParams.isNetworkImpressionAware,
                adValue = adValue
            )
        }

        fun handleReward(adapter: GoogleRewardedAdapter, item: RewardItem) {
            adapter.logger.debug { rewardEarnedMessage() }
            // If no reward listener is attached, the reward is only logged as a missing listener
            // and is not kept for later.
            adapter.rewardListener?.onEarnReward()
                ?: run {
                    AdEventHelper.logMissingListener(adapter.logger, "onEarnReward")
                }
        }

        /**
         * An Error from the factory is reported as a load failure without calling the SDK. On
         * Success, the ad loads against the context that ContextResolver picks from the load
         * params, the activity reference and the application context.
         */
        fun handleAdRequestResult(adapter: GoogleRewardedAdapter, result: Either<AdapterLoadError, AdRequest>) {
            when (result) {
                is Either.Success -> RewardedAd.load(
                    ContextResolver.resolveContext(adapter.loadParams, adapter.activityRef, adapter.applicationContext),
                    adapter.loadParams.adUnitId,
                    result.value,
                    RewardedLoadCallback(adapter)
                )
                is Either.Error -> AdEventHelper.notifyFailedToLoad(adapter, result.error, logger = adapter.logger)
            }
        }
    }

    var rewardedAd: RewardedAd? = null
    /**
     * The custom getter builds a new listener every time it is read, and each listener reports
     * through this adapter.
     */
    private val createPaidEventListener: OnPaidEventListener
        get() = OnPaidEventListener {
            handlePaidEvent(this, it)
        }

    override fun isReady(): Boolean {
        // This is null until onAdLoaded stores the ad, and null again after onDestroy.
        val isReady = rewardedAd != null
        logger.debug { formatReadyResult(isReady) }
        return isReady
    }

    override fun onDestroy() {
        logger.debug { destroyMessage() }
        rewardedAd = null
        scope?.cancel()
    }

    override fun onLoad() {
        logger.debug { loadMessage() }

        adRequestResolver.buildAdRequest { result ->
            handleAdRequestResult(this, result)
        }
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showMessage() }

        // The callbacks are attached before show() so that the first events are caught. If no ad
        // is loaded, the safe calls make all three lines do nothing.
        rewardedAd?.fullScreenContentCallback = RewardedFullScreenCallback(this)
        rewardedAd?.onPaidEventListener = createPaidEventListener
        rewardedAd?.show(activity, createRewardListener)
    }

    /**
     * Like the paid-event getter, this builds a new listener on each access, here once per show.
     */
    private val createRewardListener: OnUserEarnedRewardListener
        get() = OnUserEarnedRewardListener {
            handleReward(this, it)
        }
}
