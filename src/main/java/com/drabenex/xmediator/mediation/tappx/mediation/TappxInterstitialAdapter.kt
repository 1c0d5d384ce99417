/*
 * Adapts a Tappx interstitial to the InterstitialAdapter base class. That base class holds
 * loadListener and showListener and calls the onLoad, onShowed and onDestroy hooks. onLoad creates
 * the SDK interstitial with auto-show turned off and starts a request. The listener relays load,
 * failure, show, click and dismiss events. Readiness and showing both depend on the instance
 * stored by onLoad, so before onLoad and after onDestroy isReady is false and showing does
 * nothing.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener
import java.util.UUID

internal class TappxInterstitialAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context,
) : InterstitialAdapter() {

    private var tappxInterstitial: TappxInterstitial? = null
    private val tag = "Interstitial |${UUID.randomUUID().short()}|"

    private val listener = object : TappxInterstitialListener {
        override fun onInterstitialLoaded(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError) {
            // The ordinal only appears in the log here, and the error passed on carries just the
            // constant's name.
            XMediatorLogger.warning(Category.tappx) { "$tag: load fail Code: ${error.ordinal} Message: ${error.name}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    message = error.name
                )
            )
        }

        override fun onInterstitialShown(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onInterstitialClicked(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }

    /**
     * Comparing with true turns a missing instance (null) into false.
     */
    override fun isReady(): Boolean = tappxInterstitial?.isReady == true

    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }
        val newInterstitial = TappxInterstitial(applicationContext, loadParams.appKey)
        // With auto-show off, the ad waits for onShowed instead of appearing as soon as it loads.
        newInterstitial.setAutoShowWhenReady(false)
        // The listener is attached before loadAd, so no callback from this request is missed.
        newInterstitial.setListener(listener)
        newInterstitial.loadAd(loadParams.toAdRequest(applicationContext))
        tappxInterstitial = newInterstitial
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$tag: onShowed" }
        // show() takes no Activity argument, and the interstitial stays bound to the
        // applicationContext it was built with.
        tappxInterstitial?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }
        tappxInterstitial?.destroy()
        // Clearing the reference makes isReady false and turns a later onShowed into a no-op.
        tappxInterstitial = null
    }
}
