/*
 * Drives XMediatorMaxMediationNetwork the way the core does, under Robolectric, against ads
 * registered on AdServer. It also checks the parsing, refresh, pricing, re-init, registry and
 * class-loading rules beneath the network. Events records every callback into one ordered log, and
 * idle() runs the main looper so posted callbacks land. await runs a suspending call to
 * completion, and printed captures what the logger writes to System.out. freshProcess resets the
 * process-wide state before every test, because that state outlives any single test.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import com.applovin.impl.ServedMaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.RequestFailed
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AdConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInitializer
import com.drabenex.xmediator.mediation.applovin.internal.InterceptingClassLoader
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.MaxBidSuccess
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdController
import com.drabenex.xmediator.mediation.applovin.internal.PostbidParams
import com.drabenex.xmediator.mediation.applovin.internal.PreloadedAdRegistry
import com.drabenex.xmediator.mediation.applovin.internal.revenueOf
import com.drabenex.xmediator.mediation.applovin.internal.toBidInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** Records what an adapter tells the core, in order. */
internal class Events : LoadableListener, AdapterShowListener, RewardListener {
    /**
     * Entries are mixed: load infos, load and show errors, impression infos, and plain strings for
     * events that carry no argument.
     */
    val log = mutableListOf<Any>()
    override fun onLoaded(info: AdapterLoadInfo) { log += info }
    override fun onFailedToLoad(error: AdapterLoadError) { log += error }
    override fun onShowed() { log += "showed" }
    override fun onClicked() { log += "clicked" }
    override fun onDismissed() { log += "dismissed" }
    override fun onFailedToShow(error: AdapterShowError) { log += error }
    /**
     * An impression with info logs the info itself; one without info logs the string "impression".
     */
    override fun onNetworkImpression(info: AdapterImpressionInfo?) { log += info ?: "impression" }
    override fun onEarnReward() { log += "reward" }
}

/**
 * Runs the main looper's due tasks, so callbacks the SDK posts there land before the checks that
 * follow.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs a suspending call the way the core would, letting the posted callbacks resume it. */
internal fun <T> await(block: suspend () -> T): T {
    var result: T? = null
    // Unconfined runs block on this thread until it first suspends. The idle() that follows runs
    // the posted callbacks, which resume it.
    CoroutineScope(Dispatchers.Unconfined).launch { result = block() }
    idle()
    // A block still suspended after the looper has drained is treated as never completing.
    return result ?: throw AssertionError("the call did not complete")
}

/**
 * Unwraps a success. An Error fails the cast with a ClassCastException, which fails the test.
 */
internal fun <T> created(result: Either<AdapterLoadError, T>): T = (result as Either.Success).value

/** What the logger printed while block ran. */
private fun printed(block: () -> Unit): String {
    val original = System.out
    val buffer = ByteArrayOutputStream()
    // Autoflush pushes each println into the buffer at once.
    System.setOut(PrintStream(buffer, true))
    try {
        block()
    } finally {
        System.setOut(original)
    }
    return buffer.toString()
}

/**
 * 0.0078125 is 2 to the power -7, and both it and 7.8125 are exact binary fractions, so float
 * comparisons against this value are exact.
 */
private const val ECPM = 7.8125f // the served revenue, 0.0078125 USD, per thousand

/**
 * The impression the MAX adapters are expected to report: the eCPM and the network that served the
 * ad.
 */
private fun impression(network: String) = AdapterImpressionInfo(ECPM, mapOf("reported_sub_network" to network))

/** Resets what the process keeps between tests. */
private fun freshProcess() {
    AdServer.clear()
    AppLovinInitializer.currentParams = null
    // This static flag changes bid pricing, so it is set back to off between tests.
    XMediatorMaxMediationNetwork.fallbackRevenueEnabled = false
}

/** The MAX jobs M1-M5, each through the start as the core calls it. */
@RunWith(RobolectricTestRunner::class)
class XMediatorMaxMediationNetworkTest {
    /**
     * A fresh network object is made for each test; the state it shares lives in the values
     * freshProcess resets.
     */
    private val start = XMediatorMaxMediationNetwork()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        freshProcess()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun listen(adapter: InterstitialAdapter) = Events().also {
        adapter.loadListener = it
        adapter.showListener = it
        (adapter as? RewardedAdapter)?.rewardListener = it
    }

