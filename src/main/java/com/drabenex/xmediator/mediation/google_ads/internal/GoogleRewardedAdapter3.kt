/*
 * Runs one rewarded ad through the Google Mobile Ads SDK. onLoad builds an Ad Manager request with
 * mediation extras, request agent and non-empty consent extras, then passes it to RewardedAd.load
 * with a RewardedLoadCallback2 that writes the loaded ad into rewardedAd and reports the outcome.
 * isReady and onShowed depend only on that field, and onDestroy clears it. onShowed wires
 * RewardedFullScreenCallback2 and a paid-event listener, then shows the ad with a reward listener
 * that forwards to the core's rewardListener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference

internal class GoogleRewardedAdapter3(
    internal val loadParams: LoadParams,
    internal val context: Context,
    internal val logger: AdLogger,
    internal val activityRef: WeakReference<Activity>
) : RewardedAdapter() {

    /**
     * Written by RewardedLoadCallback2.onAdLoaded; null until then and again after onDestroy.
     */
    internal var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean {
        val isReady = rewardedAd != null
        logger.debug { readyLogMessage(isReady) }
        return isReady
    }

    override fun onDestroy() {
        logger.debug { destroyLogMessage() }
        // After this isReady returns false and onShowed skips every step.
        rewardedAd = null
    }

    override fun onLoad() {
        logger.debug { loadLogMessage() }
        // Extras are applied first, then the request agent is set on the builder that
        // applyMediationExtras returns.
        val requestBuilder = AdRequestHelper.applyMediationExtras(AdManagerAdRequest.Builder(), loadParams.mediationExtrasBundle)
            .setRequestAgent(loadParams.mediationNameAndVersion)
        // Consent extras are only attached to the request when there is something to send
        val consentExtras = Bundle()
        consentExtras.applyConsent(loadParams.consentData, activityRef)
        if (!consentExtras.isEmpty()) {
            // Keyed by the AdMobAdapter class so the SDK treats these consent keys as that
            // adapter's network extras.
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, consentExtras)
        }
        val adRequest = requestBuilder.build()
        val adContextResolved = ContextResolver.resolveContext(
            loadParams,
            activityRef,
            context
        )
        // A plain RewardedAd load that takes the Ad Manager request built above; the callback
        // holds this adapter so it can store the ad on it.
        RewardedAd.load(
            /* context = */ adContextResolved,
            /* adUnitId = */ loadParams.adUnitId,
            /* adRequest = */ adRequest,
            /* loadCallback = */ RewardedLoadCallback2(owner = this)
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showLogMessage() }
        // Both listeners are attached before show so early events are not lost; a null rewardedAd
        // skips all three calls.
        rewardedAd?.fullScreenContentCallback =
            RewardedFullScreenCallback2(adapter = this)
        rewardedAd?.onPaidEventListener = paidEventListener()
        rewardedAd?.show(
            /* activity = */ activity,
            /* onUserEarnedRewardListener = */ userEarnedRewardListener()
        )
    }

    /**
     * A fresh listener per show that logs the AdValue and forwards it, passing
     * isNetworkImpressionAware as trackNetworkImpression.
     */
    internal fun paidEventListener(): OnPaidEventListener =
        OnPaidEventListener { adValue ->
            logger.debug {
                paidEventMessage(adValue)
            }
            AdEventHelper.notifyPaidEvent(
                adapter = this,
                logger = logger,
                trackNetworkImpression = loadParams.isNetworkImpressionAware,
                adValue = adValue
            )
        }

    internal fun userEarnedRewardListener(): OnUserEarnedRewardListener =
        OnUserEarnedRewardListener { rewardItem ->
            logger.debug { rewardLogMessage() }
            // rewardListener is read once into a local so the null check and the call see the same
            // value; with no listener the reward is only logged as missing.
            val listener = rewardListener
            if (listener != null) {
                listener.onEarnReward()
            } else {
                AdEventHelper.logMissingListener(logger, "onEarnReward")
            }
        }

    private companion object {

        fun readyLogMessage(
            isReady: Boolean
        ) =
            "Adapter isReady() called - Result $isReady"

        fun destroyLogMessage() =
            "Adapter destroy() called"

        fun loadLogMessage() =
            "Adapter load() called"

        fun showLogMessage() =
            "Adapter show() called"

        /**
         * valueMicros is logged raw, so 2500000 means 2.5 units of currencyCode.
         */
        fun paidEventMessage(
            adValue: AdValue
        ) =
            "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"

        fun rewardLogMessage() =
            "onUserEarnedReward"

    }
}
