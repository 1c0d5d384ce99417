/*
 * Exposes a banner already loaded during bidding through the core banner adapter contract. The
 * listener properties read and write straight through to the underlying MaxBanner, so the core's
 * showListener gets its click, display failure and revenue events. load does not fetch again: it
 * reports success at once from the recorded bid result, or with default load info when there is
 * none.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

internal class MaxBannerAdapter(params: BannerParams) :
    BannerAdapter {

    private val bannerBidLoader = params.banner

    /**
     * This is captured once, at construction, from the banner's view.
     */
    override var view: View? = bannerBidLoader.maxBanner.view

    override var loadListener: LoadableListener?
        get() = bannerBidLoader.maxBanner.loadListener
        set(value) {
            bannerBidLoader.maxBanner.loadListener = value
        }

    override var showListener: AdapterShowListener?
        get() = bannerBidLoader.maxBanner.showListener
        set(value) {
            bannerBidLoader.maxBanner.showListener = value
        }

    override var networkImpressionAware: Boolean =
        bannerBidLoader.maxBanner.networkImpressionAware

    override fun load() {
        loadListener?.onLoaded(
            bannerBidLoader.bidResult?.let {
                AdapterLoadInfo(
                    creativeId = it.creativeId,
                    networkName = it.networkName,
                )
            } ?: AdapterLoadInfo()
        )
    }

    override fun destroy() {
        bannerBidLoader.maxBanner.destroy()
    }
}
