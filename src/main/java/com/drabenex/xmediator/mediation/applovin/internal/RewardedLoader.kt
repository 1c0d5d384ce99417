/*
 * Turns the callback-based MaxRewardedAdController load into a suspend call: loadBid suspends via
 * wrapCallback, and requestAd starts the load with a RewardedLoadCallback that stores the result
 * and resumes.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlin.coroutines.coroutineContext

internal class RewardedLoader(
    val maxRewarded: MaxRewardedAdController,
) : BidLoader {

    /**
     * Null until a load converts successfully; a later failed load does not clear an earlier
     * value.
     */
    var loadedAd: MaxBidSuccess? = null

    override suspend fun loadBid(): Either<AdapterLoadError, MaxBidSuccess> =
        wrapCallback(coroutineContext) { requestAd(it) }

    private fun requestAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>) {
        maxRewarded.startLoad(RewardedLoadCallback(this, safeContinuation))
    }
}
