/*
 * Wraps the SDK's bid-based interstitial handler behind the full-screen adapter interface. The
 * caller sets the load and show listeners, then calls load with a bid token. The handler reports
 * back through one private callback object. That object sends resource-load success or failure to
 * the load listener, and show, click, close and show-failure events to the show listener. show and
 * isReady act on the handler kept from the latest load, so before any load isReady returns false
 * and show does nothing.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    private var showListener: AdapterShowListener? = null
    private var loadListener: LoadableListener? = null
    /**
     * Set at the end of each load and replaced by the next one; show, isReady and the callback's
     * creative-id lookups all read it.
     */
    private var interstitial: MBBidNewInterstitialHandler? = null

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialBidderCustomAdapter#load unitId: ${loadParams.unitId}" }

        // The listener is attached before loadFromBid so that callbacks fired by this load reach
        // the adapter.
        val interstitial = MBBidNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId)
        interstitial.setRewardVideoListener(listener)
        interstitial.loadFromBid(loadParams.bidToken)
        // Replaces any handler from an earlier load; show and isReady then refer to this one.
        this.interstitial = interstitial
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialBidderCustomAdapter#show (fromBid)" }
        interstitial?.showFromBid()
    }

    /**
     * The safe call makes this false when no load has created a handler yet.
     */
    override fun isReady() = interstitial?.isBidReady ?: false

    override fun destroy() {
        // Detaching the callback stops further SDK events from reaching the load and show
        // listeners.
        interstitial?.setRewardVideoListener(null)
    }

    /**
     * One callback object serves every handler this adapter creates, and it reads the current
     * handler through the field.
     */
    private val listener = object : NewInterstitialWithCodeListener {
        override fun onLoadCampaignSuccess(mbridgeIds: MBridgeIds) {
            // Campaign data alone is not reported as loaded; the load listener hears of success
            // only in onResourceLoadSuccess.
            XMediatorLogger.debug(Category.mintegral) { "onLoadCampaignSuccess $mbridgeIds" }
        }

        override fun onResourceLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onResourceLoadSuccess creativeId ${interstitial?.creativeIdWithUnitId} requestId: ${interstitial?.requestId} for $mbridgeIds" }
            // creativeId is read from the handler field when the callback runs, and is null if
            // that field is null.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = interstitial?.creativeIdWithUnitId))
        }

        override fun onResourceLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // The SDK error code and message pass unchanged into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(
                errorCode,
                message = errorMessage
            ))
        }

        override fun onAdShow(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow $mbridgeIds" }
            showListener?.onShowed()
        }

        override fun onAdClicked(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClicked $mbridgeIds" }
            showListener?.onClicked()
        }

        override fun onAdClose(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose $mbridgeIds | rewardInfo: $rewardInfo" }
            // Interstitials grant no reward, so rewardInfo is only logged and closing maps to a
            // plain dismissal.
            showListener?.onDismissed()
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Only the error code reaches the show listener; the message appears only in the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
            // Video completion, reward close and end-card events are logged but not forwarded to
            // any listener.
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete $mbridgeIds" }
        }

        override fun onAdCloseWithNIReward(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegral) { "onAdCloseWithNIReward $mbridgeIds" }
        }

        override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow $mbridgeIds" }
        }
    }
}
