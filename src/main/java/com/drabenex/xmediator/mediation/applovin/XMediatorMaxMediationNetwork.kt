/*
 * Starts the AppLovin SDK for MAX and creates MAX adapters and bidders. initialize maps the init
 * params into AppLovinAdapterParams and applies privacy settings. It runs the adapter overrides
 * and initializes the SDK, and only after a successful init does it store four process-wide flags
 * in the companion. Each create method first looks under "cached_ad" for the bid-loader type of
 * its format and wraps that already-loaded bid. Otherwise it parses the ad config through
 * AdConfigParser and builds a new ad object. createBidderAdapter builds those same ad objects
 * inside the loader types that the create methods accept as "cached_ad".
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
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AdConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.AdapterOverrides
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBidder
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinInterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.ApplovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.BannerParams
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdWrapper
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialParams
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.MaxBanner
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerBidLoader
import com.drabenex.xmediator.mediation.applovin.internal.MaxInterstitialBidLoader
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdController
import com.drabenex.xmediator.mediation.applovin.internal.PostbidParams
import com.drabenex.xmediator.mediation.applovin.internal.RewardedLoader
import com.drabenex.xmediator.mediation.applovin.internal.RewardedParams

/**
 * The start the core calls for MAX. Init params: "sdk_key" (required), "mediation_provider",
 * "plugin_version", "adunit_ids" and "adapters_disabled" (lists), and the flags
 * "test_device_enabled", "verbose_logging", "black_screen_fixes", "skip_reinit_check",
 * "min_revenue_enabled", "disable_adapters_by_classloader", "disable_adapters_by_initialization",
 * "logs_enabled", "fallback_revenue_enabled", "trace_banners", "use_singleton"; plus the privacy
 * keys AppLovinInitializer reads. Ad params are those AdConfigParser reads; "cached_ad" is a won bid.
 */
class XMediatorMaxMediationNetwork {

    /**
     * Shared by every instance in the process. A failed initialize leaves the previous values, and
     * each successful one overwrites all four, resetting any key that is absent to false.
     */
    companion object {
        var isLogsEnabled: Boolean = false
        var fallbackRevenueEnabled: Boolean = false
        var traceBanners: Boolean = false
        var shouldUseSingleton: Boolean = false
    }

    private val category = LogTags.maxCategory

    suspend fun initialize(context: Context, params: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        // A child-directed error returns before the key is read, so the overrides, privacy
        // settings and SDK init are all skipped.
        AppLovinInitializer.checkChildDirected(params).let { if (it is Either.Error) return it }
        // A non-string "sdk_key" counts as missing and gives InvalidConfiguration.
        val sdkKey = params["sdk_key"] as? String ?: return error(AdapterLoadError.InvalidConfiguration)
        // Lists go through list() and booleans through flag(), so a missing key becomes null or
        // false rather than failing.
        val adapterParams = AppLovinAdapterParams(
            sdkKey = sdkKey,
            mediationProvider = params["mediation_provider"]?.toString(),
            pluginVersion = params["plugin_version"]?.toString(),
            adUnitIds = params.list("adunit_ids"),
            testDeviceEnabled = params.flag("test_device_enabled"),
            verboseLogging = params.flag("verbose_logging"),
            blackScreenFixes = params.flag("black_screen_fixes"),
            skipReInitCheck = params.flag("skip_reinit_check"),
            minRevenueEnabled = params.flag("min_revenue_enabled"),
            adaptersDisabled = params.list("adapters_disabled"),
            disableAdaptersByClassLoader = params.flag("disable_adapters_by_classloader"),
            disableAdaptersByInitialization = params.flag("disable_adapters_by_initialization"),
            logCategory = category
        )
        // Privacy settings, then the adapter overrides, then SDK init: both earlier steps take
        // effect before the SDK starts.
        AppLovinInitializer.applyPrivacySettings(params, context, category)
        AdapterOverrides.disableAdapters(context, adapterParams)
        val result = AppLovinInitializer.initialize(context, adapterParams)
        // The companion flags change only on success, so a failed init cannot switch logging,
        // revenue fallback, banner tracing or singleton use.
        if (result is Either.Success) {
            isLogsEnabled = params.flag("logs_enabled")
            fallbackRevenueEnabled = params.flag("fallback_revenue_enabled")
            traceBanners = params.flag("trace_banners")
            shouldUseSingleton = params.flag("use_singleton")
        }
        return result
    }

