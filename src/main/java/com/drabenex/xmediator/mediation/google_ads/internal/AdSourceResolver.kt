/*
 * Picks a name for the network that served an ad. It uses the ad source name, falling back to the
 * adapter class name only when that name is an empty string.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.google.android.gms.ads.ResponseInfo

internal object AdSourceResolver {
    fun getAdSourceName(responseInfo: ResponseInfo): String? {
        val adSourceName = responseInfo.loadedAdapterResponseInfo?.adSourceName
        // A null adSourceName makes this check null, not false, so null is returned instead of the
        // class name.
        return if (adSourceName?.isNotEmpty() == false) {
            responseInfo.loadedAdapterResponseInfo?.adapterClassName
        } else {
            adSourceName
        }
    }
}
