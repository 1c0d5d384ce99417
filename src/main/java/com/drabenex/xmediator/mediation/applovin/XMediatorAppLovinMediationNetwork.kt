/*
 * Starts the AppLovin SDK for zone-based ads and creates zone adapters for interstitial, rewarded
 * and banner. initialize rejects a child-directed setup or a missing "sdk_key" before anything
 * else runs, fills AppLovinAdapterParams with only the key and provider, and leaves every other
 * option off or null. It then applies the privacy settings and initializes the SDK. Every create
 * method goes through zone(), which requires a string "zone_id" and wraps it in BannerLoadParams
 * for all three formats. Each adapter receives AppLovinSdk.getInstance for the given activity.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.BannerLoadParams
import com.drabenex.xmediator.mediation.applovin.internal.LogTags

/**
 * The start the core calls for AppLovin zones. Init params: "sdk_key" (required),
 * "mediation_provider", plus the privacy keys AppLovinInitializer reads; the SDK is shared with
 * MAX, so both starts init under the same key and provider. Ad params: "zone_id" (required).
 */
class XMediatorAppLovinMediationNetwork {

    /**
     * The AppLovin log category is passed both into the adapter params and into the privacy step,
     * so both log under the same tag.
     */
    private val category = LogTags.applovinCategory

    suspend fun initialize(context: Context, params: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        // When checkChildDirected returns an Error, that error is returned at once: no key is
        // read, no privacy setting is applied and the SDK is not initialized.
        AppLovinInitializer.checkChildDirected(params).let { if (it is Either.Error) return it }
        // The key must be a String. A non-string value such as 12345 counts as missing and gives
        // InvalidConfiguration.
        val sdkKey = params["sdk_key"] as? String ?: return error(AdapterLoadError.InvalidConfiguration)
        // Unlike the MAX start, plugin version, ad unit ids, disabled adapters and every flag are
        // fixed here. Only the key and the provider (via toString) come from params.
        val adapterParams = AppLovinAdapterParams(
            sdkKey = sdkKey,
            mediationProvider = params["mediation_provider"]?.toString(),
            pluginVersion = null,
            adUnitIds = null,
            testDeviceEnabled = false,
            verboseLogging = false,
            blackScreenFixes = false,
            skipReInitCheck = false,
            minRevenueEnabled = false,
            adaptersDisabled = null,
            disableAdaptersByClassLoader = false,
            disableAdaptersByInitialization = false,
            logCategory = category
        )
        // Privacy settings go in before initialize, so the SDK starts with them already set.
        AppLovinInitializer.applyPrivacySettings(params, context, category)
        // The initializer's result is returned unchanged, whether it is a success or an error.
        return AppLovinInitializer.initialize(context, adapterParams)
    }

    /**
     * The interstitial adapter gets the application context, while the banner below keeps the
     * Activity itself.
     */
    fun createInterstitialAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, InterstitialAdapter> =
        zone(params) { success(AppLovinInterstitialAdapter(activity.applicationContext, AppLovinSdk.getInstance(activity), it)) }

    fun createRewardedAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, RewardedAdapter> =
        zone(params) { success(AppLovinRewardedAdapter2(AppLovinSdk.getInstance(activity), it)) }

    fun createBannerAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bannerSize: BannerSize
    ): Either<AdapterLoadError, BannerAdapter> =
        zone(params) { success(AppLovinBannerAdapter(AppLovinSdk.getInstance(activity), it, activity, bannerSize)) }

    /**
     * Shared by all three create methods. When "zone_id" is missing or not a String (for example
     * 42), it returns InvalidConfiguration and never calls create. Otherwise create receives
     * BannerLoadParams("zone-inter") for "zone-inter".
     */
    private fun <T> zone(
        params: Map<String, Any?>,
        create: (BannerLoadParams) -> Either<AdapterLoadError, T>
    ): Either<AdapterLoadError, T> {
        val zoneId = params["zone_id"] as? String ?: return error(AdapterLoadError.InvalidConfiguration)
        return create(BannerLoadParams(zoneId))
    }
}
