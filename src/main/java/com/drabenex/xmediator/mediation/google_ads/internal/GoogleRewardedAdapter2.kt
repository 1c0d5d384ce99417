/*
 * Exposes the RewardedAd already loaded by GoogleRewardedBidder through the RewardedAdapter
 * lifecycle. onLoad makes no network request. It only checks and consumes the BidderResponseCache
 * entry for placementId, so an ad can be reported loaded once per cached entry. onShowed attaches
 * FullScreenCallback and a reward listener to the bidder's ad, and onDestroy detaches the callback
 * and releases the ad.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class GoogleRewardedAdapter2(
    private val placementId: String,
    private val adUnitId: String?,
    private val biddableAd: GoogleRewardedBidder,
    val logger: AdLogger,
    val responseStore: BidderResponseCache?
) : RewardedAdapter() {

    fun createRewardListener() = OnUserEarnedRewardListener { onUserEarnedReward(it) }

    override fun isReady(): Boolean {
        // Readiness depends only on whether the bidder currently holds an ad, not on whether
        // onLoad succeeded.
        return biddableAd.loadedAd != null
    }

    override fun onDestroy() {
        // The callback is cleared before the reference is dropped, so a released ad stops calling
        // back into this adapter.
        biddableAd.loadedAd?.fullScreenContentCallback = null
        biddableAd.loadedAd = null
    }

    override fun onLoad() {
        // A missing cached response means the bid for this placement can no longer be used
        if (responseStore != null && responseStore.get(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_USED"))
            return
        }
        loadListener?.onLoaded(AdapterLoadInfo(networkPlacementId = adUnitId))
        // The entry is removed after loaded is reported, so a second onLoad for the same placement
        // fails with ALREADY_USED. Without a cache, onLoad always reports loaded.
        responseStore?.remove(placementId)
    }

    override fun onShowed(activity: Activity) {
        // The callback must be attached before show so that showed, impression and dismiss events
        // reach this adapter. If no ad is loaded, both lines do nothing.
        biddableAd.loadedAd?.fullScreenContentCallback = FullScreenCallback(this)
        biddableAd.loadedAd?.show(activity, createRewardListener())
    }

    private fun onUserEarnedReward(@Suppress("UNUSED_PARAMETER") rewardItem: RewardItem) {
        logger.debug { "onUserEarnedReward" }
        // The reward amount is ignored. If no reward listener is set, the missing listener is only
        // logged.
        rewardListener?.onEarnReward() ?: AdEventHelper.logMissingListener(logger, "onEarnReward")
    }
}
