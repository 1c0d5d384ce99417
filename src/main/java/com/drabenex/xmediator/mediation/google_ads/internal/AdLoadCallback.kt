/*
 * Receives the result of a Google interstitial load for a GoogleInterstitialAdapter and passes it
 * on through AdEventHelper. On failure it logs the error against the owner's loadParams, then
 * reports a RequestFailed that carries the network's code and message. On success it first stores
 * the ad on the owner. A non-bidding load then reports loaded at once. A bidding load instead
 * starts fetchInterstitialEstimation in a coroutine on a new main-dispatcher scope, which it keeps
 * in owner.scope.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdLoadCallback(
    private val owner: GoogleInterstitialAdapter,
) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        owner.logger.info { describeLoadError(error, owner) }
        AdEventHelper.notifyFailedToLoad(
            owner = owner,
            error = AdapterLoadError.RequestFailed(error.code, message = error.message),
            logger = owner.logger
        )
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        // Stored before either reporting branch runs, so the owner holds the ad whichever path
        // follows.
        owner.interstitialAd = interstitialAd
        owner.logger.info { describeLoadedAd(interstitialAd) }
        if (!owner.loadParams.isBidding) {
            AdEventHelper.notifyLoaded(owner, interstitialAd.responseInfo, owner.logger, null)
        } else {
            // Bidding mode estimates the ad's price on the main scope before reporting it
            owner.scope = CoroutineScope(Dispatchers.Main)
            owner.scope?.launch {
                fetchInterstitialEstimation(owner, interstitialAd)
            }
        }
    }

    private companion object {
        fun describeLoadError(error: LoadAdError, owner: GoogleInterstitialAdapter) = AdEventHelper.describeLoadFailure(error, owner.loadParams)
        fun describeLoadedAd(ad: InterstitialAd) = AdEventHelper.describeLoaded(ad.responseInfo)
    }
}
