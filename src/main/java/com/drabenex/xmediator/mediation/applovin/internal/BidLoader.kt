/*
 * A suspending load that yields either a load error or a bid success.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal interface BidLoader {
    suspend fun loadBid(): Either<AdapterLoadError, MaxBidSuccess>
}
