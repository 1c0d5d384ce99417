/*
 * Builds and loads a Google Ad Manager banner view for one mediation request and reports its
 * outcome back through the adapter's listeners. `load` resolves a context, configures an
 * `AdManagerAdView`, attaches load and paid-event listeners, builds a request carrying mediation
 * extras, request agent and consent extras, then starts the load and exposes the view as `view`.
 * Load success and failure go through `AdEventHelper` with this adapter as the target. Paid events
 * become network impressions on `showListener`. `destroy` releases whatever view the last `load`
 * created.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference

internal class AdManagerBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: LoadParams,
    private val applicationContext: Context,
    private val logger: AdLogger,
    private val activityRef: WeakReference<Activity>
) : BannerAdapter {

    /**
     * Assigned only at the end of `load`, after `loadAd` has been issued; it stays null until
     * then.
     */
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var networkImpressionAware: Boolean = true

    /**
     * Holds the view made by the most recent `load`. It stays null before the first `load`, which
     * makes `destroy` a no-op in that case.
     */
    private var adManagerView: AdManagerAdView? = null

    override fun destroy() {
        logger.debug { buildDestroyMessage() }
        adManagerView?.destroy()
    }

    override fun load() {
        logger.debug { buildLoadCalledMessage() }
        // The context comes from `ContextResolver`, which is given the load parameters, the weakly
        // held activity and the application context to pick from.
        val context = ContextResolver.resolveContext(loadParams, activityRef, applicationContext)

        adManagerView = AdManagerAdView(context)
        // Only one size is set, mapped by `adSize` from the mediation banner size.
        adManagerView!!.setAdSizes(adSize(bannerSize))
        adManagerView!!.adUnitId = loadParams.adUnitId
        if (loadParams.blockDescendantFocus) {
            // keep the banner's children from taking focus
            adManagerView!!.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }

        // The listener gets this adapter and the impression-aware flag from `loadParams`. Only
        // load failure and load success are overridden here; other callbacks keep
        // `BannerShowListener`'s behaviour.
        adManagerView!!.adListener = object : BannerShowListener(this, loadParams.isNetworkImpressionAware, logger) {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                logger.info { AdEventHelper.describeLoadFailure(adError, loadParams) }
                // The Google error code and message are carried into `RequestFailed`, so the
                // mediation layer sees the network's own failure reason.
                AdEventHelper.notifyFailedToLoad(
                    this@AdManagerBannerAdapter,
                    AdapterLoadError.RequestFailed(adError.code, message = adError.message),
                    logger
                )
            }

            override fun onAdLoaded() {
                // The response info is read through the nullable field at callback time, so it is
                // null if the field was cleared.
                logger.info { AdEventHelper.describeLoaded(adManagerView?.responseInfo) }
                AdEventHelper.notifyLoaded(this@AdManagerBannerAdapter, adManagerView?.responseInfo, logger, null)
            }
        }

        // Revenue is forwarded only when `loadParams.isNetworkImpressionAware` is set; the
        // `networkImpressionAware` property above is not consulted. Dividing micros by 1000 gives,
        // for `valueMicros` 2,500,000, a revenue of 2500f. With no `showListener` the event is
        // only logged.
        adManagerView!!.onPaidEventListener = OnPaidEventListener { adValue ->
            logger.debug { buildPaidEventMessage(adValue) }
            if (loadParams.isNetworkImpressionAware) {
                showListener?.onNetworkImpression(
                        AdapterImpressionInfo(
                        revenue = adValue.valueMicros / 1_000f,
                            metadata = emptyMap()
                    )
                ) ?: AdEventHelper.logMissingListener(logger, "onPaidEvent")
            }
        }


        // Mediation extras are applied to the builder first, then the request agent. Consent
        // values are written into a fresh `Bundle`, which is attached for `AdMobAdapter` only when
        // consent added something, so an empty extras bundle is never sent.
        val request = AdRequestHelper.applyMediationExtras(AdManagerAdRequest.Builder(), loadParams.mediationExtrasBundle)
            .setRequestAgent(loadParams.mediationNameAndVersion)
            .apply {
                val consent = loadParams.consentData
                val extras = Bundle()
                extras.applyConsent(consent, activityRef)

                if (!extras.isEmpty) {
                    addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
            }
            .build()
        adManagerView!!.loadAd(request)

        view = adManagerView
    }

    /**
     * Because the `when` has no `else` branch, a new `BannerSize` value will not compile until it
     * is mapped here.
     */
    internal fun adSize(size: BannerSize): AdSize = when (size) {
        BannerSize.Phone -> AdSize.BANNER
        BannerSize.Tablet -> AdSize.LEADERBOARD
        BannerSize.Mrec -> AdSize.MEDIUM_RECTANGLE
    }

    private companion object {
        private fun buildDestroyMessage(): String =
            "Adapter destroy() called"

        private fun buildLoadCalledMessage(): String =
            "Adapter load() called"

        private fun buildPaidEventMessage(adValue: AdValue): String =
            "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"
    }
}
