/*
 * Runs the network's interstitial, rewarded and banner adapters end to end against AdServer, which
 * setUp refills with four units before each test. Every scenario runs twice from kinds, once
 * without and once with a bid_token. The path taken shows in what the module prints to System.out,
 * which logged captures. Recorder turns each listener callback into a string so the whole event
 * order is compared at once. Interstitial and rewarded adapters made through the helpers go into
 * created; one left undestroyed would make the next test's load on its unit fail with
 * ALREADY_LOADED.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class MintegralNetworkTest {

    private class Recorder : LoadableListener, AdapterShowListener, RewardListener {
        val events = mutableListOf<String>()
        override fun onLoaded(info: AdapterLoadInfo) { events += "loaded ${info.creativeId}" }
        override fun onFailedToLoad(error: AdapterLoadError) { events += "failed $error" }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onFailedToShow(error: AdapterShowError) { events += "show failed $error" }
        override fun onNetworkImpression(info: AdapterImpressionInfo?) { events += "impression" }
        override fun onEarnReward() { events += "reward" }
    }

    private val network = XMediatorMintegralMediationNetwork()
    private lateinit var activity: Activity
    /**
     * The empty map takes the mediation path and the bid_token map the bidder path; each test runs
     * once per entry, adding its own params with +.
     */
    private val kinds = listOf(emptyMap(), mapOf("bid_token" to "token-1"))
    /** Units stay in use (class-wide) until their adapter is destroyed, so every test frees its own. */
    private val created = mutableListOf<InterstitialAdapter>()

    @Before
    fun setUp() {
        AdServer.clear()
        // The unit id and creative id show in the events; as the expected events show, the last
        // two flags decide whether the served ad is clicked and whether it is watched to the end,
        // so rew-full rewards without a click and rew-skip does neither.
        AdServer.register("inter", 0.5, "mintegral", "cr-inter", true, true)
        AdServer.register("rew-full", 1.0, "mintegral", "cr-full", false, true)
        AdServer.register("rew-skip", 1.0, "mintegral", "cr-skip", false, false)
        AdServer.register("banner", 0.1, "mintegral", "cr-banner", true, false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = created.forEach { it.destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the block and returns what the module logged meanwhile. */
    private fun logged(block: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        // System.out is restored in finally so a failing assertion in the block cannot leave
        // output redirected; the autoflushing PrintStream puts each println into the buffer before
        // it is read.
        try { block() } finally { System.setOut(out) }
        return buffer.toString()
    }

    private fun interstitial(params: Map<String, Any?>, r: Recorder) =
        (network.createInterstitialAdapter(activity, params) as Either.Success).value.also {
            it.loadListener = r; it.showListener = r; created += it
        }

    private fun rewarded(params: Map<String, Any?>, r: Recorder) =
        (network.createRewardedAdapter(activity, params) as Either.Success).value.also {
            it.loadListener = r; it.showListener = r; it.rewardListener = r; created += it
        }

    @Test
    fun interstitialLoadsOnceResourcesAreReadyAndShows_mediationAndBid() {
        for ((kind, handler) in kinds.zip(listOf("InterstitialMediationCustomAdapter", "InterstitialBidderCustomAdapter"))) {
            val r = Recorder()
            val log = logged {
                val ad = interstitial(kind + ("unit_id" to "inter"), r)
                ad.load()
                idle()
                assertTrue(ad.isReady())
                ad.show(activity)
                idle()
                ad.destroy()
            }
            assertEquals(listOf("loaded cr-inter", "showed", "clicked", "dismissed"), r.events)
            // The handler name followed by #load in the output tells which path, mediation or
            // bidder, did the load.
            assertTrue(log.contains("$handler#load"))

            val failed = Recorder()
            interstitial(kind + ("unit_id" to "unknown"), failed).apply { load(); idle(); destroy() }
            // An unregistered unit gives a 204 no-fill, compared through the error's string form.
            assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(204, null, "no fill for unit unknown")}"), failed.events)
        }
    }

    @Test
    fun rewardedGrantsOnlyCompleteViewsBeforeDismissal_mediationAndBid() {
        for (kind in kinds) {
            val full = Recorder()
            val log = logged {
                val ad = rewarded(kind + mapOf("unit_id" to "rew-full", "reward_id" to "gold"), full)
                ad.load()
                idle()
                ad.show(activity)
                idle()
                ad.destroy()
            }
            assertEquals(listOf("loaded cr-full", "showed", "reward", "dismissed"), full.events)
            // The reward id from the params reaches the module's printed output.
            assertTrue(log.contains("rewardId='gold'"))

            val skipped = Recorder()
            val ad = rewarded(kind + ("unit_id" to "rew-skip"), skipped)
            ad.load()
            idle()
            ad.show(activity)
            idle()
            ad.destroy()
            // rew-skip is not watched to the end, so no reward comes between showed and dismissed.
            assertEquals(listOf("loaded cr-skip", "showed", "dismissed"), skipped.events)

            val failed = Recorder()
            rewarded(kind + ("unit_id" to "unknown"), failed).apply { load(); idle(); destroy() }
            assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(204, null, "no fill for unit unknown")}"), failed.events)
        }
    }

    @Test
    fun bannerLoadsThenReportsImpressionAndClick_loadAndLoadFromBid() {
        for ((kind, path) in kinds.zip(listOf("to load", "to load from bid"))) {
            val r = Recorder()
            val log = logged {
                val banner = (network.createBannerAdapter(activity, kind + ("unit_id" to "banner"), BannerSize.Phone) as Either.Success).value
                banner.loadListener = r
                banner.showListener = r
                banner.load()
                idle()
                // Only the load is reported before the view is attached; impression and click
                // arrive after setContentView puts it on screen and the looper runs again.
                assertEquals(listOf("loaded cr-banner"), r.events)
                activity.setContentView(banner.view)
                idle()
                banner.destroy()
            }
            assertEquals(listOf("loaded cr-banner", "impression", "clicked"), r.events)
            // The bracket before and the newline after the path keep "to load" from matching the
            // bid line, where "to load" is followed by " from bid".
            assertTrue(log.contains("] $path\n"))

            val failed = Recorder()
            val banner = (network.createBannerAdapter(activity, kind + ("unit_id" to "unknown"), BannerSize.Mrec) as Either.Success).value
            banner.loadListener = failed
            banner.load()
            idle()
            assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(204, null, "no fill for unit unknown")}"), failed.events)
        }
    }

    @Test
    fun aUnitInUseRefusesASecondAdOfTheSameKindUntilItsHolderIsDestroyed() {
        val first = interstitial(mapOf("unit_id" to "inter"), Recorder())
        // The unit is held from the load() call itself: no idle runs before the second load, yet
        // that load is refused.
        first.load()
        val refused = Recorder()
        val second = interstitial(mapOf("unit_id" to "inter"), refused)
        second.load()
        // A refused adapter frees nothing: the unit stays held by the first.
        second.destroy()
        val stillRefused = Recorder()
        // Adding a bid_token does not help: interstitials hold the unit whichever path asks for
        // it.
        interstitial(mapOf("unit_id" to "inter", "bid_token" to "token-1"), stillRefused).load()
        // Rewarded ads keep their own units in use.
        val rewardedOnSameUnit = Recorder()
        rewarded(mapOf("unit_id" to "inter"), rewardedOnSameUnit).load()
        idle()
        // Named arguments leave the error's other fields at their defaults, so only the status has
        // to match.
        val alreadyLoaded = "failed ${AdapterLoadError.RequestFailed(status = "ALREADY_LOADED")}"
        assertEquals(listOf(alreadyLoaded), refused.events)
        assertEquals(listOf(alreadyLoaded), stillRefused.events)
        assertEquals(listOf("loaded cr-inter"), rewardedOnSameUnit.events)

        // Destroying the holder frees the unit, so a new interstitial on it loads.
        first.destroy()
        val afterRelease = Recorder()
        interstitial(mapOf("unit_id" to "inter"), afterRelease).load()
        idle()
        assertEquals(listOf("loaded cr-inter"), afterRelease.events)
    }

    @Test
    fun anInterstitialWithoutActivityFailsAndHoldsNoUnit() {
        val r = Recorder()
        // Built directly with a cleared WeakReference so the adapter has no Activity to load into.
        val orphan = MintegralInterstitialAdapter(
            MintegralLoadParams("inter", null, null, null), WeakReference<Activity>(null), InterstitialMediationCustomAdapter()
        )
        created += orphan
        orphan.loadListener = r
        orphan.load()
        // No idle runs here, so the MISSING_ACTIVITY failure is reported synchronously from
        // load().
        assertFalse(orphan.isReady())
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(status = "MISSING_ACTIVITY")}"), r.events)

        val next = Recorder()
        // The failed load held nothing, so another adapter can load the same unit.
        interstitial(mapOf("unit_id" to "inter"), next).load()
        idle()
        assertEquals(listOf("loaded cr-inter"), next.events)
    }
}
