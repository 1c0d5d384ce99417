/*
 * Builds Tappx adapters from the core's param map through one generic create step. create drops
 * null values, turns the rest into strings and parses them into TappxLoadParams. A parse error is
 * returned as it is, and no adapter is made. On success create applies the parsed consent, with a
 * SharedPreferencesProvider for the same context, and only then builds the adapter. Adapters
 * receive the application context, not the activity.
 */
package com.drabenex.xmediator.mediation.tappx

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.mediation.TappxBannerAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxInterstitialAdapter
import com.drabenex.xmediator.mediation.tappx.mediation.TappxRewardedAdapter
import com.drabenex.xmediator.mediation.tappx.utils.SharedPreferencesProvider
import com.drabenex.xmediator.mediation.tappx.utils.applyConsent

/** What the core calls to make Tappx adapters; each applies the params' consent first. */
class XMediatorTappxMediationNetwork {

    fun createBannerAdapter(activity: Activity, params: Map<String, Any?>, bannerSize: BannerSize): Either<AdapterLoadError, BannerAdapter> =
        create(activity, params) { TappxBannerAdapter(it, bannerSize, activity.applicationContext) }

    fun createInterstitialAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, InterstitialAdapter> =
        create(activity, params) { TappxInterstitialAdapter(it, activity.applicationContext) }

    fun createRewardedAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, RewardedAdapter> =
        create(activity, params) { TappxRewardedAdapter(it, activity.applicationContext) }

    private fun <T> create(activity: Activity, params: Map<String, Any?>, adapter: (TappxLoadParams) -> T): Either<AdapterLoadError, T> {
        val context = activity.applicationContext
        // Example: {"a": 1, "b": true, "c": null} becomes {"a": "1", "b": "true"}.
        val stringParams = params.filterValues { it != null }.mapValues { it.value.toString() }
        return when (val loadParams = TappxLoadParams.createFrom(stringParams)) {
            is Either.Error -> loadParams
            is Either.Success -> {
                // Consent is applied on every create, before the adapter exists, so it is already
                // in place for any later load.
                applyConsent(context, loadParams.value.consent, SharedPreferencesProvider(context))
                adapter(loadParams.value).success()
            }
        }
    }
}
