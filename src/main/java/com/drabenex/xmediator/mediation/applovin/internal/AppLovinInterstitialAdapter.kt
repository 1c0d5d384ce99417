/*
 * Adapts AppLovin interstitials to the mediation InterstitialAdapter contract, backed by a pool of
 * preloaded ads that every instance in the process shares. onLoad must run first: it asks the pool
 * through tryAcquire for the zone and, on success, either reports an ad already queued or asks the
 * AppLovin ad service for one, whose callback queues it. onShowed then takes the oldest queued ad,
 * renders it and forwards display, hide and click events. The zone's inUse flag is cleared at most
 * once per acquisition, either right after rendering or in onDestroy, guarded by wasAdded.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

@Suppress("TooManyFunctions")
internal class AppLovinInterstitialAdapter(
    private val applicationContext: Context,
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: BannerLoadParams,
) : InterstitialAdapter() {

    companion object {
        /**
         * One pool for all adapter instances, keyed by zone id; every read or write of a zone
         * queue or inUse flag in this class locks on this object.
         */
        private val cache = PreloadedAdPool()
    }

    /**
     * True only after this instance won tryAcquire for its zone and until showAd releases it, so
     * the inUse flag is cleared by at most one of showAd or onDestroy.
     */
    private var wasAdded: Boolean = false
    /**
     * Ready means the shared zone queue holds at least one ad, whichever instance queued it; the
     * `!!` expects the pool to already hold an entry for this zone.
     */
    override fun isReady(): Boolean =
        synchronized(cache) {
            cache.zoneQueues[getZoneId()]!!
                .queue
                .isNotEmpty()
        }

    override fun onLoad() {
        XMediatorLogger.debug(Category.appLovin) { loadedMessage(this) }

        wasAdded = cache.tryAcquire(getZoneId())

        // When tryAcquire returns false the load fails at once with ALREADY_LOADED and no SDK
        // request is made; wasAdded stays false, so onDestroy leaves the zone's flag alone.
        if (wasAdded) {
            XMediatorLogger.debug(Category.appLovin) { addedMessage(this) }
            loadOrNotify()
        } else {
            XMediatorLogger.debug(Category.appLovin) { alreadyLoadedMessage(this) }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.appLovin) { showedMessage(this) }

        // poll removes the head ad under the lock, so two instances showing the same zone never
        // get the same ad; an empty queue yields null and the show fails with NO_LONGER_AVAILABLE.
        synchronized(cache) {
            cache.zoneQueues[getZoneId()]!!
                .queue
                .poll()
        }?.let { ad ->
            showAd(ad)
        } ?: run {
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    message = "NO_LONGER_AVAILABLE"
                )
            )
            XMediatorLogger.debug(Category.appLovin) { showFailedMessage(this) }
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.appLovin) { destroyMessage(this) }
        if (wasAdded) {
            synchronized(cache) {
                cache.zoneQueues[getZoneId()]!!.inUse = false
            }
        }
    }

    private fun showAd(ad: AppLovinAd) {
        XMediatorLogger.debug(Category.appLovin) { showAndRenderMessage(ad) }

        val listener = AdDisplayClickListener(this)

        // A new AppLovinInterstitialAd is built for each show with the application context, and
        // one listener object receives both display and click callbacks.
        AppLovinInterstitialAd.create(appLovinSdk, applicationContext).apply {
            setAdDisplayListener(listener)
            setAdClickListener(listener)
        }.showAndRender(ad)

        XMediatorLogger.debug(Category.appLovin) { earlyReleaseMessage(this) }
        // The zone is released as soon as showAndRender returns rather than in onDestroy;
        // resetting wasAdded afterwards stops onDestroy from clearing the flag a second time.
        if (wasAdded) {
            synchronized(cache) {
                cache.zoneQueues[getZoneId()]!!.inUse = false
            }
        }
        wasAdded = false
    }

    private fun loadOrNotify() {
        val id = getZoneId()
        val isReady = synchronized(cache) {
            cache.zoneQueues[id]!!
                .queue
                .isNotEmpty()
        }
        // An ad left in the queue by an earlier load satisfies this one without a request: with
        // one ad queued, onLoaded fires at once and the ad stays queued for onShowed.
        if (isReady) {
            loadListener?.onLoaded()
            XMediatorLogger.debug(Category.appLovin) { preloadedMessage(this) }
        } else {
            appLovinSdk.adService.loadNextAdForZoneId(id, AdLoadListener())
            XMediatorLogger.debug(Category.appLovin) { loadNextMessage(this) }
        }
    }

    /**
     * Being an inner class, it holds a strong reference to the adapter and reads loadListener only
     * when the SDK calls back.
     */
    private inner class AdLoadListener : AppLovinAdLoadListener {

        override fun adReceived(appLovinAd: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { adReceivedMessage(appLovinAd) }
            val id = getZoneId()
            // The ad is queued before onLoaded fires, so isReady and onShowed already see it when
            // the load listener reacts.
            synchronized(cache) {
                cache.zoneQueues[id]!!
                    .queue
                    .offer(appLovinAd)
            }
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { failedToReceiveMessage(errorCode) }
            // The AppLovin error code is passed through unchanged as the failure code, and nothing
            // is queued.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code = errorCode))
        }

        private fun adReceivedMessage(appLovinAd: AppLovinAd): String {
            return "adReceived zoneId: ${appLovinAd.zoneId}"
        }

        private fun failedToReceiveMessage(errorCode: Int): String {
            return "failedToReceiveAd errorCode: $errorCode"
        }
    }

    /**
     * A nested rather than inner class holding the adapter only weakly, so the SDK's reference to
     * this listener does not keep the adapter alive; once the adapter is collected, callbacks are
     * only logged.
     */
    private class AdDisplayClickListener(adapter: AppLovinInterstitialAdapter) :
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        private val adapterRef = WeakReference(adapter)

        override fun adDisplayed(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { displayedMessage(ad) }
            adapterRef.get()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { hiddenMessage(ad) }
            adapterRef.get()?.showListener?.onDismissed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            XMediatorLogger.debug(Category.appLovin) { clickedMessage(ad) }
            adapterRef.get()?.showListener?.onClicked()
        }

        private companion object {

            fun displayedMessage(it: AppLovinAd) = "adDisplayed zoneId: ${it.zoneId}"

            fun hiddenMessage(it: AppLovinAd) = "adHidden zoneId: ${it.zoneId}"

            fun clickedMessage(it: AppLovinAd?) = "adClicked zoneId: ${it?.zoneId}"
        }
    }

    /**
     * All pool lookups key on this zone id, so instances with the same zone share one queue and
     * one inUse flag.
     */
    private fun getZoneId() = loadParams.zoneId

    private fun destroyMessage(adapter: AppLovinInterstitialAdapter): String {
        return "onDestroy zoneId: ${adapter.getZoneId()} wasAdded: ${adapter.wasAdded}"
    }

    private fun loadedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "onLoaded zoneId: ${adapter.getZoneId()}"
    }

    private fun addedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "zoneId: ${adapter.getZoneId()} was added"
    }

    private fun alreadyLoadedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "zoneId: ${adapter.getZoneId()} already loaded"
    }

    private fun showedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "onShowed zoneId: ${adapter.getZoneId()}"
    }

    private fun showFailedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "ShowFailed zoneId: ${adapter.getZoneId()} NO_LONGER_AVAILABLE"
    }

    private fun preloadedMessage(adapter: AppLovinInterstitialAdapter): String {
        return "preloadedAds hasAd for zoneId: ${adapter.getZoneId()}"
    }

    private fun loadNextMessage(adapter: AppLovinInterstitialAdapter): String {
        return "loadNextAdForZoneId: ${adapter.getZoneId()}"
    }

    private fun earlyReleaseMessage(adapter: AppLovinInterstitialAdapter): String {
        return "Early release of zoneId ${adapter.getZoneId()}"
    }

    private fun showAndRenderMessage(ad: AppLovinAd): String {
        return "showAndRender zoneId: ${ad.zoneId} type: ${ad.type}"
    }
}
