/*
 * Runs a banner bid as a suspending call. loadBid passes a continuation through wrapCallback to
 * startBannerLoad, which builds and loads a new ad view on maxBanner with a listener that resumes
 * that continuation. On success, the listener stores the result in bidResult before resuming.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class MaxBannerBidLoader(val maxBanner: MaxBanner) : BidLoader {

    var bidResult: MaxBidSuccess? = null

    companion object {
        private fun startBannerLoad(
            loader: MaxBannerBidLoader,
            continuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>
        ) {
            loader.maxBanner.loadBanner(BannerLoadContinuationListener(loader, continuation))
        }
    }

    override suspend fun loadBid(): Either<AdapterLoadError, MaxBidSuccess> =
        wrapCallback(coroutineContext) { continuation -> startBannerLoad(this, continuation) }
}
