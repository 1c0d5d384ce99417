/*
 * Wraps a Mintegral MBBannerView behind the core BannerAdapter contract. load takes the activity
 * from the weak reference, builds the view, publishes it through view, registers the single
 * adListener and starts either a bid-token load or a plain load. SDK callbacks then drive the
 * core: load success and failure go to loadListener, while impression, click and full-screen open
 * go to showListener. A missing activity is reported synchronously inside load, so loadListener
 * has to be set before load is called. destroy releases whichever view the latest load created.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.BannerAdWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import java.lang.ref.WeakReference

class MintegralBannerAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    /**
     * True, and onLogImpression below forwards the network's own impression to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware = true

    /**
     * Null until a load finds an activity; each load replaces it, so destroy releases only the
     * latest view.
     */
    private var mbBannerView: MBBannerView? = null

    private val adListener = object : BannerAdWithCodeListener {
        override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "onLoadSuccessed creativeId ${mbBannerView?.creativeIdWithUnitId} requestId: ${mbBannerView?.requestId} for $mBridgeIds" }
            // The creative id is read from the stored view, not from mBridgeIds.
            loadListener?.onLoaded(AdapterLoadInfo(mbBannerView?.creativeIdWithUnitId))
        }

        override fun onLogImpression(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "onLogImpression for $mBridgeIds" }
            showListener?.onNetworkImpression()
        }

        override fun onClick(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onClick for $mBridgeIds" }
            showListener?.onClicked()
        }

        override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onLeaveApp for $mBridgeIds" }
        }

        override fun showFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "showFullScreen for $mBridgeIds" }
            // A full-screen open from the banner is reported as onShowed; closeFullScreen,
            // onLeaveApp and onCloseBanner only log.
            showListener?.onShowed()
        }

        override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "closeFullScreen for $mBridgeIds" }
        }

        override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onCloseBanner for $mBridgeIds" }
        }

        override fun onLoadFailedWithCode(
            mBridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?
        ) {
            XMediatorLogger.error(Category.mintegral) {
                "onLoadFailedWithCode for $mBridgeIds errorCode: $errorCode errorMessage: $errorMessage"
            }
            // The network's code and message pass through unchanged in RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = errorCode,
                    message = errorMessage
                )
            )
        }
    }

    override fun load() {
        XMediatorLogger.debug(Category.mintegral) { "onLoad" }

        val activity = activityWeakReference.get()
        // No view is built on this path, so view and mbBannerView keep any value from an earlier
        // load.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    status = "MISSING_ACTIVITY"
                )
            )
            return
        }

        mbBannerView = MBBannerView(activity).apply {
            // view is assigned before init and the load call, so it is already non-null when the
            // SDK reports back.
            this@MintegralBannerAdapter.view = this
            init(bannerSize.toAdSize(), loadParams.placementId, loadParams.unitId)
            setBannerAdListener(adListener)
            // A non-null bidToken selects loadFromBid; a null token falls to run, where
            // this.load() is the MBBannerView's load, not the adapter's.
            loadParams.bidToken?.let {
                XMediatorLogger.debug(Category.mintegral) { "to load from bid" }
                this.loadFromBid(it)
            } ?: run {
                XMediatorLogger.debug(Category.mintegral) { "to load" }
                this.load()
            }
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "destroy" }
        // view and mbBannerView are not cleared after release.
        mbBannerView?.release()
    }
}