    @Test
    fun `M1 init applies privacy and disabled adapters, and refuses child-directed and another sdk key`() {
        // The stored additional-consent string holds 755, the same id passed as ac_vendor_id.
        // After init, the SDK's user consent reads true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_AddtlConsent", "2~1.755").commit()
        // Consent and do-not-sell start false, so the checks after init show that init set them.
        AppLovinPrivacySettings.setHasUserConsent(false, activity)
        AppLovinPrivacySettings.setDoNotSell(false, activity)
        // The Google adapter's static state starts uninitialized, so its status after init comes
        // from this init alone.
        GoogleMediationAdapter.initialized.set(false)
        GoogleMediationAdapter.status = InitializationStatus.NOT_INITIALIZED
        val params = mapOf(
            "sdk_key" to "key-1", "mediation_provider" to "max", "ac_vendor_id" to "755",
            "com_drabenex_xmediator_do_not_sell" to true,
            "adapters_disabled" to listOf("admob", "unknown"), "disable_adapters_by_initialization" to "true"
        )

        // Init succeeds even though adapters_disabled names "unknown". The disabled admob shows up
        // as the Google adapter being marked initialized with INITIALIZED_FAILURE.
        assertEquals(success(Unit), await { start.initialize(activity, params) })
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity))
        assertTrue(GoogleMediationAdapter.initialized.get())
        assertEquals(InitializationStatus.INITIALIZED_FAILURE, GoogleMediationAdapter.status)

        // An upper-case "TRUE" counts as child-directed here and fails init with code 100200.
        val childDirected = params + ("com_x3mads_xmediator_is_child_directed" to "TRUE")
        assertEquals(
            error(RequestFailed(100200, "coppa_not_supported", "Is child directed set to true but not supported by the network")),
            await { start.initialize(activity, childDirected) }
        )
        // A second sdk key is refused, and its fallback_revenue_enabled is not applied, so the
        // flag stays false.
        val refused = params + ("sdk_key" to "key-2") + ("fallback_revenue_enabled" to true)
        assertEquals(error(AdapterLoadError.ReInitialization), await { start.initialize(activity, refused) })
        assertFalse(XMediatorMaxMediationNetwork.fallbackRevenueEnabled)
    }

    @Test
    fun `M2 interstitial loads, shows for an ad space, and fails for an unknown or missing unit`() {
        AdServer.register("inter", 0.0078125, "NetA", "cr-a", true, false)
        val adapter = created(start.createInterstitialAdapter(activity, mapOf("adunit_id" to "inter")))
        val events = listen(adapter)
        adapter.load()
        idle()
        // A mediated load reports the creative, the network and reported_ecpm equal to ECPM.
        assertEquals(listOf(AdapterLoadInfo("cr-a", "NetA", mapOf("reported_ecpm" to ECPM))), events.log)

        // Showing for ad space "level-end" must log that placement.
        val log = printed {
            (adapter as ShowableFromAdSpace).onShowed(activity, "level-end")
            idle()
        }
        assertTrue(log.contains("placement: level-end"))
        // drop(1) skips the load info. A shown interstitial then reports showed, the impression,
        // clicked and dismissed, in that order.
        assertEquals(listOf("showed", impression("NetA"), "clicked", "dismissed"), events.log.drop(1))
        // The adapter is loaded again after the show and then destroyed; destroy leaves it not
        // ready.
        adapter.load(); idle()
        adapter.destroy() // with logs off, as they are by default
        assertFalse(adapter.isReady())

        val unknown = created(start.createInterstitialAdapter(activity, mapOf("adunit_id" to "nobody")))
        val unknownEvents = listen(unknown)
        unknown.load()
        idle()
        // An unregistered unit fails with 204, "No Fill" and an empty third field.
        assertEquals(listOf(RequestFailed(204, "No Fill", "")), unknownEvents.log)
        // Without adunit_id, no adapter is made.
        assertEquals(error(AdapterLoadError.InvalidConfiguration), start.createInterstitialAdapter(activity, emptyMap()))
    }

    @Test
    fun `M3 rewarded rewards, and one adapter holds a unit until dismissed or destroyed`() {
        AdServer.register("rew", 0.0078125, "NetR", "cr-r", false, true)
        // Three adapters share one unit, and the first one to load holds it.
        val (first, second, third) = List(3) { created(start.createRewardedAdapter(activity, mapOf("adunit_id" to "rew"))) }
        val (firstEvents, secondEvents, thirdEvents) = listOf(first, second, third).map { listen(it) }
        val loaded = AdapterLoadInfo("cr-r", "NetR", mapOf("reported_ecpm" to ECPM))
        val alreadyLoaded = RequestFailed(null, "ALREADY_LOADED", null)

        first.load(); idle()
        second.load(); idle()
        // The second adapter is refused while the first holds the unit.
        assertEquals(listOf(alreadyLoaded), secondEvents.log)

        (first as ShowableFromAdSpace).onShowed(activity, "shop")
        idle()
        // This unit is registered with the first flag false, and its log has no clicked.
        assertEquals(listOf(loaded, "showed", impression("NetR"), "reward", "dismissed"), firstEvents.log)

        // After the first adapter is dismissed the unit is free. The second adapter loads it, so
        // the third, trying next, is refused.
        second.load(); idle()
        third.load(); idle()
        assertEquals(listOf(alreadyLoaded, loaded), secondEvents.log)
        // Destroying the holder frees the unit, and the third adapter now loads.
        second.destroy()
        third.load(); idle()
        assertEquals(listOf(alreadyLoaded, loaded), thirdEvents.log)
    }

    @Test
    fun `M4 banner loads into the MAX view for the ad space and reports its revenue`() {
        AdServer.register("ban", 0.0078125, "NetB", "cr-b", true, false)
        // adapter_ad_space "home" is the placement the log must show once the view is attached.
        val adapter = created(start.createBannerAdapter(activity, mapOf("adunit_id" to "ban", "adapter_ad_space" to "home"), BannerSize.Mrec))
        val events = Events()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idle()
        // The banner's view is the MAX view itself.
        assertTrue(adapter.view is MaxAdView)

        val log = printed {
            // Attaching the view to the activity is what brings the impression and the click. The
            // banner's log has no showed or dismissed.
            activity.setContentView(adapter.view)
            idle()
        }
        assertTrue(log.contains("placement: home"))
        assertEquals(listOf(AdapterLoadInfo("cr-b", "NetB", mapOf("reported_ecpm" to ECPM)), impression("NetB"), "clicked"), events.log)
    }

    @Test
    fun `M5 a bid is priced from revenue and its won adapter loads and shows the bid's ad`() {
        AdServer.register("bid-i", 0.0078125, "NetI", "cr-i", false, false)
        AdServer.register("bid-r", 0.0078125, "NetR", "cr-r", false, true)
        AdServer.register("bid-b", 0.0078125, "NetB", "cr-b", false, false)
        // bid() makes a bidder for the slot's type, runs getBids, and checks the bid's price and
        // type. It returns the params with the bid's cache merged in, so an adapter built from
        // them loads that bid's ad.
        fun bid(unit: String, type: BidType): Pair<Map<String, Any?>, BidderAdapterResponse> {
            val params = mapOf("adunit_id" to unit)
            val bidder = created(start.createBidderAdapter(activity, params, BidSlot("slot", type)))
            val response = created(await { bidder.getBids() })
            assertEquals(ECPM, response.ecpm)
            assertEquals(type, response.type)
            return params + response.cache to response
        }

        val (interParams, interBid) = bid("bid-i", BidType.Interstitial)
        assertEquals("NetI", interBid.partnerId)
        // The won bid names its network both as the partner and in the metadata.
        assertEquals(mapOf("winner_partner_id" to "NetI"), interBid.metadata)
        val inter = created(start.createInterstitialAdapter(activity, interParams))
        val interEvents = listen(inter)
        // load and show run back to back, with a single idle() after both. A won adapter's load
        // info carries no reported_ecpm.
        inter.load()
        inter.show(activity)
        idle()
        assertEquals(listOf(AdapterLoadInfo("cr-i", "NetI"), "showed", impression("NetI"), "dismissed"), interEvents.log)

        val rewarded = created(start.createRewardedAdapter(activity, bid("bid-r", BidType.Rewarded).first))
        val rewardedEvents = listen(rewarded)
        rewarded.load()
        rewarded.show(activity)
        idle()
        assertEquals(listOf(AdapterLoadInfo("cr-r", "NetR"), "showed", impression("NetR"), "reward", "dismissed"), rewardedEvents.log)

        // This banner's log ends at the impression, with no clicked.
        val banner = created(start.createBannerAdapter(activity, bid("bid-b", BidType.Banner).first, BannerSize.Phone))
        val bannerEvents = Events()
        banner.loadListener = bannerEvents
        banner.showListener = bannerEvents
        banner.load()
        activity.setContentView(banner.view)
        idle()
        assertEquals(listOf(AdapterLoadInfo("cr-b", "NetB"), impression("NetB")), bannerEvents.log)
    }
}

