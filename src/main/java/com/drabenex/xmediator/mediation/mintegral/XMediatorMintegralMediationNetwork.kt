/*
 * Builds Mintegral adapters from the core's param map. Each create method first parses the map
 * with loadParams and fails with InvalidConfiguration when unit_id is absent or null. Interstitial
 * and rewarded adapters then get a handler picked by bid_token: the bidder handler when a token is
 * present, the mediation handler otherwise. Every adapter holds the activity through a
 * WeakReference, so the adapter does not keep the activity alive.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import java.lang.ref.WeakReference

/**
 * The start the core calls. Params: "unit_id" (required), "placement_id", "bid_token" (a won
 * bid: its handler loads from the bid) and "reward_id".
 */
class XMediatorMintegralMediationNetwork {

    fun createInterstitialAdapter(
        activity: Activity,
        params: Map<String, Any?>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        val loadParams = loadParams(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        // Example: {"unit_id": "u1", "bid_token": "t"} picks InterstitialBidderCustomAdapter;
        // dropping bid_token picks InterstitialMediationCustomAdapter instead.
        val handler = if (loadParams.bidToken != null) InterstitialBidderCustomAdapter() else InterstitialMediationCustomAdapter()
        return success(MintegralInterstitialAdapter(loadParams, WeakReference(activity), handler))
    }

    fun createRewardedAdapter(
        activity: Activity,
        params: Map<String, Any?>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = loadParams(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        val handler = if (loadParams.bidToken != null) RewardedBidderCustomAdapter() else RewardedMediationCustomAdapter()
        return success(MintegralRewardedAdapter(loadParams, WeakReference(activity), handler))
    }

    fun createBannerAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bannerSize: BannerSize
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams = loadParams(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        // Banners take no handler. The size goes straight to MintegralBannerAdapter, with no bid
        // or mediation split made here.
        return success(MintegralBannerAdapter(loadParams, WeakReference(activity), bannerSize))
    }

    private fun loadParams(params: Map<String, Any?>): MintegralLoadParams? {
        // Values are turned into strings with toString, so a numeric unit_id 123 becomes "123".
        // Only a missing or null unit_id makes the params invalid.
        val unitId = params["unit_id"]?.toString() ?: return null
        return MintegralLoadParams(
            unitId = unitId,
            placementId = params["placement_id"]?.toString(),
            bidToken = params["bid_token"]?.toString(),
            rewardId = params["reward_id"]?.toString()
        )
    }
}
