/*
 * Drives XMediatorAppLovinMediationNetwork the way the core does, under Robolectric, against ads
 * registered on AdServer. Each test registers zone ads, creates adapters with a zone_id, and hooks
 * an Events recorder to their listeners. It then runs the main looper with idle() before checking
 * the logged order. AdServer and AppLovinInitializer.currentParams are process-wide, so setUp
 * clears both before every test. The zone jobs check that only one adapter holds a zone at a time,
 * and the last tests check the pool and reward rules directly.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import com.applovin.adview.AppLovinAdView
import com.applovin.impl.ZoneAd
import com.applovin.sdk.AppLovinAdService
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.RequestFailed
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.BannerLoadParams
import com.drabenex.xmediator.mediation.applovin.internal.PreloadedAdPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AdServer

/**
 * Zone loads are expected to report a default AdapterLoadInfo. MAX loads, by contrast, carry the
 * creative, the network and the eCPM.
 */
private val loaded = AdapterLoadInfo()

/** The zone jobs Z1-Z3 and the zone init, each through the start as the core calls it. */
@RunWith(RobolectricTestRunner::class)
class XMediatorAppLovinMediationNetworkTest {
    private val start = XMediatorAppLovinMediationNetwork()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AdServer.clear()
        // Clearing the stored params lets each test start with an uninitialized SDK.
        AppLovinInitializer.currentParams = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    // One Events object acts as load, show and, for rewarded adapters, reward listener, so a
    // single log keeps the relative order of all their events.
    private fun listen(adapter: InterstitialAdapter) = Events().also {
        adapter.loadListener = it
        adapter.showListener = it
        (adapter as? RewardedAdapter)?.rewardListener = it
    }

    // created throws when creation fails, so these helpers only suit params that make a valid
    // adapter.
    private fun interstitial(zone: String) = created(start.createInterstitialAdapter(activity, mapOf("zone_id" to zone)))

    private fun rewarded(zone: String) = created(start.createRewardedAdapter(activity, mapOf("zone_id" to zone)))

    @Test
    fun `zone init shares the SDK with MAX in either order, and another provider is a re-initialization`() {
        val params = mapOf("sdk_key" to "k", "mediation_provider" to "max")
        // Trace: zone init with provider max succeeds, and MAX init with the same params then
        // succeeds too. After the reset, MAX init and zone init with no provider both succeed. The
        // zone init that follows, naming max, is refused because the provider no longer matches
        // what was stored.
        assertEquals(success(Unit), await { start.initialize(activity, params) })
        assertEquals(success(Unit), await { XMediatorMaxMediationNetwork().initialize(activity, params) })
        AppLovinInitializer.currentParams = null
        assertEquals(success(Unit), await { XMediatorMaxMediationNetwork().initialize(activity, mapOf("sdk_key" to "k")) })
        assertEquals(success(Unit), await { start.initialize(activity, mapOf("sdk_key" to "k")) })
        assertEquals(error(AdapterLoadError.ReInitialization), await { start.initialize(activity, params) })

        // Without sdk_key, init fails; without zone_id, adapter creation fails too.
        assertEquals(error(AdapterLoadError.InvalidConfiguration), await { start.initialize(activity, emptyMap()) })
        assertEquals(error(AdapterLoadError.InvalidConfiguration), start.createInterstitialAdapter(activity, emptyMap()))
    }

    @Test
    fun `Z1 interstitial holds its zone, loads a queued ad without a request, and shows it once`() {
        AdServer.register("z1", 0.01, "AppLovin", "c1", true, false)
        val first = interstitial("z1")
        val firstEvents = listen(first)
        val second = interstitial("z1")
        val secondEvents = listen(second)
        // Both adapters load the same zone before the looper runs. The first claims the zone, and
        // the second is refused with ALREADY_LOADED.
        first.load()
        second.load()
        idle()
        assertEquals(listOf<Any>(loaded), firstEvents.log)
        assertEquals(listOf<Any>(RequestFailed(null, "ALREADY_LOADED")), secondEvents.log)

        first.destroy() // releases the zone; its ad stays queued
        // With nothing registered, any load that succeeds must come from the ad already queued for
        // the zone.
        AdServer.clear()
        val third = interstitial("z1")
        val events = listen(third)
        third.load() // no request: the queued ad loads at once
        // No idle() runs before this check, because the queued ad is reported during load()
        // itself.
        assertEquals(listOf<Any>(loaded), events.log)
        assertTrue(third.isReady())

        third.show(activity)
        idle()
        // The first show logs showed, clicked and dismissed. The second show finds the ad used up
        // and reports ShowFailed with NO_LONGER_AVAILABLE.
        third.show(activity)
        assertEquals(
            listOf(loaded, "showed", "clicked", "dismissed", AdapterShowError.ShowFailed(message = "NO_LONGER_AVAILABLE")),
            events.log
        )

        // Released on show: the next adapter requests, and gets the SDK's no-fill code.
        val fourth = interstitial("z1")
        val fourthEvents = listen(fourth)
        fourth.load()
        idle()
        assertEquals(listOf<Any>(RequestFailed(code = AppLovinAdService.NO_FILL)), fourthEvents.log)
    }

