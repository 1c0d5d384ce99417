/*
 * Runs one interstitial through the Google Mobile Ads SDK for the mediation core. onLoad builds an
 * Ad Manager request with mediation extras, a request agent and, only when non-empty, consent
 * extras, then hands it to AdManagerInterstitialAd.load with an AdLoadCallback bound to this
 * adapter. isReady is just a null check on interstitialAd, and onDestroy clears that field.
 * onShowed attaches a full-screen callback and a paid-event listener before calling show, and does
 * nothing while interstitialAd is null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

internal class GoogleInterstitialAdapter(
    internal val loadParams: LoadParams,
    internal val context: Context,
    internal val logger: AdLogger,
    internal val activityRef: WeakReference<Activity>,
    internal val ecpmCalculator: EcpmCalculator,
) : InterstitialAdapter() {

    /**
     * Null until something assigns a loaded ad and again after onDestroy; every use goes through a
     * safe call, so a null ad simply skips the step.
     */
    internal var interstitialAd: InterstitialAd? = null

    /** Set by AdLoadCallback when a bidding load is priced. */
    internal var scope: CoroutineScope? = null

    override fun isReady(): Boolean {
        val isReady = interstitialAd != null
        logger.debug { readyLogMessage(isReady) }
        return isReady
    }

    override fun onDestroy() {
        logger.debug { destroyLogMessage() }
        // Dropping the reference makes isReady return false and turns a later onShowed into a
        // no-op.
        interstitialAd = null
    }

    override fun onLoad() {
        logger.debug { loadLogMessage() }
        // Mediation extras go on first, and the request agent is then set on the builder that
        // applyMediationExtras returns.
        val requestBuilder = AdRequestHelper.applyMediationExtras(AdManagerAdRequest.Builder(), loadParams.mediationExtrasBundle)
            .setRequestAgent(loadParams.mediationNameAndVersion)
        // Consent extras are only attached to the request when there is something to send
        val consentExtras = Bundle()
        consentExtras.applyConsent(loadParams.consentData, activityRef)
        if (!consentExtras.isEmpty()) {
            // Keyed by the AdMobAdapter class so the SDK treats these keys as network extras for
            // that adapter.
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, consentExtras)
        }
        val adRequest = requestBuilder.build()
        // The load context is chosen by ContextResolver from loadParams, the weak activity
        // reference and the context given to this adapter.
        val adContextResolved = ContextResolver.resolveContext(
            loadParams,
            activityRef,
            context
        )
        // Loading is asynchronous. The result arrives only through AdLoadCallback.
        AdManagerInterstitialAd.load(
            /* context = */ adContextResolved,
            /* adUnitId = */ loadParams.adUnitId,
            /* adRequest = */ adRequest,
            /* loadCallback = */ AdLoadCallback(this)
        )
    }

    override fun onShowed(activity: Activity) {
        logger.debug { showLogMessage() }
        // The callback and paid listener are set before show so no event from the shown ad is
        // missed; with a null ad all three calls are skipped.
        interstitialAd?.fullScreenContentCallback =
            AdShowCallback(this)
        interstitialAd?.onPaidEventListener = paidEventListener()
        interstitialAd?.show(/* activity = */ activity)
    }

    /**
     * A new listener is built on each show; it logs the AdValue and forwards it, with
     * isNetworkImpressionAware passed as trackNetworkImpression.
     */
    internal fun paidEventListener(): OnPaidEventListener =
        OnPaidEventListener { adValue ->
            logger.debug {
                paidEventMessage(adValue)
            }
            AdEventHelper.notifyPaidEvent(
                adapter = this,
                logger = logger,
                trackNetworkImpression = loadParams.isNetworkImpressionAware,
                adValue = adValue
            )
        }

    internal companion object {

        private fun readyLogMessage(
            isReady: Boolean
        ) =
            "Adapter isReady() called - Result: $isReady"

        private fun destroyLogMessage() =
            "Adapter destroy() called"

        private fun loadLogMessage() =
            "Adapter load() called"

        private fun showLogMessage() =
            "Adapter show() called"

        /**
         * valueMicros is logged raw, so 1500000 means 1.5 units of currencyCode.
         */
        private fun paidEventMessage(
            adValue: AdValue
        ) =
            "onPaidEvent: currencyCode=${adValue.currencyCode}, precisionType=${adValue.precisionType}, valueMicros=${adValue.valueMicros}"

    }
}
