/*
 * Initializes Google Mobile Ads and creates its banner, interstitial and rewarded adapters and
 * bidders. Every method first builds an AdRequestConfig from the params with null values removed.
 * The full-screen create methods check "google-ad" for a won bidder of their format and wrap it.
 * Otherwise they build LoadParams, where a missing ad unit id gives InvalidConfiguration, and
 * construct a new adapter with its own logger, request factory and eCPM calculator. The
 * process-wide BidderResponseCache is passed only when the config enables caching for that format.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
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
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestConfig
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestFactory
import com.drabenex.xmediator.mediation.google_ads.internal.AdStringLoader
import com.drabenex.xmediator.mediation.google_ads.internal.BannerAdLoader
import com.drabenex.xmediator.mediation.google_ads.internal.BidderResponseCache
import com.drabenex.xmediator.mediation.google_ads.internal.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBidInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleBiddableInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedAdapter2
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleRewardedBidder
import com.drabenex.xmediator.mediation.google_ads.internal.LoadParams
import com.drabenex.xmediator.mediation.google_ads.internal.MobileAdsInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.RequestConfigurator
import com.google.android.gms.ads.AdSize
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

/**
 * The start the core calls for Google Mobile Ads. Init and ad params carry AdRequestConfig's keys
 * and GoogleInitParams' consent keys. Ad params: "ad_unit_id" (required but for a bidder, which
 * loads its slot's id), "placement_request_id", "ad_string", "ad_string_id" (the URL the ad string
 * is fetched from), "targeting", "mediation_extras" (a Bundle), and the flags
 * "network_impression_aware", "use_activity_context", "bidding" (priced load) and "estimate_ecpm"
 * (priced rewarded). A won bid comes back as "google-ad" (its bidder) and "google-placement-id".
 */
class XMediatorGoogleAdsMediationNetwork {

    /**
     * Test device ids and the child-directed treatment are set before MobileAdsInitializer runs,
     * so the SDK starts with that request configuration.
     */
    suspend fun initialize(context: Context, params: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        // present() drops null values, so a key mapped to null is treated the same as an absent
        // key.
        val config = AdRequestConfig.Factory.fromParams(context, params.present())
        RequestConfigurator.setTestDeviceIds(config.testMode, config.context)
        RequestConfigurator.setChildDirectedTreatment(config.settings.consent.isChildDirected)
        return MobileAdsInitializer.initialize(config.context, config.settings)
    }

