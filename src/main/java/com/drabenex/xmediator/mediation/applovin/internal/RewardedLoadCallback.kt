/*
 * Bridges MAX rewarded load callbacks back to a suspended RewardedLoader.loadBid call.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation

internal class RewardedLoadCallback(
    private val owner: RewardedLoader,
    private val continuation: SafeContinuation<Either<AdapterLoadError, MaxBidSuccess>>,
) : MaxRewardedAdController.LoadCallback {
    /**
     * Converting the ad can itself fail; only a successful conversion is stored on owner.loadedAd,
     * but either result resumes the continuation.
     */
    override fun loaded(ad: MaxAd) {
        ad.toBidInfo().also {
            if (it is Either.Success) {
                owner.loadedAd = it.value
            }
        }.also { continuation.resume(it) }
    }

    override fun failed(error: AdapterLoadError.RequestFailed) {
        continuation.resume(
            error(error)
        )
    }
}
