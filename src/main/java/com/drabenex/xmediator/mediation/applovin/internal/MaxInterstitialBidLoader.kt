/*
 * Runs an interstitial bid as a suspending call. loadBid hands a continuation through wrapCallback
 * to startInterstitialLoad, which builds a new MaxInterstitialAd on the wrapper and loads it. The
 * wrapper's load callback resumes that continuation and records any success in bidResult.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class MaxInterstitialBidLoader(val maxInterstitial: InterstitialAdWrapper) : BidLoader {

    var bidResult: MaxBidSuccess? = null

    companion object {
        private fun startInterstitialLoad(
            loader: MaxInterstitialBidLoader,
            continuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
        ) {
            loader.maxInterstitial.apply {
                // The callback is set before the ad is created and loaded, so load results reach
                // this bid's continuation.
                loadCallback = InterstitialLoadContinuationListener(loader, continuation)
                val ad = MaxInterstitialAd(adUnitId, appLovinSdk, activity)
                // One listener instance handles both ad events and revenue.
                val listener = AdListener()
                ad.setListener(listener)
                ad.setRevenueListener(listener)
                // The new ad is stored on the wrapper before load is called on the wrapper
                // returned by apply.
                interstitial = ad
            }.load()
        }
    }

    override suspend fun loadBid(): Either<AdapterLoadError, MaxBidSuccess> =
        wrapCallback(coroutineContext) { continuation -> startInterstitialLoad(this, continuation) }
}
