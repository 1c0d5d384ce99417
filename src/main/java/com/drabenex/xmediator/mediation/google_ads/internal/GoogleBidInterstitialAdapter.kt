/*
 * Acts as both an interstitial adapter and a bidder for one Google bid slot: getBids produces a
 * priced bid, and onLoad and onShowed later use the ad it kept. getBids first looks in bidListener
 * for a response stored under the slot's bidID. If none is stored, it suspends on the main
 * dispatcher while the request factory builds an AdRequest and InterstitialAd.load runs with
 * LoadCallback; each path resumes with an (ad, error) pair. A loaded ad is priced off the main
 * thread. Only a priced ad is kept in loadedAd and stored in bidListener, so isReady and show
 * depend on a fresh getBids having succeeded.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

internal class GoogleBidInterstitialAdapter(
    private val context: Context,
    private val bidSlot: BidSlot,
    private val adRequestResolver: AdRequestFactory,
    val logger: AdLogger,
    private val ecpmCalculator: EcpmCalculator,
    private val mainCoroutineDispatcher: MainCoroutineDispatcher,
    private val bidListener: BidResponseListener<BidderAdapterResponse>?
) : InterstitialAdapter(), BidderAdapter {

    /**
     * Set only by resolveBid once an ecpm is found and cleared by onDestroy; null means not ready.
     */
    private var loadedAd: InterstitialAd? = null

    override fun isReady(): Boolean = loadedAd != null

    /**
     * Removes the show callback before dropping the ad, so the ad no longer holds a reference back
     * to this adapter.
     */
    override fun onDestroy() {
        loadedAd?.fullScreenContentCallback = null
        loadedAd = null
    }

    /**
     * The load already happened in getBids, so this only reports success and does not check
     * loadedAd.
     */
    override fun onLoad() {
        loadListener?.onLoaded()
    }

    /**
     * A fresh BidAdShowCallback is attached before show so that full-screen events reach this
     * adapter; if no ad is loaded, both calls are skipped.
     */
    override fun onShowed(activity: Activity) {
        loadedAd?.fullScreenContentCallback = BidAdShowCallback(this)
        loadedAd?.show(activity)
    }

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        // A response already stored for this bidID is returned as it is, without loading again and
        // without setting loadedAd on this instance.
        val response = bidListener?.get(bidSlot.bidID)
        return if (response != null) {
            success(response)
        } else {
            // Unpacks the (ad, error) pair passed to resume by LoadCallback or
            // onAdRequestResolved.
            val (bid, loadError) = wrapCallback<LoadResult>(mainCoroutineDispatcher) { continuation ->
                resolveAdRequest(this, continuation)
            }
            if (bid != null) {
                resolveBid(bid)
            } else {
                // A pair that holds neither an ad nor an error falls back to Unexpected.
                error(loadError ?: AdapterLoadError.Unexpected)
            }
        }
    }

    private suspend fun resolveBid(loadAd: InterstitialAd): Either<AdapterLoadError, BidderAdapterResponse> {
        // Pricing runs on Dispatchers.Default, away from the main dispatcher used for loading.
        val ecpm = withContext(Dispatchers.Default) {
            fetchInterstitialEstimation(ecpmCalculator, loadAd)
        }
        // With a null estimate the ad is discarded: loadedAd is left unchanged and a RequestFailed
        // with code 100002 is returned.
        return if (ecpm != null) {
            loadedAd = loadAd

            val networkName = AdSourceResolver.getAdSourceName(loadAd.responseInfo)
            // The cache keeps the bidID and a reference to this adapter; the sub-network name is
            // added only when the response info supplies one.
            val auctionData = mutableMapOf<String, Any>(
                "google-placement-id" to bidSlot.bidID,
                "google-ad" to this@GoogleBidInterstitialAdapter
            )
            if (networkName != null) {
                auctionData["sub-network-name"] = networkName
            }
            val response = BidderAdapterResponse(
                ecpm = ecpm.value,
                cache = auctionData,
                type = bidSlot.bidType
            )
            // Stored under the bidID, so a later getBids that reaches this listener returns it
            // directly.
            bidListener?.put(response, bidSlot.bidID)
            success(response)
        } else {
            error(
                AdapterLoadError.RequestFailed(
                    code = 100002,
                    message = "Could not estimate ecpm for ad."
                )
            )
        }
    }

    /**
     * Turns the SDK's two load outcomes into a single resume of the continuation that getBids
     * waits on.
     */
    private class LoadCallback(
        private val adapter: GoogleBidInterstitialAdapter,
        private val continuation: SafeContinuation<LoadResult>,
    ) : InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            adapter.logger.info { describeLoadFailure(error) }
            continuation.resume(
                Pair(
                    null,
                    AdapterLoadError.RequestFailed(error.code, message = error.message)
                )
            )
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            adapter.logger.info { describeLoadedAd(interstitialAd) }
            continuation.resume(Pair(interstitialAd, null))
        }

        private companion object {
            fun describeLoadFailure(error: LoadAdError) =
                "#onAdFailedToLoad. Error: ${error.message}"

            fun describeLoadedAd(interstitialAd: InterstitialAd): String {
                val info: ResponseInfo = interstitialAd.responseInfo
                return "#onAdLoaded ${AdEventHelper.describeResponseInfo(info)}"
            }
        }
    }

    private companion object {
        fun resolveAdRequest(
            adapter: GoogleBidInterstitialAdapter,
            safeContinuation: SafeContinuation<LoadResult>
        ) {
            // Resolution is asynchronous; the continuation is resumed later from
            // onAdRequestResolved or LoadCallback, not here.
            adapter.adRequestResolver.buildAdRequest { result ->
                onAdRequestResolved(adapter, safeContinuation, result)
            }
        }

        fun onAdRequestResolved(
            adapter: GoogleBidInterstitialAdapter,
            safeContinuation: SafeContinuation<LoadResult>,
            result: Either<AdapterLoadError, AdRequest>
        ) {
            // On Success the SDK load starts for the slot's bidID; on Error the continuation
            // resumes at once with no ad.
            when (result) {
                is Either.Success -> InterstitialAd.load(
                    adapter.context,
                    adapter.bidSlot.bidID,
                    result.value,
                    LoadCallback(adapter, safeContinuation)
                )

                is Either.Error -> {
                    adapter.logger.error { describeRequestFailure(result) }
                    safeContinuation.resume(Pair(null, result.error))
                }
            }
        }

        /**
         * The cast holds only because this is called from the Error branch.
         */
        fun describeRequestFailure(result: Either<AdapterLoadError, AdRequest>) =
            "Failed to resolve ad request: ${(result as Either.Error).error.message}"
    }
}

/**
 * The first element is the loaded ad and the second the failure; each resume here fills one side
 * and leaves the other null.
 */
private typealias LoadResult = Pair<InterstitialAd?, AdapterLoadError?>
