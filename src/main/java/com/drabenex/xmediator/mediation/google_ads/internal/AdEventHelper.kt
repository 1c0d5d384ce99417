/*
 * Forwards Google Mobile Ads callbacks to the mediation adapter's load and show listeners, and
 * builds one-line log text for those callbacks. Each notify method calls the listener when it is
 * set; otherwise it writes a debug message naming the callback that was skipped. Impression
 * reporting depends on trackNetworkImpression. When it is true, only notifyPaidEvent reports the
 * impression, with revenue. When it is false, only notifyNetworkImpression reports it, without
 * revenue. The describe methods flatten ResponseInfo and error fields into single strings for
 * logging.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

internal object AdEventHelper {

    fun notifyClicked(adapter: InterstitialAdapter, logger: AdLogger) {
        adapter.showListener?.onClicked() ?: logger.debug { missingListenerMessage("onClicked") }
    }

    fun notifyShowed(adapter: InterstitialAdapter, logger: AdLogger) {
        adapter.showListener?.onShowed() ?: logger.debug { missingListenerMessage("onShowed") }
    }

    fun notifyDismissed(adapter: InterstitialAdapter, logger: AdLogger) {
        adapter.showListener?.onDismissed() ?: logger.debug { missingListenerMessage("onDismissed") }
    }

    fun notifyFailedToShow(
        adapter: InterstitialAdapter,
        error: AdapterShowError.ShowFailed,
        logger: AdLogger,
    ) {
        adapter.showListener?.onFailedToShow(error)
            ?: logger.debug { missingListenerMessage("onFailedToShow") }
    }

    fun notifyNetworkImpression(adapter: InterstitialAdapter, logger: AdLogger, trackNetworkImpression: Boolean) {
        if (trackNetworkImpression) {
            // Impression is reported by notifyPaidEvent instead
            return
        }
        adapter.showListener?.onNetworkImpression() ?: logger.debug { missingListenerMessage("onNetworkImpression") }
    }

    /**
     * The load info takes creativeId from the response id and networkName from AdSourceResolver. A
     * null info leaves both null. revenueData holds "reported_ecpm" only when ecpm is non-null;
     * otherwise it is an empty map.
     */
    fun notifyLoaded(owner: Loadable, info: ResponseInfo?, logger: AdLogger, ecpm: Float?) {
        val loadableListener = owner.loadListener
        if (loadableListener != null) {
            loadableListener.onLoaded(
                AdapterLoadInfo(
                    creativeId = info?.responseId,
                    networkName = info?.let { AdSourceResolver.getAdSourceName(it) },
                    revenueData = buildMap { ecpm?.let { put("reported_ecpm", it) } },
                )
            )
        } else {
            logger.debug { missingListenerMessage("onLoaded") }
        }
    }

    fun notifyFailedToLoad(owner: Loadable, error: AdapterLoadError, logger: AdLogger) {
        owner.loadListener?.onFailedToLoad(error)
            ?: logger.debug { missingListenerMessage("onFailedToLoad") }
    }

    fun notifyPaidEvent(adapter: Showable, logger: AdLogger, trackNetworkImpression: Boolean, adValue: AdValue) {
        if (!trackNetworkImpression) {
            // Impression is reported by notifyNetworkImpression instead
            return
        }
        // The missing-listener message names "onPaidEvent", not the listener method that was
        // called.
        adapter.showListener?.onNetworkImpression(
            info = AdapterImpressionInfo(
                revenue = adValue.valueMicros / 1000f,
                emptyMap(),
            )
        ) ?: logger.debug { missingListenerMessage("onPaidEvent") }
    }

    /**
     * Gives callers outside this object the same missing-listener debug text for callbacks not
     * covered above.
     */
    fun logMissingListener(logger: AdLogger, name: String) {
        logger.debug { missingListenerMessage(name) }
    }

    private fun missingListenerMessage(name: String) = "Could not notify $name. Listener not present."

    fun describeResponseInfo(responseInfo: ResponseInfo): String {
        // Splits the multi-line toString output and strips each line's leading indent. The parts
        // are joined with no separator, so the whole response logs as one line.
        return responseInfo.toString().splitToSequence('\n').map { it.trimIndent() }.joinToString("")
    }

    fun describeShowFailure(adError: AdError): String {
        // A null cause prints as "cause null" rather than being left out.
        return "onAdFailedToShowFullScreenContent: ${adError.code} ${adError.message} - cause ${adError.cause?.message} - domain " +
            adError.domain
    }

    fun describeLoaded(info: ResponseInfo?): String {
        return "onAdLoaded: responseInfo ${info?.let { describeResponseInfo(it) }}"
    }

    fun describeLoadFailure(adError: LoadAdError, loadParams: LoadParams): String {
        return buildString {
            // A null responseInfo prints as "responseInfo null".
            append("onAdFailedToLoad: ${adError.code} ${adError.message} - cause ${adError.cause?.message} - domain ${adError.domain} - responseInfo ${adError.responseInfo?.let { describeResponseInfo(it) }}")
            // Targeting is appended only when LoadParams carries it.
            if (loadParams.targeting != null) {
                append(" - targeting ${loadParams.targeting}")
            }
        }
    }
}
