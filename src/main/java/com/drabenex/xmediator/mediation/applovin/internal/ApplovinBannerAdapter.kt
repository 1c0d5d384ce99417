/*
 * Adapts a MaxBanner to BannerAdapter. Load and show listeners read and write straight through to
 * the banner, so the adapter keeps no copy of them. load passes the banner a callback that turns a
 * loaded MaxAd into AdapterLoadInfo (revenue, creative, network) or forwards a RequestFailed
 * error. Only view is refreshed from the banner after each successful load.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinBannerAdapter(
    private val banner: MaxBanner
) : BannerAdapter {

    /**
     * Copied once at construction, so later changes to banner.networkImpressionAware do not show
     * through here.
     */
    override var networkImpressionAware: Boolean = banner.networkImpressionAware
    override var view: View? = banner.view
    override var loadListener: LoadableListener?
        get() = banner.loadListener
        set(v) {
            banner.loadListener = v
        }
    override var showListener: AdapterShowListener?
        get() = banner.showListener
        set(v) {
            banner.showListener = v
        }

    override fun load() {
        banner.loadBanner(object : MaxBanner.BannerLoadListener {
            override fun onLoaded(ad: MaxAd) {
                // loadListener is read when the callback fires, so a listener set after load()
                // still gets the result, and a null listener drops it.
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        revenueData = mapOf("reported_ecpm" to ad.revenueOf()),
                        creativeId = ad.creativeId,
                        networkName = ad.networkName
                    )
                )
                // Updated after the listener is notified, so code reading view inside onLoaded
                // still sees the value from before this load.
                view = banner.view
            }

            override fun onFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun destroy() {
        banner.destroy()
    }
}
