/*
 * Produces a bid for a Google rewarded slot by loading a RewardedAd and pricing it. getBids
 * returns a cached response for the bid ID when one exists. Otherwise it builds an AdRequest
 * through AdRequestFactory, calls RewardedAd.load, and suspends until a callback resumes the
 * continuation. A loaded ad is priced off the main thread, and only then is it stored in loadedAd,
 * which GoogleRewardedAdapter2 shows and clears. The response is cached and carries this bidder
 * under "google-ad" in its cache map.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

internal class GoogleRewardedBidder(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestFactory,
    private val logger: AdLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: MainCoroutineDispatcher,
    private val responseStore: BidderResponseCache?,
) : BidderAdapter {

    /**
     * Set only after pricing succeeds; a failed or unpriced load leaves the previous value
     * unchanged.
     */
    var loadedAd: RewardedAd? = null

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // A cached response short-circuits loading. No new ad is requested, and loadedAd keeps
        // whatever an earlier load stored.
        return responseStore?.get(bidSlot.bidID)?.let { success(it) } ?: loadInternal()
    }

    private suspend fun loadInternal(): Either<AdapterLoadError, BidderAdapterResponse> {
        // Every path resumes the continuation with a pair where exactly one side is set: the ad on
        // load, or the error on a load failure or request-building failure.
        val (loaded, failure) = wrapCallback(mainCoroutineDispatcher) { continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>> ->
            resolveAdRequest(continuation)
        }
        // A pair with both sides null is not produced by the callbacks here; it maps to
        // Unexpected.
        return when {
            loaded != null -> buildBidResponse(loaded)
            failure != null -> error(failure)
            else -> error(AdapterLoadError.Unexpected)
        }
    }

    private fun resolveAdRequest(safeContinuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>) {
        adRequestResolver.buildAdRequest { result -> onAdRequestResolved(result, safeContinuation) }
    }

    private fun onAdRequestResolved(
        result: Either<AdapterLoadError, AdRequest>,
        continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>,
    ) {
        // The slot's bid ID is used as the ad unit ID for RewardedAd.load.
        when (result) {
            is Either.Success -> RewardedAd.load(
                context,
                bidSlot.bidID,
                result.value,
                RewardedLoadCallback(continuation)
            )
            is Either.Error -> {
                logger.error { "Failed to resolve ad request: ${result.error.message}" }
                // When the request cannot be built, the SDK load is skipped entirely and the bid
                // fails with the factory's error.
                continuation.resume(null to result.error)
            }
        }
    }

    private inner class RewardedLoadCallback(
        private val continuation: SafeContinuation<Pair<RewardedAd?, AdapterLoadError?>>,
    ) : RewardedAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            logger.info { "#onAdFailedToLoad. Error: ${error.message}" }
            // The SDK's error code and message are carried unchanged into RequestFailed.
            val adapterError = AdapterLoadError.RequestFailed(
                code = error.code,
                message = error.message,
            )
            continuation.resume(null to adapterError)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            logger.info { "#onAdLoaded ${AdEventHelper.describeResponseInfo(rewardedAd.responseInfo)}" }
            continuation.resume(rewardedAd to null)
        }
    }

    private suspend fun buildBidResponse(rewardedAd: RewardedAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // The eCPM estimate runs on the Default dispatcher, and this coroutine resumes in its
        // previous context afterwards.
        val estimatedEcpm = withContext(Dispatchers.Default) {
            RewardedEcpmCalculation(ecpmCalculator, rewardedAd).calculate()
        }
        // An ad that cannot be priced is discarded: loadedAd stays unset and the bid fails with
        // fixed code 100002.
        if (estimatedEcpm == null) {
            return error(
                AdapterLoadError.RequestFailed(
                    code = 100002,
                    message = "Could not estimate ecpm for ad.",
                )
            )
        }
        loadedAd = rewardedAd
        val adSource = AdSourceResolver.getAdSourceName(rewardedAd.responseInfo)
        // The placement ID and this bidder instance travel inside the response's cache map.
        val meta = mutableMapOf<String, Any>(
            "google-placement-id" to bidSlot.bidID,
            "google-ad" to this@GoogleRewardedBidder,
        )
        // The sub-network name is added only when it can be resolved from the response info.
        if (adSource != null) meta["sub-network-name"] = adSource
        val value = BidderAdapterResponse(
            ecpm = estimatedEcpm.value,
            cache = meta,
            type = bidSlot.bidType,
        )
        // The response is cached under the bid ID, so the next getBids call returns this same
        // response without loading again.
        responseStore?.put(value, bidSlot.bidID)
        return success(value)
    }
}
