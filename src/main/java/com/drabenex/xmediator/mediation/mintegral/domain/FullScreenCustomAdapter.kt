/*
 * Listeners come in through setters, while load receives the activity and the parsed params on
 * each call. setRewardedListener has a default body, so implementations that ignore rewards need
 * not override it.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

/** One Mintegral full-screen handler (mediation or bid) behind the interstitial and rewarded adapters. */
interface FullScreenCustomAdapter {
    fun setLoadListener(loadListener: LoadableListener?)
    fun setShowListener(showListener: AdapterShowListener?)

    /** Only rewarded ads earn a reward; the interstitial adapters keep this no-op. */
    fun setRewardedListener(rewardListener: RewardListener?) {}

    fun load(activity: Activity, loadParams: MintegralLoadParams)
    fun show()
    fun isReady(): Boolean
    fun destroy()
}
