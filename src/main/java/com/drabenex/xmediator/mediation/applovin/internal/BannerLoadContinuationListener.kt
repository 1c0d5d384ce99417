/*
 * Turns banner load callbacks into the result of a suspended bid request: on load the continuation
 * resumes with the ad's converted bid info, and on failure with the request error wrapped on the
 * error side.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class BannerLoadContinuationListener(
    private val loader: MaxBannerBidLoader,
    private val continuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
) : MaxBanner.BannerLoadListener {
    override fun onLoaded(ad: MaxAd) {
        val info = ad.toBidInfo()
        if (info is Either.Success) {
            // This is stored before resuming, so the loader's bidResult is already set when the
            // suspended caller continues.
            loader.bidResult = info.value
        }
        continuation.resume(info)
    }

    override fun onFailed(error: AdapterLoadError.RequestFailed) {
        continuation.resume(error(error))
    }
}
