/*
 * Puts a Tappx banner behind the BannerAdapter interface. load() builds a TappxBanner from the app
 * key and the requested size, then starts a request. The shared listener object relays the SDK's
 * callbacks to loadListener and showListener, and on success it exposes the loaded banner as view.
 * The listeners are assigned from outside, so the safe calls drop any callback that arrives before
 * they are set. destroy() releases the stored SDK banner.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.tappx.sdk.android.TappxBannerListener
import java.util.UUID

internal class TappxBannerAdapter(
    private val loadParams: TappxLoadParams,
    private val bannerSize: BannerSize,
    private val applicationContext: Context,
) : BannerAdapter {

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false
    private var tappxBanner: TappxBanner? = null
    /**
     * A random short id in each log prefix lets lines from different banner instances be told
     * apart.
     */
    private val tag = "Banner |${UUID.randomUUID().short()}|"

    private val listener = object : TappxBannerListener {
        override fun onBannerLoaded(bannerView: TappxBanner) {
            // Auto-refresh is turned off on every successful load, so the banner keeps showing
            // this ad.
            bannerView.setEnableAutoRefresh(false)
            XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }
            // view is assigned before onLoaded fires, so the load listener can read the banner
            // view as soon as it is told.
            view = bannerView
            loadListener?.onLoaded()
        }

        override fun onBannerLoadFailed(banner: TappxBanner?, error: TappxAdError) {
            XMediatorLogger.info(Category.tappx) { "$tag: onFailedToLoad $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.ordinal,
                    message = error.name
                )
            )
        }

        override fun onBannerClicked(banner: TappxBanner) {
            XMediatorLogger.info(Category.tappx) { "$tag: onClicked" }
            showListener?.onClicked()
        }

        // Expand and collapse events are only logged and not forwarded.
        override fun onBannerExpanded(banner: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onBannerExpanded" }
        }

        override fun onBannerCollapsed(banner: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onBannerCollapsed" }
        }
    }

    override fun load() {
        XMediatorLogger.info(Category.tappx) { "$tag: load" }
        val newBanner = TappxBanner(applicationContext, loadParams.appKey)
        // The listener is attached before loadAd, so callbacks caused by this request reach it.
        newBanner.setListener(listener)
        newBanner.setAdSize(toAdSize(bannerSize))
        newBanner.loadAd(loadParams.toAdRequest(applicationContext))
        // The SDK banner is kept so that destroy() can release it.
        tappxBanner = newBanner
    }

    override fun destroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }
        tappxBanner?.destroy()
        tappxBanner = null
    }

    private fun toAdSize(bannerSize: BannerSize): TappxBanner.AdSize =
        when (bannerSize) {
            BannerSize.Phone -> TappxBanner.AdSize.BANNER_320x50
            BannerSize.Mrec -> TappxBanner.AdSize.BANNER_300x250
            BannerSize.Tablet -> TappxBanner.AdSize.BANNER_728x90
        }
}
