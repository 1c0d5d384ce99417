/*
 * Wraps a MaxRewardedAd for one ad unit and relays its callbacks to the core's load, show and
 * reward listeners. startLoad first calls tryAdd on a registry that all controllers share. If that
 * refuses, no ad is created and the caller gets an ALREADY_LOADED failure. Load results go to the
 * LoadCallback given to startLoad, while click, display, hide, reward and revenue events go to the
 * listener fields. The registry entry is removed through removeIfSame on load failure, display
 * failure, hide and destroy.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class MaxRewardedAdController(
    private val adUnitId: String,
    private val activity: Activity,
    private val appLovinSdk: AppLovinSdk,
    private val category: Category,
    private val localExtraParams: Map<String, Any>
) : Showable, Rewardable, ShowableFromAdSpace, Loadable {

    /**
     * Stays null until tryAdd accepts this controller, so before that show and load do nothing and
     * isReady returns false.
     */
    private var rewardedAd: MaxRewardedAd? = null
    override var rewardListener: RewardListener? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Kept so the nested listener can report the MAX load result to whoever called startLoad.
     */
    private var loadCallback: LoadCallback? = null

    /**
     * The MAX ad is destroyed only when shouldUseSingleton is on, but the registry entry is
     * removed in both cases.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.shouldUseSingleton) {
            XMediatorLogger.debug(category) { destroyDescription() }
            rewardedAd?.destroy()
        }
        registry.removeIfSame(adUnitId, this)
    }

    /**
     * Passes adSpace to showAd as the placement; show below calls showAd with no placement.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        rewardedAd?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        rewardedAd?.showAd()
    }

    override fun isReady(): Boolean {
        return rewardedAd?.isReady ?: false
    }

    /**
     * Local extra parameters are set again before each loadAd, not just on the first load.
     */
    override fun load() {
        localExtraParams.forEach { (key, value) ->
            rewardedAd?.setLocalExtraParameter(key, value)
        }
        rewardedAd?.loadAd()
    }

    fun startLoad(listener: LoadCallback) {
        loadCallback = listener
        // A refused tryAdd skips creating the ad and reports straight to the listener. It does not
        // go through loadCallback.
        if (registry.tryAdd(adUnitId, this)) {
            val rewardedAd = MaxRewardedAd.getInstance(adUnitId, appLovinSdk, activity)
            val maxAdEventListener = AdEventListener()
            // One object serves as both ad and revenue listener, and it is attached before load()
            // so the load result reaches this controller.
            rewardedAd.setListener(maxAdEventListener)
            rewardedAd.setRevenueListener(maxAdEventListener)
            this.rewardedAd = rewardedAd
            load()
        } else {
            XMediatorLogger.error(category) { alreadyLoadedDescription() }
            // The error carries no code, only the ALREADY_LOADED message.
            listener.failed(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null))
        }
    }

    internal fun describe(): String {
        return "Bid id:  $adUnitId ad type: Rewarded"
    }

    private fun clickedDescription(): String = "${describe()} onAdClicked"
    private fun alreadyLoadedDescription(): String = "${describe()} already loaded"
    private fun displayedDescription(): String = "${describe()} onAdDisplayed"
    private fun hiddenDescription(): String = "${describe()} onAdHidden"
    private fun rewardedDescription(): String = "${describe()} onUserRewarded"
    private fun destroyDescription(): String = "${describe()} destroy"

    private fun loadFailedDescription(error: MaxError): String =
        "${describe()} onAdLoadFailed with error: ${error.describeError()}"

    private fun displayFailedDescription(error: MaxError): String =
        "${describe()} onAdDisplayFailed with error: ${error.describeError()}"

    private fun revenuePaidDescription(ad: MaxAd): String =
        "${describe()} - onAdRevenuePaid  with bidInfo: ${ad.describeBid()}"

    /**
     * Waterfall details are logged under a separate warning category by the load callbacks.
     */
    private fun failedWaterfallDescription(error: MaxError): String = "Failed: ${error.waterfall}"

    private fun loadedDescription(ad: MaxAd): String =
        "${describe()} - Loaded  with bidInfo: ${ad.describeBid()}"

    private fun loadWaterfallDescription(ad: MaxAd): String = "Load: ${ad.waterfall}"

    internal interface LoadCallback {
        fun loaded(ad: MaxAd)
        fun failed(error: AdapterLoadError.RequestFailed)
    }

    /**
     * Inner so it can reach the controller's listeners, callback and registry. Events that arrive
     * while a listener is null are dropped by the safe calls.
     */
    internal inner class AdEventListener : MaxRewardedAdListener, MaxAdRevenueListener {
        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { clickedDescription() }
            showListener?.onClicked()
        }

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { loadedDescription(ad) }
            XMediatorLogger.info(Category.maxWarningCategory) { loadWaterfallDescription(ad) }
            loadCallback?.loaded(ad)
        }

        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { loadFailedDescription(error) }
            XMediatorLogger.info(Category.maxWarningCategory) { failedWaterfallDescription(error) }
            // The registry entry is removed before the failure is passed on, as in
            // onAdDisplayFailed and onAdHidden.
            registry.removeIfSame(this@MaxRewardedAdController.adUnitId, this@MaxRewardedAdController)
            // Keeps the MAX code, message and mediated network message; the mediated network code
            // is not carried over.
            loadCallback?.failed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { displayFailedDescription(error) }
            registry.removeIfSame(this@MaxRewardedAdController.adUnitId, this@MaxRewardedAdController)
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.code,
                    error.message
                )
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { displayedDescription() }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { hiddenDescription() }
            registry.removeIfSame(this@MaxRewardedAdController.adUnitId, this@MaxRewardedAdController)
            showListener?.onDismissed()
        }

        /**
         * Only the fact of a reward is forwarded; the MaxReward amount and label are not.
         */
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            XMediatorLogger.debug(category) { rewardedDescription() }
            rewardListener?.onEarnReward()
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { revenuePaidDescription(ad) }
            // The revenue is priced through revenueOf, so it gets the same zero substitutes and
            // 1000 scaling as bids. The ad's network name is sent as reported_sub_network.
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ad.revenueOf(),
                    mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }
    }

    internal companion object {
        /**
         * Lives in the companion, so one registry is shared by every rewarded controller.
         */
        private val registry = PreloadedAdRegistry<MaxRewardedAdController>()
    }
}
