/*
 * Turns interstitial load callbacks into the result of a suspended bid request: a successful
 * conversion of the loaded ad is kept on the loader, then the continuation resumes; a failure
 * resumes it with the wrapped error.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class InterstitialLoadContinuationListener(
    private val loader: MaxInterstitialBidLoader,
    private val continuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
) : InterstitialAdWrapper.AdLoadCallback {
    override fun onLoaded(ad: MaxAd) {
        val info = ad.toBidInfo()
        if (info is Either.Success) {
            // This is set before resuming, so bidResult is ready when loadBid returns.
            loader.bidResult = info.value
        }
        continuation.resume(info)
    }

    override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
        continuation.resume(error(error))
    }
}
