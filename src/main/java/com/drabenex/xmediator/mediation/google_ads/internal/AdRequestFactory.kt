/*
 * Builds the Google AdRequest for one load from LoadParams and returns it through a callback as an
 * Either. It sets the request agent and attaches an AdMob extras bundle carrying consent data and
 * an optional placement request id. It then picks the ad string source: a fetched string when
 * adStringId is set, the literal adString otherwise, or none. Only the fetch path completes later
 * and can yield an error. The builder is a field, so repeated buildAdRequest calls keep mutating
 * the same builder.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.os.Bundle
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference

internal class AdRequestFactory(
    private val adStringService: AdStringLoader,
    private val loadParams: LoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val adRequestBuilder: AdRequest.Builder,
) {

    /**
     * Supplies a fresh AdRequest.Builder; the primary constructor accepts one from the caller.
     */
    constructor(
        adStringService: AdStringLoader,
        loadParams: LoadParams,
        activityWeakReference: WeakReference<Activity>,
    ) : this(
        adStringService = adStringService,
        loadParams = loadParams,
        activityWeakReference = activityWeakReference,
        adRequestBuilder = AdRequest.Builder()
    )

    fun buildAdRequest(onResult: (Either<AdapterLoadError, AdRequest>) -> Unit) {
        adRequestBuilder.setRequestAgent(loadParams.mediationNameAndVersion)

        val extrasBundle = Bundle()
        // Consent fields go into the same bundle as placement_req_id, so both reach the AdMob
        // adapter through one extras entry.
        extrasBundle.applyConsent(loadParams.consentData, activityWeakReference)
        loadParams.placementRequestId?.let { extrasBundle.putString("placement_req_id", it) }
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)
        // adStringId wins when both it and adString are set. Then the literal adString is ignored.
        if (loadParams.adStringId != null) {
            requestAdString(loadParams.adStringId, onResult)
        } else if (loadParams.adString != null) {
            adRequestBuilder.setAdString(loadParams.adString)
            onResult(adRequestBuilder.build().success())
        } else {
            onResult(adRequestBuilder.build().success())
        }
    }

    private fun requestAdString(
        url: String,
        onResult: (Either<AdapterLoadError, AdRequest>) -> Unit,
    ) {
        // A successful fetch sets the fetched string on the builder before building. A failure
        // becomes RequestFailed with code 100101 and the fetch error's message, and no request is
        // built.
        adStringService.fetchAdString(url) { result ->
            val res = when (result) {
                is Either.Success -> {
                    adRequestBuilder.setAdString(result.value)
                    adRequestBuilder.build().success()
                }

                is Either.Error -> AdapterLoadError.RequestFailed(
                    code = 100101,
                    message = result.error.message
                ).error()
            }
            onResult(res)
        }
    }
}
