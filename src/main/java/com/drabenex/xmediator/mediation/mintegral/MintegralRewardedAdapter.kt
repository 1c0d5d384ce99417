/*
 * Adapts a FullScreenCustomAdapter to the core RewardedAdapter with the same one-holder-per-unit
 * rule as the interstitial adapter, but through its own companion set, so a rewarded and an
 * interstitial adapter on the same unit id do not block each other. A load is refused when the
 * activity is gone or the unit is already held; otherwise the unit is claimed and the load
 * listener and params go to the delegate. onShowed wires the reward and show listeners before
 * show, and onDestroy releases the claim only if this instance made it.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import java.lang.ref.WeakReference

class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : RewardedAdapter() {

    /**
     * Guards onDestroy so an instance refused with ALREADY_LOADED cannot remove the holder's unit
     * id.
     */
    private var wasAdded = false

    override fun isReady(): Boolean {
        return fullScreenCustomAdapter.isReady()
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad unitId: ${loadParams.unitId}" }

        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId

        if (activity == null) {
            XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad activity is null" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    status = "MISSING_ACTIVITY"
                )
            )
        } else if (unitId in adUnitsInUse) {
            XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onLoad ALREADY_LOADED" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    status = "ALREADY_LOADED"
                )
            )
        } else {
            wasAdded = true
            // Claimed before loading; released only by this instance's onDestroy, whatever the
            // load result.
            adUnitsInUse.add(unitId)
            loadFullscreen(activity)
        }
    }

    private fun loadFullscreen(activity: Activity) {
        fullScreenCustomAdapter.setLoadListener(loadListener)
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onShowed unitId: ${loadParams.unitId}" }
        // Both listeners are set on every show, before show is called, so callbacks from this show
        // reach the current listeners.
        fullScreenCustomAdapter.setRewardedListener(rewardListener)
        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegral) { "MintegralRewardedAdapter#onDestroy unitId: ${loadParams.unitId}" }
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }

    companion object {
        // Unit ids currently held by a rewarded adapter; a second load for the same unit fails.
        private val adUnitsInUse = HashSet<String>()
    }
}
