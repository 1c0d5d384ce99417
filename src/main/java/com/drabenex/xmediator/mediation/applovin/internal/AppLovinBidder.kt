/*
 * Turns one bid load from a BidLoader into the response the prebid flow expects for a given bid
 * slot. getBids suspends on the loader and passes any load error through unchanged.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

internal class AppLovinBidder(
    private val loader: BidLoader,
    private val bidSlot: BidSlot,
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        return when (val result = loader.loadBid()) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                // On success the bid's ecpm and network name are copied out, and the loader itself
                // goes into the cache map under "cached_ad", so the winner can later reach the
                // already-loaded ad.
                val bid = result.value
                success(
                    BidderAdapterResponse(
                        ecpm = bid.ecpm,
                        cache = mapOf(
                            "cached_ad" to loader,
                        ),
                        metadata = mapOf(
                            "winner_partner_id" to bid.networkName
                        ),
                        type = bidSlot.bidType,
                        partnerId = bid.networkName
                    )
                )
            }
        }
    }
}