/** The rules the MAX jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class MaxRulesTest {
    private val start = XMediatorMaxMediationNetwork()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        freshProcess()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs initialize to completion, using the given pairs as params.
     */
    private fun init(vararg params: Pair<String, Any?>) = await { start.initialize(activity, mapOf(*params)) }

    @Test
    fun `AdConfigParser needs a string ad unit and reads the ad space, slot and auto-refresh keys`() {
        // A non-string adunit_id is rejected, while ad space 7 and slot 9 are turned into "7" and
        // "9".
        assertEquals(error(AdapterLoadError.InvalidConfiguration), AdConfigParser.parseConfig(mapOf("adunit_id" to 42)))
        // Trace of the last two fields: absent keys give false and true. enable_autorefresh "TRUE"
        // sets the first of them even in upper case, and the fix key set to false makes the last
        // one false.
        assertEquals(success(PostbidParams("u", null, null, false, true)), AdConfigParser.parseConfig(mapOf("adunit_id" to "u")))
        val all = mapOf(
            "adunit_id" to "u", "adapter_ad_space" to 7, "aps_slot_id" to 9,
            "enable_autorefresh" to "TRUE", "adapter_max_fix_autorefresh_disabled" to false
        )
        assertEquals(success(PostbidParams("u", "7", "9", true, false)), AdConfigParser.parseConfig(all))
        // adapter_max_enable_autorefresh set to true turns refresh on, even though
        // enable_autorefresh says "no", and it leaves the last field true.
        assertEquals(
            success(PostbidParams("u", null, null, true, true)),
            AdConfigParser.parseConfig(mapOf("adunit_id" to "u", "adapter_max_enable_autorefresh" to true, "enable_autorefresh" to "no"))
        )
    }

    @Test
    fun `MaxBanner refreshes only while its auto-refresh rules allow`() {
        AdServer.register("ref", 0.0078125, "NetB", "cr-b", false, false)
        // Makes, hooks and loads one banner on unit "ref", adding the given extra params.
        fun banner(vararg extra: Pair<String, Any?>): Pair<BannerAdapter, Events> {
            val adapter = created(start.createBannerAdapter(activity, mapOf("adunit_id" to "ref", *extra), BannerSize.Phone))
            val events = Events()
            adapter.loadListener = events
            adapter.load()
            idle()
            return adapter to events
        }
        // Idles the looper past one refresh interval plus a second, then counts the loads so far,
        // the first load included.
        fun Events.loadsAfterRefreshTime(): Int {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MaxAdView.REFRESH_INTERVAL_MS + 1000))
            return log.count { it is AdapterLoadInfo }
        }

        // With the visibility fix, refresh waits until the view is seen and stops when it is hidden.
        val (seen, seenEvents) = banner("adapter_max_enable_autorefresh" to "true")
        // The view is not attached yet, so there is still only the first load.
        assertEquals(1, seenEvents.loadsAfterRefreshTime())
        activity.setContentView(seen.view)
        assertEquals(2, seenEvents.loadsAfterRefreshTime())
        // Once the view is hidden, no further refresh comes.
        seen.view!!.visibility = View.GONE
        assertEquals(2, seenEvents.loadsAfterRefreshTime())

        // Refresh not enabled: never, seen or not, with or without the fix.
        for (fix in listOf(arrayOf(), arrayOf("adapter_max_fix_autorefresh_disabled" to null))) {
            val (adapter, events) = banner(*fix)
            activity.setContentView(adapter.view)
            assertEquals(1, events.loadsAfterRefreshTime())
        }

        // Without the fix, enabled refresh runs whether or not the view is seen.
        val (free, freeEvents) = banner("enable_autorefresh" to "true", "adapter_max_fix_autorefresh_disabled" to null)
        // The view is never attached, yet the banner refreshes once.
        assertEquals(2, freeEvents.loadsAfterRefreshTime())
        // Destroyed with banner tracing off, as it is by default, it refreshes no more.
        free.destroy()
        assertEquals(2, freeEvents.loadsAfterRefreshTime())
    }

    @Test
    fun `zero revenue fails a bid unless the min-revenue or fallback flag gives a floor`() {
        // With zero revenue, the bid fails with 100002 and "No price in bid info".
        AdServer.register("zero", 0.0, "NetZ", "cr-z", false, false)
        val bidder = created(start.createBidderAdapter(activity, mapOf("adunit_id" to "zero"), BidSlot("slot", BidType.Interstitial)))
        assertEquals(error(RequestFailed(100002, null, "No price in bid info")), await { bidder.getBids() })

        // Builds a served ad so it can be priced directly, without a bidder.
        val ad = ServedMaxAd("zero", MaxAdFormat.INTERSTITIAL, AdServer.find("zero"))
        XMediatorMaxMediationNetwork.fallbackRevenueEnabled = true
        // With the fallback flag on, the zero-revenue ad gets a price of 0.0139.
        assertEquals(success(MaxBidSuccess(0.0139f, "NetZ", "cr-z")), ad.toBidInfo())
        // After init with both min_revenue_enabled and fallback_revenue_enabled set, revenueOf
        // gives 0.01.
        init("sdk_key" to "k", "min_revenue_enabled" to "true", "fallback_revenue_enabled" to "true")
        assertEquals(0.01f, ad.revenueOf())
    }

    @Test
    fun `re-init check compares the sdk key and the provider unless skipped`() {
        // Trace: k1 with max is stored, and provider "other" is then refused. k1 with max is
        // accepted again, and k2 is accepted only because the check is skipped. k1 is then
        // refused, so the skipped init replaced the stored key with k2.
        assertEquals(success(Unit), init("sdk_key" to "k1", "mediation_provider" to "max"))
        assertEquals(error(AdapterLoadError.ReInitialization), init("sdk_key" to "k1", "mediation_provider" to "other"))
        assertEquals(success(Unit), init("sdk_key" to "k1", "mediation_provider" to "max"))
        assertEquals(success(Unit), init("sdk_key" to "k2", "mediation_provider" to "max", "skip_reinit_check" to true))
        assertEquals(error(AdapterLoadError.ReInitialization), init("sdk_key" to "k1", "mediation_provider" to "max"))
    }

    @Test
    fun `registry lets one live instance hold a key, released only by that instance`() {
        val registry = PreloadedAdRegistry<MaxRewardedAdController>()
        val sdk = AppLovinSdk.getInstance(activity)
        val (a, b) = List(2) { MaxRewardedAdController("unit", activity, sdk, LogTags.maxCategory, emptyMap()) }
        // Trace: a takes "unit", and b is refused it but takes "other". b's removeIfSame on "unit"
        // does nothing; only a's removal frees "unit" for b.
        assertTrue(registry.tryAdd("unit", a))
        assertFalse(registry.tryAdd("unit", b))
        assertTrue(registry.tryAdd("other", b))
        registry.removeIfSame("unit", b)
        assertFalse(registry.tryAdd("unit", b))
        registry.removeIfSame("unit", a)
        assertTrue(registry.tryAdd("unit", b))
    }

    @Test
    fun `intercepting class loader refuses the blocked class and any name it contains`() {
        val blocked = "com.applovin.mediation.adapters.GoogleMediationAdapter"
        // Wraps the system class loader, blocking one class name.
        val loader = InterceptingClassLoader(ClassLoader.getSystemClassLoader(), blocked)
        assertThrows(ClassNotFoundException::class.java) { loader.loadClass(blocked) }
        // A name contained in the blocked name, here its package prefix, is refused too. An
        // unrelated class still loads from the parent loader.
        assertThrows(ClassNotFoundException::class.java) { loader.loadClass("com.applovin.mediation") }
        assertEquals(String::class.java, loader.loadClass("java.lang.String"))
    }
}