    @Test
    fun `Z2 rewarded holds its zone until shown, and rewards a verified full watch before dismissed`() {
        AdServer.register("z2", 0.02, "AppLovin", "c2", true, true)
        val first = rewarded("z2")
        val firstEvents = listen(first)
        val second = rewarded("z2")
        val secondEvents = listen(second)
        first.load()
        second.load()
        idle()
        // The second adapter is refused while the first one holds the zone.
        assertEquals(listOf<Any>(RequestFailed(message = "ALREADY_LOADED")), secondEvents.log)
        assertTrue(first.isReady())

        first.show(activity)
        idle()
        assertEquals(listOf(loaded, "showed", "clicked", "reward", "dismissed"), firstEvents.log)
        // Once shown, the rewarded ad is no longer ready and the zone is free again.
        assertFalse(first.isReady())

        // Reloading the refused adapter now succeeds, and the success is appended after its
        // earlier error.
        second.load()
        idle()
        assertEquals(listOf(RequestFailed(message = "ALREADY_LOADED"), loaded), secondEvents.log)
    }

    @Test
    fun `Z3 banner loads the mapped size into its view, passes the SDK's code, and reports fullscreen`() {
        AdServer.register("z3", 0.03, "AppLovin", "c3", true, false)
        val sizes = mapOf(
            BannerSize.Phone to AppLovinAdSize.BANNER,
            BannerSize.Tablet to AppLovinAdSize.LEADER,
            BannerSize.Mrec to AppLovinAdSize.MREC
        )
        // Each size gets a fresh banner. Its view must be an AppLovinAdView with the mapped size,
        // and the banner's log has clicked before showed.
        for ((size, adSize) in sizes) {
            val banner = created(start.createBannerAdapter(activity, mapOf("zone_id" to "z3"), size))
            val events = Events()
            banner.loadListener = events
            banner.showListener = events
            banner.load()
            idle()
            assertEquals(adSize, (banner.view as AppLovinAdView).size)
            assertEquals(listOf(loaded, "clicked", "showed", "dismissed"), events.log)
        }

        // Zone "none" is never registered, so the load fails and the SDK's no-fill code becomes
        // RequestFailed's code.
        val failing = created(start.createBannerAdapter(activity, mapOf("zone_id" to "none"), BannerSize.Phone))
        val events = Events()
        failing.loadListener = events
        failing.load()
        idle()
        assertEquals(listOf<Any>(RequestFailed(AppLovinAdService.NO_FILL)), events.log)
    }

    @Test
    fun `a zone is claimed by one caller until its inUse flag is cleared`() {
        val pool = PreloadedAdPool()
        // Trace: a claims "a", and a second claim of "a" fails. "b" is independent. Clearing the
        // inUse flag on "a" lets it be claimed again.
        assertTrue(pool.tryAcquire("a"))
        assertFalse(pool.tryAcquire("a"))
        assertTrue(pool.tryAcquire("b"))
        pool.zoneQueues["a"]!!.inUse = false
        assertTrue(pool.tryAcquire("a"))
    }

    @Test
    fun `a reward needs both the verified reward and the full watch`() {
        val ad = ZoneAd("z", null)
        // Of the three cases, only verified plus a full watch (100.0, true) gives a reward. An
        // unwatched 50.0 or an unverified watch gives only dismissed.
        for ((verified, watched) in listOf(true to true, true to false, false to true)) {
            // A fresh adapter, listener and tracker for each case keep one case's events out of
            // the next.
            val adapter = AppLovinRewardedAdapter2(AppLovinSdk.getInstance(activity), BannerLoadParams("z"))
            val events = listen(adapter)
            val tracker = AppLovinRewardedAdapter2.RewardTracker()
            if (verified) tracker.userRewardVerified(ad, emptyMap())
            tracker.videoPlaybackEnded(ad, if (watched) 100.0 else 50.0, watched)
            // Hiding the ad is what reports the outcome: the reward first when it was earned, then
            // dismissed.
            AppLovinRewardedAdapter2.AdEventListener(adapter, tracker).adHidden(ad)
            assertEquals(if (verified && watched) listOf("reward", "dismissed") else listOf("dismissed"), events.log)
        }
    }
}