    /**
     * A "cached_ad" of another type, such as a RewardedLoader, fails the as? check and is ignored.
     * The params are then parsed as a fresh ad unit.
     */
    fun createInterstitialAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, InterstitialAdapter> {
        (params["cached_ad"] as? MaxInterstitialBidLoader)?.let {
            // The won bid is wrapped as it is. AdConfigParser is not called, so these params need
            // no valid ad config.
            return success(ApplovinInterstitialAdapter2(InterstitialParams(it)))
        }
        return parse(params) { success(ApplovinInterstitialAdapter(interstitial(activity, it))) }
    }

    /**
     * Same rule as for interstitials: only a RewardedLoader under "cached_ad" is taken as a won
     * bid.
     */
    fun createRewardedAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, RewardedAdapter> {
        (params["cached_ad"] as? RewardedLoader)?.let {
            return success(AppLovinRewardedAdapter(RewardedParams(it)))
        }
        return parse(params) { success(ApplovinRewardedAdapter(rewarded(activity, it))) }
    }

    fun createBannerAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bannerSize: BannerSize
    ): Either<AdapterLoadError, BannerAdapter> {
        (params["cached_ad"] as? MaxBannerBidLoader)?.let {
            // A MaxBannerBidLoader already holds its banner and size, so bannerSize is not used on
            // this path.
            return success(MaxBannerAdapter(BannerParams(it)))
        }
        return parse(params) { success(ApplovinBannerAdapter(banner(activity, it, bannerSize))) }
    }

    /** A bidder for the slot's format; a banner slot loads a banner of bannerSize. */
    fun createBidderAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bidSlot: BidSlot,
        bannerSize: BannerSize = BannerSize.Phone
    ): Either<AdapterLoadError, BidderAdapter> = parse(params) {
        // The loader type matches the slot's format and wraps the same ad object that a non-bid
        // create call would build. An Interstitial slot, for example, gives a
        // MaxInterstitialBidLoader around an InterstitialAdWrapper.
        val loader = when (bidSlot.bidType) {
            BidType.Interstitial -> MaxInterstitialBidLoader(interstitial(activity, it))
            BidType.Rewarded -> RewardedLoader(rewarded(activity, it))
            BidType.Banner -> MaxBannerBidLoader(banner(activity, it, bannerSize))
        }
        // The bidder keeps both the loader and the slot. Its bid can then carry the loader back
        // under "cached_ad".
        success(AppLovinBidder(loader, bidSlot))
    }

    /**
     * Each call builds a new wrapper for the parsed ad unit, using the activity's SDK instance and
     * empty local extras.
     */
    private fun interstitial(activity: Activity, p: PostbidParams) =
        InterstitialAdWrapper(p.adUnitId, activity, AppLovinSdk.getInstance(activity), category, emptyMap())

    private fun rewarded(activity: Activity, p: PostbidParams) =
        MaxRewardedAdController(p.adUnitId, activity, AppLovinSdk.getInstance(activity), category, emptyMap())

    /**
     * The placement comes from the parsed adSpace, auto-refresh from maxEnableAutorefresh and
     * visibility control from fixAutoRefresh.
     */
    private fun banner(activity: Activity, p: PostbidParams, bannerSize: BannerSize) = MaxBanner(
        adUnitId = p.adUnitId,
        placement = p.adSpace,
        bannerSize = bannerSize,
        activity = activity,
        appLovinSdk = AppLovinSdk.getInstance(activity),
        category = category,
        localExtraParams = emptyMap(),
        autoRefreshAllowed = p.maxEnableAutorefresh,
        visibilityControlled = p.fixAutoRefresh
    )

    /**
     * A parse error is returned as the same error value. create runs only on a parsed config, so
     * no adapter is built from invalid params.
     */
    private fun <T> parse(
        params: Map<String, Any?>,
        create: (PostbidParams) -> Either<AdapterLoadError, T>
    ): Either<AdapterLoadError, T> = when (val parsed = AdConfigParser.parseConfig(params)) {
        is Either.Error -> error(parsed.error)
        is Either.Success -> create(parsed.value)
    }

    /**
     * Reads the value's text: Boolean true and "TRUE" give true, while 1, "yes", a missing key or
     * null give false.
     */
    private fun Map<String, Any?>.flag(key: String) = this[key]?.toString()?.toBoolean() ?: false

    /**
     * Any Collection becomes a list of its elements' toString values, so listOf(1, "a") gives
     * ["1", "a"]. A non-collection such as the string "a,b" gives null.
     */
    private fun Map<String, Any?>.list(key: String) = (this[key] as? Collection<*>)?.map { it.toString() }
}
