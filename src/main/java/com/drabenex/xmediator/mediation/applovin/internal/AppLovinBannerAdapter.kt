/*
 * Adapts an AppLovinAdView to the mediation layer's BannerAdapter contract. load() picks an
 * AppLovin size from the requested BannerSize, builds the view with three listener objects, starts
 * the request and publishes the view. AppLovin callbacks are then relayed to loadListener for load
 * results and to showListener for fullscreen open and close, display failures and clicks.
 * Listeners are read at callback time through safe calls, so they should be assigned before
 * load(), and a null listener simply drops the event.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AppLovinBannerAdapter(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: BannerLoadParams,
    private val context: Context,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    /**
     * Null until load() runs, so calling destroy() before load() does nothing.
     */
    private var adView: AppLovinAdView? = null

    private val adLoadListener = object : AppLovinAdLoadListener {
        override fun adReceived(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adReceived zoneId: ${ad.zoneId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        // The AppLovin error code is passed through unchanged inside RequestFailed.
        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { "Banner failedToReceiveAd errorCode: $errorCode" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    private val adViewEventListener = object : AppLovinAdViewEventListener {
        override fun adOpenedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adOpenedFullscreen zoneId: ${ad.zoneId}" }
            showListener?.onShowed()
        }

        override fun adClosedFullscreen(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adClosedFullscreen zoneId: ${ad.zoneId}" }
            showListener?.onDismissed()
        }

        // Only logged; leaving the app is not reported to showListener.
        override fun adLeftApplication(ad: AppLovinAd, adView: AppLovinAdView) {
            XMediatorLogger.debug(Category.appLovin) { "Banner adLeftApplication zoneId: ${ad.zoneId}" }
        }

        override fun adFailedToDisplay(
            ad: AppLovinAd,
            adView: AppLovinAdView,
            code: AppLovinAdViewDisplayErrorCode
        ) {
            // The AppLovin display error code is only logged, not carried in the ShowFailed error.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
            XMediatorLogger.warning(Category.appLovin) { "adFailedToDisplay: ${code.name}" }
        }
    }

    private val adClickListener = AppLovinAdClickListener { ad ->
        XMediatorLogger.debug(Category.appLovin) { "Banner onClicked zoneId: ${ad.zoneId}" }
        showListener?.onClicked()
    }

    override fun load() {
        XMediatorLogger.debug(Category.appLovin) { "Banner onLoaded zoneId: ${loadParams.zoneId}" }
        // The when has no else branch, so adding a BannerSize value forces a new mapping here; for
        // example, Tablet requests the LEADER size.
        val appLovinAdSize = when (bannerSize) {
            BannerSize.Phone -> AppLovinAdSize.BANNER
            BannerSize.Tablet -> AppLovinAdSize.LEADER
            BannerSize.Mrec -> AppLovinAdSize.MREC
        }
        adView = AppLovinAdView(appLovinSdk, appLovinAdSize, loadParams.zoneId, context).apply {
            // A generated id keeps the view from colliding with ids already used in the host
            // layout.
            id = View.generateViewId()
            // All listeners are attached before loadNextAd, so no callback from this request can
            // arrive unhandled.
            setAdLoadListener(adLoadListener)
            setAdViewEventListener(adViewEventListener)
            setAdClickListener(adClickListener)
            loadNextAd()
        }
        // view is set as soon as the request starts, before adReceived, so it is non-null even if
        // the load later fails.
        view = adView
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.appLovin) { "Banner onDestroy zoneId: ${loadParams.zoneId}" }
        adView?.destroy()
    }
}
