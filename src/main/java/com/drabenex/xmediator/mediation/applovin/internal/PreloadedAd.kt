/*
 * A mutable inUse flag paired with a queue of AppLovin ads.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.applovin.sdk.AppLovinAd
import java.util.Queue

data class PreloadedAd(
    var inUse: Boolean,
    val queue: Queue<AppLovinAd>
)
