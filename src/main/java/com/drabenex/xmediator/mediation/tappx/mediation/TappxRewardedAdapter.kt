/*
 * Connects the Tappx rewarded video SDK to the mediation core's rewarded adapter contract. onLoad
 * builds a fresh video with auto-show off, attaches one shared listener and requests an ad. The
 * listener turns each SDK callback into a call on the base class's load, show or reward listener.
 * isReady and onShowed both work through the video created in onLoad, so calling them earlier
 * gives false and a no-op. onDestroy releases the video and clears the reference.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideo
import com.tappx.sdk.android.TappxRewardedVideoListener
import java.util.UUID

internal class TappxRewardedAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context,
) : RewardedAdapter() {
    /**
     * Random per instance, so its short form in the tag tells apart the log lines of adapters that
     * exist at the same time.
     */
    private val id = UUID.randomUUID()
    private val tag = "Rewarded |${id.short()}|"

    /**
     * One listener object is reused for every video this adapter creates; its safe calls drop
     * events that arrive while no matching listener is registered.
     */
    private val listener = object : TappxRewardedVideoListener {
        override fun onRewardedVideoLoaded(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onRewardedVideoLoadFailed(video: TappxRewardedVideo, error: TappxAdError) {
            // The SDK error enum's ordinal is logged as the code and its name as the message; the
            // same name becomes the RequestFailed message.
            XMediatorLogger.info(Category.tappx) { "$tag: load fail Code: ${error.ordinal} Message: ${error.name}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(message = error.name)
            )
        }

        override fun onRewardedVideoPlaybackFailed(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: show fail" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed())
        }

        override fun onRewardedVideoClicked(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        // Playback start is the show.
        override fun onRewardedVideoStart(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onRewardedVideoClosed(video: TappxRewardedVideo) {
            XMediatorLogger.info(Category.tappx) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        // Here the video parameter is nullable, unlike the other callbacks; it is not read, and
        // completion is what grants the reward.
        override fun onRewardedVideoCompleted(video: TappxRewardedVideo?) {
            XMediatorLogger.info(Category.tappx) { "$tag: onUserEarnedReward" }
            rewardListener?.onEarnReward()
        }
    }

    /**
     * Null before the first onLoad and again after onDestroy.
     */
    private var tappxRewardedVideo: TappxRewardedVideo? = null

    /**
     * False when no video exists, for example after onDestroy, rather than throwing.
     */
    override fun isReady() = tappxRewardedVideo?.isReady() ?: false

    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$tag: onLoad" }

        tappxRewardedVideo = TappxRewardedVideo(applicationContext, loadParams.appKey)
            .also { video ->
                video.setAutoShowWhenReady(false)
                // The listener is attached before loadAd so that callbacks from this request reach
                // it.
                video.setListener(listener)
                video.loadAd(loadParams.toAdRequest(applicationContext))
            }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$tag: onShowed" }

        // The activity is not used; the video was built with the application context, and this
        // does nothing if onLoad never ran.
        tappxRewardedVideo?.show()
    }

    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$tag: onDestroy" }

        tappxRewardedVideo?.destroy()
        // Clearing the reference makes isReady return false and show a no-op from now on.
        tappxRewardedVideo = null
    }
}
