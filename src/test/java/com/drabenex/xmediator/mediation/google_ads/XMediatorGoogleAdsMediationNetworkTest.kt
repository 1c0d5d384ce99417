/*
 * End-to-end Robolectric tests of XMediatorGoogleAdsMediationNetwork. Initialization, banner,
 * interstitial, rewarded and bidder adapters are created from parameter maps and loaded against ad
 * units registered with AdServer. Their callbacks go as strings into one Events log, which each
 * test compares to an exact sequence. Work queued on the main looper is drained with idle(), while
 * pricing and HTTP, which finish on other threads, are polled with waitFor. await runs a suspend
 * call on the Main dispatcher and polls until it returns, and setUp resets AdServer so that every
 * test starts from the same registry.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.AdManagerBannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.MobileAdsInitializer
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.initialization.AdapterStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class XMediatorGoogleAdsMediationNetworkTest {

    /**
     * One object serves as the load, show and reward listener, so a single log records the order
     * across all of them.
     */
    private class Events : LoadableListener, AdapterShowListener, RewardListener {
        /**
         * The list is copy-on-write because callbacks may come from other threads while the test
         * thread reads it.
         */
        val log = CopyOnWriteArrayList<String>()
        /**
         * Keeps the info of the latest load; tests poll it to know that pricing has finished.
         */
        var loadInfo: AdapterLoadInfo? = null
        override fun onLoaded(info: AdapterLoadInfo) { loadInfo = info; log += "loaded" }
        override fun onFailedToLoad(error: AdapterLoadError) { log += "failed $error" }
        override fun onShowed() { log += "showed" }
        override fun onClicked() { log += "clicked" }
        override fun onDismissed() { log += "dismissed" }
        override fun onFailedToShow(error: AdapterShowError) { log += "showFailed" }
        /**
         * A paid event with revenue is logged as "paid <revenue>", and a plain impression as
         * "impression". This is how tests tell network-impression-aware reporting apart.
         */
        override fun onNetworkImpression(info: AdapterImpressionInfo?) { log += info?.let { "paid ${it.revenue}" } ?: "impression" }
        override fun onEarnReward() { log += "reward" }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorGoogleAdsMediationNetwork()
    private val events = Events()

    /** Turns on the field search that finds the served ad's price. */
    private val priced = mapOf(
        "adapter_admob_bidding_ecpm_recursive" to true,
        "adapter_admob_bidding_ecpm_recursive_fallback" to true
    )

    @Before
    fun setUp() {
        AdServer.clear()
        // Unit "unit" is registered at 0.002, which later shows up as a reported eCPM of 2.0
        // (0.002 × 1000).
        AdServer.register("unit", 0.002, "AdMob", "creative-1", true, true)
    }

    /**
     * Runs every task that is already queued on Robolectric's main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs posted work until cond holds; pricing and HTTP finish off the main thread. */
    private fun waitFor(cond: () -> Boolean) {
        // At most 300 rounds with a 10 ms sleep each, about three seconds, before the test fails
        // and shows the events logged so far.
        repeat(300) {
            idle()
            if (cond()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out; events ${events.log}")
    }

    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps a thrown error too, so getOrThrow rethrows it on the test thread.
        // waitFor drains the main looper, which is what lets this coroutine run at all.
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
        waitFor { result != null }
        return result!!.getOrThrow()
    }

    /**
     * A Failure makes this cast throw, which fails the test with the wrong type.
     */
    private fun <T> Either<AdapterLoadError, T>.value(): T = (this as Either.Success).value

    /**
     * Attaches events in every role; the reward listener is set only when the adapter is a
     * RewardedAdapter.
     */
    private fun <T : InterstitialAdapter> T.listened(): T = apply {
        loadListener = events
        showListener = events
        (this as? RewardedAdapter)?.rewardListener = events
    }

    private fun loadAndWait(adapter: InterstitialAdapter) {
        adapter.load()
        // Waits for any first event, so callers can then assert whether it was a load or a
        // failure.
        waitFor { events.log.isNotEmpty() }
    }

    @Test
    fun `G1 initialize sets test devices and the child tag, disables adapters' init, and runs once`() {
        // Clears the shared flag so this test runs the full initialization path whatever ran
        // before it.
        MobileAdsInitializer.initialized = false
        val params = mapOf("test" to true, "com_x3mads_xmediator_is_child_directed" to true)

        assertEquals(Either.Success(Unit), await { network.initialize(activity, params) })

        val configuration = MobileAds.getRequestConfiguration()
        assertTrue("B3EEABB8EE11C2BE770B684D95219ECB" in configuration.testDeviceIds)
        // Test mode adds the id above and exactly one more.
        assertEquals(2, configuration.testDeviceIds.size)
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.tagForChildDirectedTreatment)
        val adapterStatus = MobileAds.getInitializationStatus().adapterStatusMap["com.google.ads.mediation.admob.AdMobAdapter"]
        // The AdMob adapter reporting NOT_READY shows that adapter initialization was turned off.
        assertEquals(AdapterStatus.State.NOT_READY, adapterStatus!!.initializationState)

        // Already initialized: the second call answers without waiting for the SDK.
        var second: Either<AdapterLoadError, Unit>? = null
        // An Unconfined launch runs on this thread until its first suspension. second is therefore
        // set only if initialize returns without suspending, which holds because the flag is now
        // set.
        CoroutineScope(Dispatchers.Unconfined).launch { second = network.initialize(activity, emptyMap()) }
        assertEquals(Either.Success(Unit), second)
    }

    @Test
    fun `G2 banner loads with consent extras and reports by network-impression awareness`() {
        val params = mapOf(
            "ad_unit_id" to "unit",
            "com_drabenex_xmediator_has_user_consent" to false,
            "com_drabenex_xmediator_do_not_sell" to true
        )
        val adapter = network.createBannerAdapter(activity, params, BannerSize.Mrec).value()
        adapter.loadListener = events
        adapter.showListener = events

        adapter.load()
        // One idle is enough here, because this banner's events need no pricing on another thread.
        idle()

        // Without network-impression awareness, the impression is logged plainly and comes before
        // the click, show and dismiss.
        assertEquals(listOf("loaded", "impression", "clicked", "showed", "dismissed"), events.log)
        assertEquals(AdapterLoadInfo(creativeId = "creative-1", networkName = "AdMob"), events.loadInfo)
        // The consent extras are read from the AdManagerAdView's last AdRequest under
        // AdMobAdapter; npa and rdp follow the same rules as applyConsent.
        val extras = (adapter.view as AdManagerAdView).lastAdRequest.getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("1", extras.getString("npa"))
        assertEquals(1, extras.getInt("rdp"))
        // Phone, Tablet and Mrec map to the standard banner, leaderboard and medium rectangle
        // sizes.
        with(adapter as AdManagerBannerAdapter) {
            assertEquals(
                listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE),
                listOf(BannerSize.Phone, BannerSize.Tablet, BannerSize.Mrec).map { adSize(it) }
            )
        }

        // Network-impression aware: the paid event reports the impression, with its eCPM.
        events.log.clear()
        // No load listener is set on this adapter, so "loaded" is missing. The paid event with 2.0
        // takes the place of the plain impression.
        val aware = network.createBannerAdapter(activity, params + ("network_impression_aware" to true), BannerSize.Phone).value()
        aware.showListener = events
        aware.load()
        idle()
        assertEquals(listOf("paid 2.0", "clicked", "showed", "dismissed"), events.log)
    }

    @Test
    fun `G3 priced banner reports the served price and its show events, or 100002 without one`() {
        // With bidding and field search both on, load finishes only after pricing, so the test
        // polls for loadInfo.
        val adapter = network.createBannerAdapter(activity, mapOf("ad_unit_id" to "unit", "bidding" to true) + priced, BannerSize.Phone).value()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        waitFor { events.loadInfo != null }
        assertEquals(2.0f, events.loadInfo!!.revenueData["reported_ecpm"])
        // Removing "loaded" wherever it falls keeps the check apart from when pricing finishes in
        // relation to the show events.
        assertEquals(listOf("impression", "clicked", "showed", "dismissed"), events.log - "loaded")

        events.log.clear()
        // Without the priced flags the field search is off, so no eCPM is found and load fails
        // with 100002.
        val unpriced = network.createBannerAdapter(activity, mapOf("ad_unit_id" to "unit", "bidding" to true), BannerSize.Phone).value()
        unpriced.loadListener = events
        unpriced.load()
        waitFor { events.log.isNotEmpty() }
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(100002, message = "Could not estimate ecpm for ad.")}"), events.log)
    }

    @Test
    fun `G4 interstitial loads priced when bidding and shows`() {
        val adapter = network.createInterstitialAdapter(activity, mapOf("ad_unit_id" to "unit", "bidding" to true) + priced).value().listened()
        loadAndWait(adapter)
        assertEquals(2.0f, events.loadInfo!!.revenueData["reported_ecpm"])

        adapter.show(activity)
        idle()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.log)

        events.log.clear()
        // setUp never registers "none", so load fails with code 3 and the message "No fill.".
        loadAndWait(network.createInterstitialAdapter(activity, mapOf("ad_unit_id" to "none")).value().listened())
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(3, message = "No fill.")}"), events.log)
    }

    @Test
    fun `G5 rewarded fetches its ad string, prices the ad and rewards`() {
        // The creative is reached through the ad string "ad-string-1" at 0.003. The mock server
        // answers the first fetch with that string and the second with HTTP 500.
        AdServer.register("ad-string-1", 0.003, "AdMob", "creative-2", false, true)
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("ad-string-1"))
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        // "unit-without-ad" is not registered, so the ad served comes from the ad string fetched
        // from ad_string_id.
        val params = mapOf(
            "ad_unit_id" to "unit-without-ad",
            "ad_string_id" to server.url("/ad-string").toString(),
            "estimate_ecpm" to true,
            "network_impression_aware" to true
        ) + priced
        try {
            val adapter = network.createRewardedAdapter(activity, params).value().listened()
            loadAndWait(adapter)
            assertEquals("/ad-string", server.takeRequest().path)
            // 0.003 × 1000 gives the reported 3.0.
            assertEquals(3.0f, events.loadInfo!!.revenueData["reported_ecpm"])

            adapter.show(activity)
            idle()
            // Being network-impression aware, the adapter logs the paid event with 3.0 instead of
            // an impression, and the reward comes before the dismiss.
            assertEquals(listOf("loaded", "showed", "paid 3.0", "reward", "dismissed"), events.log)

            events.log.clear()
            // The second fetch gets the 500 response and fails with 100101 "Server Error".
            loadAndWait(network.createRewardedAdapter(activity, params).value().listened())
            assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(100101, message = "Server Error")}"), events.log)
        } finally {
            server.shutdown()
        }

        events.log.clear()
        // estimate_ecpm without the priced flags cannot price the ad on "unit" and fails with
        // 100002.
        loadAndWait(network.createRewardedAdapter(activity, mapOf("ad_unit_id" to "unit", "estimate_ecpm" to true)).value().listened())
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(100002, message = "Could not estimate ecpm for ad.")}"), events.log)
    }

    @Test
    fun `G6 interstitial bid is priced, and its won bid loads once and shows`() {
        // "bid-itt" is registered at 0.004, so the bid below is priced at 4.0.
        AdServer.register("bid-itt", 0.004, "AdMob", "creative-3", true, false)
        val params = mapOf("adapter_admob_bidding_cache_itt" to true) + priced
        // The bid slot names the placement and the ad type that the bidder requests.
        val bidder = network.createBidderAdapter(activity, params, BidSlot("bid-itt", BidType.Interstitial)).value()

        val bid = await { bidder.getBids() }.value()
        assertEquals(4.0f, bid.ecpm)
        // The bid's cache map carries the placement id and the sub-network name. Merged into the
        // interstitial's params, it makes that adapter load the won bid.
        assertEquals("bid-itt", bid.cache["google-placement-id"])
        assertEquals("AdMob", bid.cache["sub-network-name"])

        val adapter = network.createInterstitialAdapter(activity, params + bid.cache).value().listened()
        // load and show are called back to back, and a single idle then drains both.
        adapter.load()
        adapter.show(activity)
        idle()
        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.log)

        events.log.clear()
        // A won bid loads only once: the second adapter reports ALREADY_USED during load() itself,
        // before any idle.
        network.createInterstitialAdapter(activity, params + bid.cache).value().listened().load()
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(status = "ALREADY_USED")}"), events.log)
    }

    @Test
    fun `G7 rewarded bid is priced, and its won bid loads once and rewards`() {
        AdServer.register("bid-rew", 0.005, "AdMob", "creative-4", false, true)
        // For rewarded slots, bid caching is turned on by a separate flag.
        val params = mapOf("adapter_admob_bidding_cache_rew" to true) + priced
        val bidder = network.createBidderAdapter(activity, params, BidSlot("bid-rew", BidType.Rewarded)).value()

        val bid = await { bidder.getBids() }.value()
        // 0.005 × 1000 gives the bid's eCPM of 5.0.
        assertEquals(5.0f, bid.ecpm)
        assertEquals("bid-rew", bid.cache["google-placement-id"])

        val adapter = network.createRewardedAdapter(activity, params + bid.cache).value().listened()
        adapter.load()
        adapter.show(activity)
        idle()
        // Without network-impression awareness, the impression is logged plainly, and the reward
        // comes before the dismiss.
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), events.log)

        events.log.clear()
        // Reusing the same bid cache fails with ALREADY_USED, just as for the interstitial.
        network.createRewardedAdapter(activity, params + bid.cache).value().listened().load()
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(status = "ALREADY_USED")}"), events.log)
    }
}
