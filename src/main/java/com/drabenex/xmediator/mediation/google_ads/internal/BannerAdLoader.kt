/*
 * Loads a Google banner into an AdView and holds off reporting it loaded until its eCPM is worked
 * out. load builds the view, installs AdViewListener, exposes the view, then asks the request
 * factory for a request. A failed request build and a failed ad load both end in
 * notifyFailedToLoad. A successful load starts a main-thread coroutine running loadEcpm, and
 * destroy cancels that scope before destroying the view. Open, close and impression reach the
 * showListener through BannerShowListener, which AdViewListener extends.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A priced banner: loads an AdView and reports it loaded only with its eCPM (loadEcpm).
 */
internal class BannerAdLoader(
    private val adSize: AdSize,
    private val loadParams: LoadParams,
    private val context: Context,
    private val adRequestFactory: AdRequestFactory,
    val calculator: EcpmCalculator,
    val logger: AdLogger,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    override var view: View? = null
    var adView: AdView? = null
    private var scope: CoroutineScope? = null

    override fun load() {
        adView = AdView(context).also {
            it.setAdSize(adSize)
            it.adUnitId = loadParams.adUnitId
            it.adListener = AdViewListener()
        }
        // The view is set before any request goes out, so it is already in place when load events
        // arrive.
        view = adView
        // The factory answers through a callback. Only a built request reaches loadAd; a failed
        // build is reported as a load failure carrying the factory's own error.
        adRequestFactory.buildAdRequest { result ->
            when (result) {
                is Either.Success -> adView?.loadAd(result.value)
                is Either.Error -> AdEventHelper.notifyFailedToLoad(this, result.error, logger)
            }
        }
    }

    override fun destroy() {
        // Cancels the scope made in onAdLoaded, stopping a pending loadEcpm, before the view
        // itself is destroyed.
        scope?.cancel()
        adView?.destroy()
    }

    inner class AdViewListener : BannerShowListener(this@BannerAdLoader, loadParams.isNetworkImpressionAware, logger) {
        override fun onAdLoaded() {
            logger.info { AdEventHelper.describeLoaded(adView?.responseInfo) }
            // The scope exists only after a load succeeds, so a destroy before that finds nothing
            // to cancel.
            scope = CoroutineScope(Dispatchers.Main)
            scope?.launch { loadEcpm(this@AdViewListener) }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            logger.info { AdEventHelper.describeLoadFailure(error, loadParams) }
            AdEventHelper.notifyFailedToLoad(
                this@BannerAdLoader, AdapterLoadError.RequestFailed(error.code, message = error.message), logger
            )
        }
    }
}
