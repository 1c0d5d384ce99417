/*
 * Wraps a MAX banner view for the mediation core. loadBanner builds the view for the requested
 * size, wires one listener for load, display, click and revenue events, sets up auto refresh, then
 * loads. Load results go to the BannerLoadListener given to loadBanner, while display failures,
 * clicks and revenue go to showListener. With visibilityControlled set, the view's attach, detach
 * and visibility changes drive auto refresh through updateAutoRefresh.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

internal class MaxBanner(
    val adUnitId: String,
    val placement: String?,
    val bannerSize: BannerSize,
    val activity: Activity,
    val appLovinSdk: AppLovinSdk,
    val category: Category,
    private val localExtraParams: Map<String, Any>,
    val autoRefreshAllowed: Boolean,
    val visibilityControlled: Boolean,
) : Loadable, Embeddable {

    /**
     * Each log builder prefixes the banner's describe() text; the waterfall builders append the
     * MAX waterfall of the ad or error.
     */
    companion object {
        private fun stopAutoRefreshLogMessage(banner: MaxBanner) = banner.describe() + " - stop autorefresh"
        private fun startAutoRefreshLogMessage(banner: MaxBanner) = banner.describe() + " - start autorefresh"
        private fun destroyLogMessage(banner: MaxBanner) = banner.describe() + " destroy"
        private fun loadedLogMessage(banner: MaxBanner, ad: MaxAd) =
            banner.describe() + " - Loaded  with bidInfo: " + ad.describeBid()
        private fun revenueLogMessage(banner: MaxBanner, ad: MaxAd) =
            banner.describe() + " - onAdRevenuePaid  with bidInfo: " + ad.describeBid()
        private fun failedWaterfall(ad: MaxError) = "Failed: " + ad.waterfall
        private fun loadedWaterfall(ad: MaxAd) = "Load: " + ad.waterfall
        private fun loadFailedLogMessage(banner: MaxBanner, error: MaxError) =
            banner.describe() + " onAdLoadFailed with error: " + error.describeError()
        private fun displayFailedLogMessage(banner: MaxBanner, error: MaxError) =
            banner.describe() + " onAdDisplayFailed with error: " + error.describeError()
        private fun expandedLogMessage(banner: MaxBanner) = banner.describe() + " onAdExpanded"
        private fun collapsedLogMessage(banner: MaxBanner) = banner.describe() + " onAdCollapsed"
        private fun clickedLogMessage(banner: MaxBanner) = banner.describe() + " onAdClicked"
    }

    override var networkImpressionAware: Boolean = true

    /**
     * Receives the outcome of a loadBanner call; BannerAdListener forwards MAX load success and
     * failure to it.
     */
    interface BannerLoadListener {
        fun onLoaded(ad: MaxAd)
        fun onFailed(error: AdapterLoadError.RequestFailed)
    }

    /**
     * An ad view that feeds its own window and visibility changes back to its owner's auto refresh
     * logic.
     */
    class BannerAdView(adUnit: String, maxAdFormat: MaxAdFormat, appLovinSdk: AppLovinSdk, context: Activity) : MaxAdView(adUnit, maxAdFormat, appLovinSdk, context) {

        /**
         * This is set at the end of loadBanner, so visibility or attach events raised before then
         * are ignored.
         */
        var owner: MaxBanner? = null

        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            // Only VISIBLE counts as visible, so INVISIBLE and GONE both stop refresh when
            // visibility is controlled.
            owner?.updateAutoRefresh(visibility == View.VISIBLE)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Attaching to a window counts as becoming visible, and detaching counts as hidden.
            owner?.updateAutoRefresh(true)
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            owner?.updateAutoRefresh(false)
        }
    }

    /**
     * One instance serves as both the view listener and the revenue listener. It logs each event
     * and forwards it to adListener or showListener, doing nothing when that target is null.
     */
    inner class BannerAdListener : MaxAdViewAdListener, MaxAdRevenueListener {
        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { loadedLogMessage(this@MaxBanner, ad) }
            XMediatorLogger.info(Category.appLovin) { loadedWaterfall(ad) }
            adListener?.onLoaded(ad)
        }

        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { loadFailedLogMessage(this@MaxBanner, error) }
            XMediatorLogger.info(Category.appLovin) { failedWaterfall(error) }
            // MAX errors become RequestFailed, keeping the MAX code and message plus the mediated
            // network's own error message.
            adListener?.onFailed(
                AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
            )
        }

        /**
         * Displayed and hidden events are not handled; impressions reach showListener only from
         * onAdRevenuePaid.
         */
        override fun onAdDisplayed(ad: MaxAd) {
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { displayFailedLogMessage(this@MaxBanner, error) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { clickedLogMessage(this@MaxBanner) }
            showListener?.onClicked()
        }

        override fun onAdHidden(ad: MaxAd) {
        }

        override fun onAdExpanded(ad: MaxAd) {
            XMediatorLogger.debug(category) { expandedLogMessage(this@MaxBanner) }
        }

        override fun onAdCollapsed(ad: MaxAd) {
            XMediatorLogger.debug(category) { collapsedLogMessage(this@MaxBanner) }
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { revenueLogMessage(this@MaxBanner, ad) }
            // The sub network that served the ad is passed as metadata along with the revenue.
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    revenue = ad.revenueOf(),
                    metadata = mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }
    }

    /**
     * This is null until loadBanner runs, so load, destroy and the auto refresh methods do nothing
     * before then.
     */
    private var adView: BannerAdView? = null
    /**
     * Each loadBanner call replaces this, so only the latest listener gets load results.
     */
    private var adListener: BannerLoadListener? = null

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null

    /**
     * The destroy log is written only when banner tracing is on in XMediatorMaxMediationNetwork.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.traceBanners) {
            XMediatorLogger.debug(category) { destroyLogMessage(this) }
        }
        adView?.destroy()
    }

    fun startAutoRefresh() {
        XMediatorLogger.debug(category) { startAutoRefreshLogMessage(this) }
        adView?.startAutoRefresh()
    }

    fun stopAutoRefresh() {
        XMediatorLogger.debug(category) { stopAutoRefreshLogMessage(this) }
        adView?.stopAutoRefresh()
    }

    /**
     * Every local extra parameter is reapplied before each loadAd, so a reload still carries them.
     */
    override fun load() {
        localExtraParams.forEach { (key, value) ->
            adView?.setLocalExtraParameter(key, value)
        }
        adView?.loadAd()
    }

    fun loadBanner(listener: BannerLoadListener) {
        adListener = listener
        // The requested size maps to a MAX format: Mrec to MREC, Tablet to LEADER, and Phone or
        // any other size to BANNER.
        val maxSize = when (bannerSize) {
            BannerSize.Mrec -> MaxAdFormat.MREC
            BannerSize.Tablet -> MaxAdFormat.LEADER
            BannerSize.Phone -> MaxAdFormat.BANNER
            else -> MaxAdFormat.BANNER
        }
        BannerAdView(adUnitId, maxSize, appLovinSdk, activity).apply {
            val listener = BannerAdListener()
            setListener(listener)
            setRevenueListener(listener)
            placement?.let { setPlacement(it) }

            // This is assigned before the auto refresh calls below, which act through adView and
            // would do nothing while it is null.
            adView = this
            // Visibility-controlled banners start with refresh stopped, because
            // updateAutoRefresh(false) always reaches stopAutoRefresh, and resume only when the
            // view reports being visible. Other banners stop refresh only when it is not allowed.
            if (visibilityControlled) {
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                updateAutoRefresh(false)
            } else {
                if (!autoRefreshAllowed) {
                    setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    this@MaxBanner.stopAutoRefresh()
                }
            }
            owner = this@MaxBanner
            view = adView
        }
        load()
    }

    /**
     * This has no effect unless visibilityControlled. Allowed and visible starts refresh, and
     * hidden stops it. Visible but not allowed leaves the current state, which after loadBanner is
     * stopped.
     */
    fun updateAutoRefresh(visible: Boolean) {
        if (visibilityControlled) {
            when {
                autoRefreshAllowed && visible -> startAutoRefresh()
                !visible -> stopAutoRefresh()
            }
        }
    }

    fun describe() = "bid id:  $adUnitId ad type: Banner"
}
