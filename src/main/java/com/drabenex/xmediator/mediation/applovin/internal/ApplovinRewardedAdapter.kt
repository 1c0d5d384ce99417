/*
 * Adapts a MaxRewardedAdController to RewardedAdapter. Show and reward listeners pass straight
 * through to the controller. onLoad hands the controller a callback that turns a loaded MaxAd into
 * AdapterLoadInfo or forwards a RequestFailed error to loadListener. Showing, readiness and
 * destroy delegate; the ad-space overload of onShowed goes to controller.onShowed, the plain one
 * to show.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class ApplovinRewardedAdapter(
    private val rewarded: MaxRewardedAdController
) : RewardedAdapter(), ShowableFromAdSpace {

    override var showListener: AdapterShowListener?
        get() = rewarded.showListener
        set(v) {
            rewarded.showListener = v
        }

    /**
     * Stored only on the controller, so rewards go to whichever listener was set last.
     */
    override var rewardListener: RewardListener?
        get() = rewarded.rewardListener
        set(v) {
            rewarded.rewardListener = v
        }

    override fun onLoad() {
        rewarded.startLoad(object : MaxRewardedAdController.LoadCallback {
            override fun loaded(ad: MaxAd) {
                // Revenue is reported under the "reported_ecpm" key, the same key the banner and
                // interstitial adapters use.
                loadListener?.onLoaded(
                    AdapterLoadInfo(
                        revenueData = mapOf("reported_ecpm" to ad.revenueOf()),
                        creativeId = ad.creativeId,
                        networkName = ad.networkName
                    )
                )
            }

            override fun failed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        rewarded.show(activity)
    }

    override fun onDestroy() {
        rewarded.destroy()
    }

    override fun isReady(): Boolean {
        return rewarded.isReady()
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        rewarded.onShowed(activity, adSpace)
    }
}
