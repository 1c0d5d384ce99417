/*
 * Wraps a MaxInterstitialAd for loading and showing inside the mediator. The ad object is assigned
 * from outside, load applies local extra parameters before requesting, and the inner AdListener
 * turns MAX callbacks into this layer's events: load outcomes go to loadCallback, display, click,
 * dismissal and revenue go to showListener. Every call on the ad uses a safe call, so nothing
 * happens until interstitial is set.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class InterstitialAdWrapper(
    val adUnitId: String,
    val activity: Activity,
    val appLovinSdk: AppLovinSdk,
    private val category: Category,
    private val localExtraParams: Map<String, Any>
) : Showable, Loadable, ShowableFromAdSpace {

    /**
     * While null, load, show and destroy do nothing and isReady returns false.
     */
    var interstitial: MaxInterstitialAd? = null


    override var loadListener: LoadableListener? = null

    override var showListener: AdapterShowListener? = null

    /**
     * Load results are reported through this callback, carrying the raw MaxAd on success or a
     * RequestFailed error on failure.
     */
    interface AdLoadCallback {
        fun onLoaded(ad: MaxAd)
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
    }

    var loadCallback: AdLoadCallback? = null

    /**
     * As an inner class it reads showListener and loadCallback when each event arrives, so
     * listeners replaced after registration still receive later events.
     */
    inner class AdListener : MaxAdListener, MaxAdRevenueListener {
        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describe()} onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) {
                "${describe()} onAdDisplayFailed with error: ${error.describeError()}"
            }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.code, error.message
                )
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describe()} onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describe()} onAdHidden" }
            showListener?.onDismissed()
        }

        /**
         * The waterfall is also logged under the appLovin category; the error passed on keeps
         * MAX's code, message and the mediated network's error message.
         */
        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { "${describe()} onAdLoadFailed with error: ${error.describeError()}" }
            XMediatorLogger.info(Category.appLovin) { "Failed: ${error.waterfall}" }
            loadCallback?.onLoadFailed(
                AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
            )
        }

        /**
         * The loaded MaxAd is handed to loadCallback unchanged; turning it into bid data is left
         * to the callback.
         */
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { "${describe()} - Loaded  with bidInfo: ${ad.describeBid()}" }
            XMediatorLogger.info(Category.appLovin) { "Load: ${ad.waterfall}" }
            loadCallback?.onLoaded(ad)
        }

        /**
         * Revenue from MAX is reported as a network impression, using revenueOf on the ad and the
         * serving network's name as the reported sub-network.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { "${describe()} - onAdRevenuePaid  with bidInfo: ${ad.describeBid()}" }
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ad.revenueOf(),
                    mapOf(
                        "reported_sub_network" to ad.networkName
                    )
                )
            )
        }
    }

    /**
     * Only this log line is gated by isLogsEnabled; the ad is destroyed either way.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.isLogsEnabled) {
            XMediatorLogger.debug(category) { "${describe()} destroy" }
        }
        interstitial?.destroy()
    }

    /**
     * The adSpace string is passed to showAd together with the activity.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        interstitial?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        interstitial?.showAd()
    }

    override fun isReady(): Boolean {
        return interstitial?.isReady ?: false
    }

    /**
     * Extra parameters must be set before loadAd so they apply to this request; each key in
     * localExtraParams is set again on every load.
     */
    override fun load() {
        localExtraParams.forEach {
            interstitial?.setLocalExtraParameter(it.key, it.value)
        }
        interstitial?.loadAd()
    }

    /**
     * Builds the log prefix from adUnitId, for example "bid id:  unitA ad type: Interstitial".
     */
    private fun describe(): String {
        return "bid id:  $adUnitId ad type: Interstitial"
    }


}
