/*
 * Pairs a Google AdView with the bidder adapter response it belongs to.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.google.android.gms.ads.AdView

class BidderAdView(val view: AdView, val bidderAdapterResponse: BidderAdapterResponse)
