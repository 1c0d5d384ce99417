/*
 * Wraps a Mintegral MBNewInterstitialHandler so the mediation core can load, check, show and
 * release an interstitial through the FullScreenCustomAdapter contract. Each load call builds a
 * new handler for the given placement and unit, attaches the one shared callback object and starts
 * loading. SDK callbacks are then turned into calls on whichever load and show listeners are
 * stored at that moment. Because the listeners are read only when a callback fires, they must be
 * set before load and show for those events to reach the core.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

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
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {

    /**
     * Nullable; when it is null, load outcomes are still logged but no caller is told.
     */
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Holds only the handler from the latest load and stays null until load runs, so before that
     * isReady returns false and show does nothing.
     */
    private var interstitial: MBNewInterstitialHandler? = null

    /**
     * One callback object serves every handler this adapter creates; it reads the interstitial
     * field rather than the handler that fired, so creative and request ids come from the most
     * recent handler.
     */
    private val interstitialListener = object : NewInterstitialWithCodeListener {

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdShow mBridgeIds: $mBridgeIds"
            }
            showListener?.onShowed()
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdClose mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"
            }
            showListener?.onDismissed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdClicked mBridgeIds: $mBridgeIds"
            }
            showListener?.onClicked()
        }

        // The SDK error code is passed on as ShowFailed, while the message is only logged.
        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) {
                "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        // Load success is reported here, not in onLoadCampaignSuccess, which only logs; the
        // creative id may be null and is passed on unchanged.
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) {
                "onResourceLoadSuccess creativeId ${interstitial?.creativeIdWithUnitId} requestId: ${interstitial?.requestId} for $mBridgeIds"
            }
            loadListener?.onLoaded(AdapterLoadInfo(interstitial?.creativeIdWithUnitId))
        }

        override fun onResourceLoadFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegral) {
                "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds"
            }
            // The code and message are forwarded, with null as the second argument.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        // This and the callbacks below only log; no listener is told about end cards, video
        // completion, campaign load or reward closes.
        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onEndcardShow mBridgeIds: $mBridgeIds"
            }
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onVideoComplete mBridgeIds: $mBridgeIds"
            }
        }

        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) {
                "onLoadCampaignSuccess mBridgeIds: $mBridgeIds"
            }
        }

        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) {
                "onAdCloseWithNIReward mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo"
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
            "InterstitialMediationCustomAdapter#load unitId: ${loadParams.unitId}"
        }
        // The field is assigned only after the also block returns, so the listener is attached
        // before load starts, but a callback delivered during load() itself would still see the
        // previous interstitial value.
        interstitial = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).also {
            it.setInterstitialVideoListener(interstitialListener)
            it.load()
        }
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) {
            "InterstitialMediationCustomAdapter#show"
        }
        interstitial?.show()
    }

    /**
     * Elvis fallback: with no handler yet, the ad reports not ready instead of throwing.
     */
    override fun isReady(): Boolean = interstitial?.isReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) {
            "InterstitialMediationCustomAdapter#destroy"
        }
        // Only the callback is detached; the handler reference stays, so isReady and show still
        // reach it after destroy.
        interstitial?.setInterstitialVideoListener(null)
    }
}
