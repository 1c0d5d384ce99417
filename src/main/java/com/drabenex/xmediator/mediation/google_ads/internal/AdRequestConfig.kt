/*
 * Holds the per-request settings for the Google ads adapter, built from an untyped parameter map
 * by Factory.fromParams. Every flag is read from its value's string form, so a map holding either
 * Boolean values or text works the same.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context

internal class AdRequestConfig(
    val context: Context,
    val settings: GoogleInitParams,
    val testMode: Boolean,
    val mediationName: String,
    val adInstancePartnerName: String?,
    val blockDescendantsFocusability: Boolean,
    val admobBiddingCacheBanner: Boolean,
    val admobBiddingCacheInterstitial: Boolean,
    val admobBiddingCacheRewarded: Boolean,
    val admobBiddingEcpmLegacyDisabled: Boolean,
    val admobBiddingEcpmRecursive: Boolean,
    val admobBiddingEcpmRecursiveFallback: Boolean
) {
    object Factory {
        /**
         * Each flag uses toString()?.toBoolean(), so a Boolean true or the text "true" in any
         * letter case gives true, any other present value gives false, and a missing key gives the
         * default. Every flag defaults to false except admobBiddingEcpmLegacyDisabled, which
         * defaults to true. mediationName becomes "XMediator" when the key is missing or is not a
         * String, while adInstancePartnerName stays null in that case. Only the application
         * context is stored, so the config never keeps an Activity reachable.
         */
        fun fromParams(context: Context, params: Map<String, Any>): AdRequestConfig {
            return AdRequestConfig(
                context = context.applicationContext,
                settings = GoogleInitParams.InitParamsParser.fromParams(params),
                testMode = params["test"]?.toString()?.toBoolean() ?: false,
                mediationName = params["mediation_name"] as? String ?: "XMediator",
                adInstancePartnerName = params["ad_instance_partner_name"] as? String,
                blockDescendantsFocusability = params["block_descendants_focusability"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheBanner = params["adapter_admob_bidding_cache_ban"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheInterstitial = params["adapter_admob_bidding_cache_itt"]?.toString()?.toBoolean() ?: false,
                admobBiddingCacheRewarded = params["adapter_admob_bidding_cache_rew"]?.toString()?.toBoolean() ?: false,
                admobBiddingEcpmLegacyDisabled = params["adapter_admob_bidding_ecpm_legacy_disabled"]?.toString()?.toBoolean() ?: true,
                admobBiddingEcpmRecursive = params["adapter_admob_bidding_ecpm_recursive"]?.toString()?.toBoolean() ?: false,
                admobBiddingEcpmRecursiveFallback = params["adapter_admob_bidding_ecpm_recursive_fallback"]?.toString()
                    ?.toBoolean()
                    ?: false
            )
        }
    }
}
