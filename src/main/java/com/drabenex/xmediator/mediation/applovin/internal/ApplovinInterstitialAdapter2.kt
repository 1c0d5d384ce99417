/*
 * Exposes an already-loaded MAX interstitial through the mediation InterstitialAdapter contract.
 * Loading, readiness, showing, destroying and the show listener are all delegated to
 * params.interstitial.maxInterstitial rather than held here.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinInterstitialAdapter2(params: InterstitialParams) : InterstitialAdapter() {

    private val loader = params.interstitial

    /**
     * No request is sent: readiness alone decides whether the load is reported as loaded or
     * failed.
     */
    override fun onLoad() {
        if (isReady()) {
            // Creative id and network name come from bidResult when it is set; otherwise an empty
            // AdapterLoadInfo is reported.
            loadListener?.onLoaded(loader.bidResult?.let {
                AdapterLoadInfo(it.creativeId, it.networkName)
            } ?: AdapterLoadInfo())
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }
    override fun onDestroy() {
        loader.maxInterstitial.destroy()
    }

    override fun isReady(): Boolean {
        return loader.maxInterstitial.isReady()
    }

    override fun onShowed(activity: Activity) {
        loader.maxInterstitial.show(activity)
    }

    /**
     * The listener lives on maxInterstitial, so whatever is set here is what that object notifies
     * during show.
     */
    override var showListener: AdapterShowListener?
        get() = loader.maxInterstitial.showListener
        set(value) {
            loader.maxInterstitial.showListener = value
        }
}
