/*
 * Maps each core banner size to a Mintegral size. The when has no else branch, so adding a
 * BannerSize value stops this from compiling until it is mapped.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.mbridge.msdk.out.BannerSize as MBridgeBannerSize

/** The Mintegral banner size, in dp, for the core's banner size. */
fun BannerSize.toAdSize(): MBridgeBannerSize = when (this) {
    BannerSize.Phone -> MBridgeBannerSize(320, 50)
    BannerSize.Tablet -> MBridgeBannerSize(728, 90)
    BannerSize.Mrec -> MBridgeBannerSize(300, 250)
}
