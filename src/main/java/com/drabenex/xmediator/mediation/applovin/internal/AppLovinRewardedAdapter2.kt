/*
 * Connects an AppLovin incentivized interstitial to the mediation RewardedAdapter contract, and
 * limits each zone to one claim through a shared pool. onLoad asks the pool for the zone and only
 * on success creates and preloads the ad, whose outcome AdLoadListener forwards to loadListener.
 * onShowed gives the ad a fresh RewardTracker and AdEventListener, then frees the zone in the
 * pool. onDestroy frees the zone only if onShowed has not already done so. The reward is reported
 * on dismissal, and only when the tracker saw both server verification and a fully watched video.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference

class AppLovinRewardedAdapter2(
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: BannerLoadParams
) : RewardedAdapter() {

    /**
     * Kept in the companion so every adapter instance uses the same pool; the pool object is also
     * the lock taken when a zone is freed.
     */
    companion object {
        @JvmField
        val preloadedAdPool = PreloadedAdPool()
    }

    /**
     * True only while this instance holds the pool's claim on its zone; it decides whether
     * onShowed or onDestroy must clear inUse.
     */
    private var wasAdded = false
    /**
     * Stays null unless this instance won the zone in onLoad; onShowed and isReady treat null as
     * nothing to show.
     */
    private var interstitial: AppLovinIncentivizedInterstitial? = null

    override fun onLoad() {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onLoaded zoneId: ${loadParams.zoneId}" }
        // Only one adapter at a time may preload a given zone
        wasAdded = preloadedAdPool.tryAcquire(loadParams.zoneId)
        if (wasAdded) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded zoneId: ${loadParams.zoneId} was added" }
            interstitial = AppLovinIncentivizedInterstitial.create(loadParams.zoneId, appLovinSdk).apply {
                preload(AdLoadListener())
            }
        } else {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded zoneId: ${loadParams.zoneId} already loaded" }
            // A lost claim fails the load at once, and this call creates no ad object.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(message = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onShowed zoneId: ${loadParams.zoneId}" }

        // A local copy lets the null check smart-cast the mutable property.
        val interstitial = interstitial
        if (interstitial == null) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded ShowFailed zoneId: ${loadParams.zoneId} NO_LONGER_AVAILABLE" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "NO_LONGER_AVAILABLE"))
            return
        }

        // A new tracker for each show starts both reward flags at false, so one show's outcome
        // cannot carry into the next.
        val rewardHandler = RewardTracker()
        val eventListener = AdEventListener(this, rewardHandler)
        // The tracker serves as both reward and playback listener, and the event listener serves
        // as both display and click listener, in the order of the SDK's show parameters.
        interstitial.show(activity, rewardHandler, rewardHandler, eventListener, eventListener)

        XMediatorLogger.debug(Category.appLovin) { "Early release of zoneId ${loadParams.zoneId}" }

        // Free the zone so another adapter can preload it while this ad is on screen
        if (wasAdded) {
            // Synchronizing on the pool orders this write with onDestroy's identical write.
            synchronized(preloadedAdPool) {
                preloadedAdPool.zoneQueues[loadParams.zoneId]!!.inUse = false
            }
        }
        // Cleared so a later onDestroy does not free the zone a second time, possibly after
        // another adapter has claimed it.
        wasAdded = false
    }

    override fun isReady(): Boolean = interstitial?.isAdReadyToDisplay ?: false

    override fun onDestroy() {
        XMediatorLogger.debug(Category.appLovin) { "Rewarded onDestroy zoneId: ${loadParams.zoneId} wasAdded: $wasAdded" }

        // Frees the zone only when this instance won tryAcquire and never reached the release in
        // onShowed.
        if (wasAdded) {
            synchronized(preloadedAdPool) {
                preloadedAdPool.zoneQueues[loadParams.zoneId]!!.inUse = false
            }
        }
    }

    /**
     * Declared inner so it can reach the adapter's loadListener, which keeps the adapter strongly
     * referenced.
     */
    inner class AdLoadListener : AppLovinAdLoadListener {

        override fun adReceived(appLovinAd: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adReceived zoneId: ${appLovinAd.zoneId}" }

            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded failedToReceiveAd errorCode: $errorCode" }

            // The SDK error code is passed through unchanged, with no message.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code = errorCode))
        }
    }

    /**
     * Holds the adapter only weakly, so this listener does not keep it reachable; if the adapter
     * is gone, the callbacks only log.
     */
    class AdEventListener(adapter: AppLovinRewardedAdapter2, private val rewardHandler: RewardTracker) :
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        private val adapterRef = WeakReference(adapter)

        override fun adDisplayed(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adDisplayed zoneId: ${ad.zoneId}" }

            adapterRef.get()?.showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adHidden zoneId: ${ad.zoneId}" }

            adapterRef.get()?.run {
                // Both flags are required: for example, a verified reward with a video that was
                // not fully watched gives no reward, but the dismissal is still reported.
                if (rewardHandler.rewarded && rewardHandler.fullyWatched) {
                    rewardListener?.onEarnReward()
                }
                showListener?.onDismissed()
            }
        }

        override fun adClicked(ad: AppLovinAd?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded adClicked zoneId: ${ad?.zoneId}" }

            adapterRef.get()?.run {
                showListener?.onClicked()
            }
        }
    }

    /**
     * Its flags are set by SDK callbacks during a show and read once in adHidden.
     */
    class RewardTracker : AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
        var rewarded = false
        var fullyWatched = false

        /**
         * Over-quota, rejection and failed validation only log, so rewarded stays false.
         */
        override fun userOverQuota(ad: AppLovinAd?, response: Map<String?, String?>?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userOverQuota zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun userRewardRejected(ad: AppLovinAd?, response: Map<String?, String?>?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userRewardRejected zoneId: ${ad?.zoneId} response: $response" }
        }

        override fun userRewardVerified(ad: AppLovinAd, response: Map<String, String>) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded userRewardVerified zoneId: ${ad.zoneId} response: $response" }
            rewarded = true
        }

        override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
            XMediatorLogger.error(Category.appLovin) { "Rewarded validationRequestFailed: $errorCode" }
        }

        override fun videoPlaybackBegan(ad: AppLovinAd?) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded videoPlaybackBegan zoneId: ${ad?.zoneId}" }
        }

        override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
            XMediatorLogger.debug(Category.appLovin) { "Rewarded videoPlaybackEnded zoneId: ${ad?.zoneId} fullyWatched: $fullyWatched" }

            // The latest playback result wins, so a false here after an earlier true blocks the
            // reward.
            this.fullyWatched = fullyWatched
        }
    }
}
