/*
 * Adapts the core's rewarded adapter contract to the RewardedLoader carried by RewardedParams,
 * passing showing, destroying, readiness and both listeners straight to its maxRewarded object.
 * onLoad starts no request of its own. It reports whatever readiness maxRewarded has at that
 * moment, with creative details from loadedAd when that is present.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class AppLovinRewardedAdapter(params: RewardedParams) : RewardedAdapter() {

    /**
     * Taken once from the params, so every call on this adapter acts on the same loader.
     */
    private val rewarded: RewardedLoader = params.rewarded

    override fun onShowed(activity: Activity) {
        rewarded.maxRewarded.show(activity)
    }

    /**
     * Neither accessor keeps a copy here, so a listener set on this adapter is the one
     * maxRewarded's events reach.
     */
    override var showListener: AdapterShowListener?
        get() = rewarded.maxRewarded.showListener
        set(value) {
            rewarded.maxRewarded.showListener = value
        }
    override var rewardListener: RewardListener?
        get() = rewarded.maxRewarded.rewardListener
        set(value) {
            rewarded.maxRewarded.rewardListener = value
        }

    override fun onLoad() {
        if (isReady()) {
            // loadedAd can be null even while ready; then the no-argument AdapterLoadInfo is sent
            // in place of creative id and network name.
            loadListener?.onLoaded(rewarded.loadedAd.let {
                if (it != null) {
                    AdapterLoadInfo(it.creativeId, it.networkName)
                } else {
                    AdapterLoadInfo()
                }
            })
        } else {
            // Not being ready counts as an unexpected error, not a request failure.
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onDestroy() {
        rewarded.maxRewarded.destroy()
    }

    override fun isReady(): Boolean =
        rewarded.maxRewarded.isReady()
}
