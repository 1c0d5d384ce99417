/*
 * Builds a Tappx AdRequest from the load params: test ads follow the test flag, and an endpoint is
 * set only when one is given.
 */
package com.drabenex.xmediator.mediation.tappx.entities

import android.content.Context
import com.tappx.sdk.android.AdRequest

internal fun TappxLoadParams.toAdRequest(context: Context): AdRequest =
    AdRequest().useTestAds(test).also { request -> endpoint?.let { request.setEndpoint(it) } }
