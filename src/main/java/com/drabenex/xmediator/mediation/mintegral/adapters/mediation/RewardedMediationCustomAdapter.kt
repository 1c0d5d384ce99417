/*
 * Wraps a Mintegral MBRewardVideoHandler so the mediation core can load, check, show and release a
 * rewarded video through the FullScreenCustomAdapter contract. Each load stores the reward id from
 * the load params, builds a new handler, attaches the shared callback object and starts loading.
 * SDK callbacks become calls on the load, show and reward listeners that are set when they fire.
 * On close, a completed view grants the reward before the dismissal is reported. At show time, the
 * stored reward id picks which SDK show overload is used.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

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
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {

    private var rewarded: MBRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    private var rewardListener: RewardListener? = null
    /**
     * Overwritten on every load; a null or blank value makes show use the overload that takes no
     * id.
     */
    private var rewardId: String? = null

    /**
     * Shared by every handler this adapter creates; it reads the rewarded field, so ids in logs
     * and load info come from the latest handler.
     */
    private val listener = object : RewardVideoWithCodeListener {
        // Load success is signalled here; onLoadSuccess below only logs and notifies no one.
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) {
                "onVideoLoadSuccess creativeId ${rewarded?.creativeIdWithUnitId} requestId: ${rewarded?.requestId} for $mBridgeIds"
            }
            loadListener?.onLoaded(AdapterLoadInfo(rewarded?.creativeIdWithUnitId))
        }

        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onLoadSuccess: $mBridgeIds"
            }
        }

        override fun onVideoLoadFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegral) {
                "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"
            }
            // The code and message are forwarded as RequestFailed, with null as the second
            // argument.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) {
                "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdShow: $mBridgeIds"
            }
            showListener?.onShowed()
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdClose: $mBridgeIds | $rewardInfo"
            }
            // A reward is granted only for a complete view, and always before onDismissed; for
            // example, isCompleteView false leads to onDismissed alone.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onEndcardShow: $mBridgeIds"
            }
        }

        // Clicks on this handler arrive through onVideoAdClicked and map to onClicked.
        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onVideoAdClicked: $mBridgeIds"
            }
            showListener?.onClicked()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onVideoComplete: $mBridgeIds"
            }
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) {
            "RewardedMediationCustomAdapter#load: $loadParams"
        }

        this.rewardId = loadParams.rewardId
        // The field is set only after the also block returns, so a callback fired during load()
        // itself would see the previous handler.
        rewarded = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
            .also {
            it.setRewardVideoListener(listener)
            it.load()
        }
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) {
            "RewardedMediationCustomAdapter#show: $rewardId"
        }
        // The value is copied into a local val so the smart cast after isNullOrBlank holds; for
        // example, "" or "  " leads to show(), while "abc" leads to show("abc").
        val id = rewardId
        if (id.isNullOrBlank()) {
            rewarded?.show()
        } else {
            rewarded?.show(id)
        }
    }

    /**
     * Elvis fallback: false while no handler exists.
     */
    override fun isReady(): Boolean = rewarded?.isReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) {
            "RewardedMediationCustomAdapter#destroy: $rewardId"
        }
        // Only the callback is detached; the handler reference is kept, so isReady and show still
        // reach it.
        rewarded?.setRewardVideoListener(null)
    }
}
