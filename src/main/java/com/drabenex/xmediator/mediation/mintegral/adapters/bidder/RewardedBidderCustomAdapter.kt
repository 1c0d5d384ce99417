/*
 * Adapts the SDK's bid-based rewarded video handler to the full-screen adapter interface, with a
 * reward listener alongside the load and show listeners. load stores the optional reward id,
 * creates the handler, attaches the private callback and loads from the bid token. Later, show
 * passes that reward id to the handler only when it is not blank. The callback sends video-load
 * success or failure to the load listener, and show, click, show-failure and close events to the
 * show listener. On close it first grants the reward when the view was complete, and before any
 * load isReady returns false and show does nothing.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    private var showListener: AdapterShowListener? = null
    private var loadListener: LoadableListener? = null
    private var rewardListener: RewardListener? = null
    private var rewarded: MBBidRewardVideoHandler? = null
    /**
     * Copied from the load params on each load and read by show; a null or blank value selects the
     * no-argument showFromBid.
     */
    private var rewardId: String? = null

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#load: $loadParams" }

        // Stored before the handler is built, so show always uses the reward id of the latest
        // load.
        rewardId = loadParams.rewardId

        val rewarded = MBBidRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
        // The listener is attached before loadFromBid so that callbacks fired by this load reach
        // the adapter.
        rewarded.setRewardVideoListener(listener)
        rewarded.loadFromBid(loadParams.bidToken)

        // Replaces any handler from an earlier load; show, isReady and the callback then use this
        // one.
        this.rewarded = rewarded
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#show" }
        // The reward id is passed to the SDK only when one was configured
        if (rewardId.isNullOrBlank()) {
            rewarded?.showFromBid()
        } else {
            rewarded?.showFromBid(rewardId)
        }
    }

    /**
     * False until a load has created a handler; after that it reports the handler's bid readiness.
     */
    override fun isReady() = rewarded?.isBidReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#destroy" }
        // Clears the callback so later SDK events no longer reach any listener; the handler field
        // itself stays set.
        rewarded?.setRewardVideoListener(null)
    }

    /**
     * One callback object serves every handler this adapter creates, and it reads creative and
     * request ids from the current handler field.
     */
    private val listener = object : RewardVideoWithCodeListener {
        override fun onVideoLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onVideoLoadSuccess creativeId ${rewarded?.creativeIdWithUnitId} requestId: ${rewarded?.requestId} for $mbridgeIds" }
            // creativeId is read from the handler field when the callback runs and may be null.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = rewarded?.creativeIdWithUnitId))
        }

        override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // The SDK error code and message pass unchanged into RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(
                errorCode,
                message = errorMessage
            ))
        }

        override fun onAdShow(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow mbridgeIds: $mbridgeIds" }
            showListener?.onShowed()
        }

        override fun onVideoAdClicked(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoAdClicked mbridgeIds: $mbridgeIds" }
            showListener?.onClicked()
        }

        override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
            // Completion is only logged, because the reward is decided from rewardInfo when the ad
            // closes.
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete mbridgeIds: $mbridgeIds" }
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Only the error code reaches the show listener; the message appears only in the log.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onAdClose(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose mbridgeIds: $mbridgeIds rewardInfo: $rewardInfo" }
            // The reward is granted only for a complete view, and before onDismissed, so the
            // reward listener hears first; an incomplete view closes with no reward.
            if (rewardInfo.isCompleteView) rewardListener?.onEarnReward()
            showListener?.onDismissed()
        }

        override fun onLoadSuccess(mbridgeIds: MBridgeIds) {
            // This earlier load stage is only logged; the load listener waits for
            // onVideoLoadSuccess.
            XMediatorLogger.debug(Category.mintegral) { "onLoadSuccess mbridgeIds: $mbridgeIds" }
        }

        override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
            // End-card display is logged and not forwarded to any listener.
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow mbridgeIds: $mbridgeIds" }
        }
    }
}