    fun createBannerAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bannerSize: BannerSize
    ): Either<AdapterLoadError, BannerAdapter> {
        val config = AdRequestConfig.Factory.fromParams(activity, params.present())
        // Returns null when there is no "ad_unit_id", which becomes InvalidConfiguration. Banners
        // never receive a bid id here.
        val loadParams = loadParams(params, config, null) ?: return error(AdapterLoadError.InvalidConfiguration)
        val logger = AdLogger("[Banner ${loadParams.adUnitId}]")
        // Without the "bidding" flag the banner uses AdManagerBannerAdapter and its own size
        // handling. The fixed AdSize and the eCPM calculator apply only to the priced path.
        if (!loadParams.isBidding) {
            return success(AdManagerBannerAdapter(bannerSize, loadParams, config.context, logger, WeakReference(activity)))
        }
        // Standard Google sizes: Phone uses 320x50, Tablet 728x90 and Mrec 300x250.
        val adSize = when (bannerSize) {
            BannerSize.Phone -> AdSize.BANNER
            BannerSize.Tablet -> AdSize.LEADERBOARD
            BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
        }
        return success(
            BannerAdLoader(adSize, loadParams, config.context, requestFactory(loadParams, activity), ecpmCalculator(config, logger), logger)
        )
    }

    fun createInterstitialAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, InterstitialAdapter> {
        // The config is parsed before the won-bid check because the cache flag is read from it.
        val config = AdRequestConfig.Factory.fromParams(activity, params.present())
        (params["google-ad"] as? GoogleBidInterstitialAdapter)?.let { bid ->
            val placementId = params["google-placement-id"].toString()
            // The shared cache is passed only when admobBiddingCacheInterstitial is on, and null
            // otherwise.
            val cache = BidderResponseCache.instance.takeIf { config.admobBiddingCacheInterstitial }
            // The placement id fills both id arguments. An absent "google-placement-id" becomes
            // the text "null", because toString on null gives that.
            return success(GoogleBiddableInterstitialAdapter(placementId, bid, placementId, cache))
        }
        // Reached only when no interstitial bidder is found under "google-ad". A "google-ad" of
        // another type, such as a GoogleRewardedBidder, falls through to this path.
        val loadParams = loadParams(params, config, null) ?: return error(AdapterLoadError.InvalidConfiguration)
        val logger = AdLogger("[Interstitial ${loadParams.adUnitId}]")
        return success(
            GoogleInterstitialAdapter(loadParams, config.context, logger, WeakReference(activity), ecpmCalculator(config, logger))
        )
    }

    /**
     * Same shape as the interstitial method, but only a GoogleRewardedBidder counts as a won bid.
     */
    fun createRewardedAdapter(activity: Activity, params: Map<String, Any?>): Either<AdapterLoadError, RewardedAdapter> {
        val config = AdRequestConfig.Factory.fromParams(activity, params.present())
        (params["google-ad"] as? GoogleRewardedBidder)?.let { bid ->
            val placementId = params["google-placement-id"].toString()
            // The rewarded format has its own cache flag, admobBiddingCacheRewarded, separate from
            // the interstitial one.
            val cache = BidderResponseCache.instance.takeIf { config.admobBiddingCacheRewarded }
            // The logger is tagged with the placement id, because a won bid carries no LoadParams.
            return success(GoogleRewardedAdapter2(placementId, placementId, bid, AdLogger("[Rewarded $placementId]"), cache))
        }
        // Without a won bid, "ad_unit_id" is required. Its absence gives InvalidConfiguration.
        val loadParams = loadParams(params, config, null) ?: return error(AdapterLoadError.InvalidConfiguration)
        val logger = AdLogger("[Rewarded ${loadParams.adUnitId}]")
        return success(
            GoogleRewardedAdapter(
                loadParams, WeakReference(activity), config.context, logger,
                requestFactory(loadParams, activity), null, ecpmCalculator(config, logger)
            )
        )
    }

    /** An interstitial or rewarded bidder for the slot; it loads and prices the slot's ad unit. */
    fun createBidderAdapter(
        activity: Activity,
        params: Map<String, Any?>,
        bidSlot: BidSlot
    ): Either<AdapterLoadError, BidderAdapter> {
        // The config is read from the bidder's params, so cache and eCPM settings can differ for
        // each slot.
        val config = AdRequestConfig.Factory.fromParams(activity, params.present())
        // bidSlot.bidID takes precedence over "ad_unit_id", so the bidder loads the slot's own id.
        val loadParams = loadParams(params, config, bidSlot.bidID) ?: return error(AdapterLoadError.InvalidConfiguration)
        val logger = AdLogger("[Bidder ${bidSlot.bidID}]")
        val requestFactory = requestFactory(loadParams, activity)
        val calculator = ecpmCalculator(config, logger)
        // The bidders get Dispatchers.Main, and the shared cache only when the matching format
        // flag is on.
        return when (bidSlot.bidType) {
            BidType.Interstitial -> success(
                GoogleBidInterstitialAdapter(
                    config.context, bidSlot, requestFactory, logger, calculator, Dispatchers.Main,
                    BidderResponseCache.instance.takeIf { config.admobBiddingCacheInterstitial }
                )
            )
            BidType.Rewarded -> success(
                GoogleRewardedBidder(
                    config.context, bidSlot, requestFactory, logger, calculator, Dispatchers.Main,
                    BidderResponseCache.instance.takeIf { config.admobBiddingCacheRewarded }
                )
            )
            // Banner slots have no bidder here, and asking for one returns InvalidConfiguration.
            BidType.Banner -> error(AdapterLoadError.InvalidConfiguration)
        }
    }

    /**
     * Chooses the id in this order: bid id, then "ad_unit_id", then null. For example, ("slot-1",
     * ad_unit_id "u") gives "slot-1", and (null, no ad_unit_id) gives null. The other string
     * fields use toString, so non-string values become their text. "mediation_extras" is used only
     * when it is a Bundle.
     */
    private fun loadParams(params: Map<String, Any?>, config: AdRequestConfig, bidAdUnitId: String?): LoadParams? {
        val adUnitId = bidAdUnitId ?: params["ad_unit_id"]?.toString() ?: return null
        return LoadParams(
            adUnitId = adUnitId,
            placementRequestId = params["placement_request_id"]?.toString(),
            adString = params["ad_string"]?.toString(),
            adStringId = params["ad_string_id"]?.toString(),
            targeting = params["targeting"]?.toString(),
            consentData = config.settings.consent,
            mediationNameAndVersion = config.mediationName,
            mediationExtrasBundle = params["mediation_extras"] as? Bundle,
            isNetworkImpressionAware = params.flag("network_impression_aware"),
            useActivityContext = params.flag("use_activity_context"),
            blockDescendantFocus = config.blockDescendantsFocusability,
            isBidding = params.flag("bidding"),
            shouldEstimateEcpm = params.flag("estimate_ecpm"),
        )
    }

    /**
     * Each adapter gets its own request factory. Its ad-string loader is tagged with the ad unit,
     * and the activity is held only weakly.
     */
    private fun requestFactory(loadParams: LoadParams, activity: Activity) =
        AdRequestFactory(AdStringLoader("[${loadParams.adUnitId}]"), loadParams, WeakReference(activity))

    /** The format (legacy) estimate unless disabled; the field search when recursive, by the only long when its fallback is on. */
    private fun ecpmCalculator(config: AdRequestConfig, logger: AdLogger) = EcpmCalculator(
        logger = logger,
        epsilonOnZero = false,
        interstitialEnabled = !config.admobBiddingEcpmLegacyDisabled,
        responseInfoEnabled = config.admobBiddingEcpmRecursive,
        exhaustiveSearch = config.admobBiddingEcpmRecursiveFallback
    )

    /**
     * filterValues removes the nulls at runtime, but the cast to Map<String, Any> is unchecked
     * because of erasure. It holds only because those nulls are gone.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.present() = filterValues { it != null } as Map<String, Any>

    /**
     * Only "true" in any letter case counts: "1", "yes", absent and null all give false.
     */
    private fun Map<String, Any?>.flag(key: String) = this[key]?.toString()?.toBoolean() ?: false
}
