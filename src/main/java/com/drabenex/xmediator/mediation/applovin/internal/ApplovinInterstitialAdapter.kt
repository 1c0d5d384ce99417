/*
 * Adapts an InterstitialAdWrapper to InterstitialAdapter. Each onLoad does the same steps in
 * order: it installs a callback that forwards results to loadListener, builds a new
 * MaxInterstitialAd from the wrapper's ad unit id, SDK and activity, and wires the wrapper's
 * listener to it. It then stores the ad in the wrapper and starts loading. Show, readiness and
 * destroy all delegate to the wrapper.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class ApplovinInterstitialAdapter(
    private val interstitial: InterstitialAdWrapper
) : InterstitialAdapter(), ShowableFromAdSpace {

    override var showListener: AdapterShowListener?
        get() = interstitial.showListener
        set(v) {
            interstitial.showListener = v
        }

    override fun onLoad() {
        val callback = object : InterstitialAdWrapper.AdLoadCallback {
            override fun onLoaded(ad: MaxAd) {
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        revenueData = mapOf("reported_ecpm" to ad.revenueOf()),
                        creativeId = ad.creativeId,
                        networkName = ad.networkName
                    )
                )
            }

            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        }
        // Set before the load starts, so results raised while the wrapper loads can reach this
        // callback.
        interstitial.loadCallback = callback

        // A new ad object is built on every onLoad and replaces the one the wrapper held.
        val maxInterstitial = MaxInterstitialAd(
            interstitial.adUnitId,
            interstitial.appLovinSdk,
            interstitial.activity
        )
        // A single listener instance receives both ad lifecycle events and revenue events.
        val applovinListener = interstitial.AdListener()
        maxInterstitial.setListener(applovinListener)
        maxInterstitial.setRevenueListener(applovinListener)
        interstitial.interstitial = maxInterstitial
        // Loading starts last, once the wrapper holds the new ad, its listeners and the callback.
        interstitial.load()
    }

    override fun onDestroy() {
        interstitial.destroy()
    }

    /**
     * The ad-space overload goes to the wrapper's onShowed; the plain overload below calls show
     * with no ad space.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        interstitial.onShowed(activity, adSpace)
    }

    override fun onShowed(activity: Activity) {
        interstitial.show(activity)
    }
    override fun isReady(): Boolean {
        return interstitial.isReady()
    }
}
