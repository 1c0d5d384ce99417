/*
 * The core's part, and no more: registers a few ads on the stand-in ad server, then, for each
 * start class, initializes it, creates one adapter of each format, loads them, shows the
 * full-screen ones, and prints what each listener hears. One bid goes through a bidder to its won
 * adapter, and Google's consent form runs. Not a test: README's start command runs it.
 */
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.cmp.CMPDebugSettings
import com.drabenex.xmediator.core.domain.cmp.CMPParams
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
import com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork
import com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork
import com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider
import com.drabenex.xmediator.mediation.mintegral.XMediatorMintegralMediationNetwork
import com.drabenex.xmediator.mediation.tappx.XMediatorTappxMediationNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdServer
import java.lang.ref.WeakReference

/**
 * Robolectric's runner supplies the Android classes, the main Looper and the Activity, so run()
 * executes on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Built once and driven through setup(), so the Activity is created, started and resumed
     * before any adapter, show call or banner view uses it.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Prints each event an adapter reports, under the adapter's name. */
    private class Printer(private val name: String) : LoadableListener, AdapterShowListener, RewardListener {
        // Printer implements all three listener interfaces, so a single instance can serve as the
        // load, show and reward listener of one adapter. Each line is indented and prefixed with
        // that adapter's name.
        private fun say(event: String) = println("  $name: $event")
        override fun onLoaded(info: AdapterLoadInfo) = say("loaded $info")
        override fun onFailedToLoad(error: AdapterLoadError) = say("failed to load $error")
        override fun onShowed() = say("showed")
        override fun onClicked() = say("clicked")
        override fun onDismissed() = say("dismissed")
        override fun onFailedToShow(error: AdapterShowError) = say("failed to show $error")
        // A null impression info prints as nothing after the event name, not as the word null.
        override fun onNetworkImpression(info: AdapterImpressionInfo?) = say("network impression ${info ?: ""}")
        override fun onEarnReward() = say("reward")
    }

    /** The core runs a suspending call; the stand-ins' callbacks are posted to the main Looper. */
    private fun <T> await(block: suspend () -> T): T? {
        // Stays null unless the block finishes while idle() drains the Looper. A block still
        // suspended on work outside the main Looper therefore yields null.
        var result: T? = null
        // Dispatchers.Main posts the coroutine to the main Looper, so launch returns before any of
        // the block has run.
        CoroutineScope(Dispatchers.Main).launch { result = block() }
        // Runs the coroutine and every callback posted while it runs, until the queue is empty.
        idle()
        return result
    }

    /**
     * Executes all tasks queued on the main Looper. Callers run it after each load, show or view
     * change, so listener output appears before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Assumes a Success. An Either.Error makes the cast throw ClassCastException, so a missing
     * required param stops run() at the create call that needed it.
     */
    private fun <T> Either<AdapterLoadError, T>.get(): T = (this as Either.Success).value

    /**
     * Listeners are set before load() so the first callback already has a receiver. Only adapters
     * that are also RewardedAdapter get the reward listener, and rewarded adapters pass here as
     * InterstitialAdapter.
     */
    private fun runFullScreen(name: String, adapter: InterstitialAdapter) {
        val printer = Printer(name)
        adapter.loadListener = printer
        adapter.showListener = printer
        (adapter as? RewardedAdapter)?.rewardListener = printer
        // load() only starts the request, and its outcome arrives through posted callbacks.
        adapter.load()
        // Draining the Looper delivers the load outcome before show() is called.
        idle()
        // show() runs whether or not the load succeeded, and the printer logs whatever the adapter
        // reports.
        adapter.show(activity)
        // Show-time callbacks are delivered before the next adapter starts.
        idle()
    }

    /**
     * Banners have no show() call: they load, and then their view is attached to the Activity's
     * content.
     */
    private fun runBanner(name: String, adapter: BannerAdapter) {
        val printer = Printer(name)
        adapter.loadListener = printer
        adapter.showListener = printer
        adapter.load()
        // Load callbacks must be delivered first because the nullable view is read right after.
        idle()
        // The app puts the banner on screen, where it counts its impression.
        adapter.view?.let { activity.setContentView(FrameLayout(activity).apply { addView(it) }) }
        // Each banner replaces the previous content view, since setContentView swaps the whole
        // content. Idling lets the attach and its posted work run.
        idle()
        // Prints null when the adapter has no view after loading.
        println("  $name: view ${adapter.view?.javaClass?.simpleName}")
    }

    /**
     * All sections share one Activity and one process, so static state set earlier, such as the
     * MAX companion flags, carries into later sections.
     */
    @Test
    fun run() {
        // Registrations must come before every load. The max ids are MAX "adunit_id" values and
        // the zone ids are AppLovin "zone_id" values. google-unit, mtg-unit and tappx-key are the
        // Google, Mintegral and Tappx params.
        AdServer.register("max-inter", 0.0025, "NetA", "max-creative-1", true, true)
        AdServer.register("max-rewarded", 0.004, "NetB", "max-creative-2", false, true)
        AdServer.register("max-banner", 0.001, "NetC", "max-creative-3", true, false)
        AdServer.register("max-bid", 0.006, "NetD", "max-creative-4", false, true)
        AdServer.register("zone-inter", 0.002, "AppLovin", "zone-creative-1", true, true)
        AdServer.register("zone-rewarded", 0.003, "AppLovin", "zone-creative-2", true, true)
        AdServer.register("zone-banner", 0.001, "AppLovin", "zone-creative-3", true, false)
        AdServer.register("google-unit", 0.002, "AdMob", "google-creative", true, true)
        AdServer.register("mtg-unit", 0.003, "Mintegral", "mtg-creative", true, true)
        AdServer.register("tappx-key", 0.002, "Tappx", "tappx-creative", true, true)

        println("== Google consent form (XMediatorGoogleUMPCMPProvider)")
        val cmp = XMediatorGoogleUMPCMPProvider()
        val ref = WeakReference(activity)
        // The debug geography is EEA, so consent is requested as if the device were in the EEA.
        val update = cmp.requestConsentInfoUpdate(ref, activity.application, CMPParams(false, CMPDebugSettings(CMPDebugGeography.EEA)))
        // The update finishes only once the Looper runs. getCompleted() below throws on an
        // unfinished deferred.
        idle()
        println("  update: ${update.getCompleted()}, form available: ${cmp.isPrivacyFormAvailable(activity)}")
        // gatherConsentIfRequired suspends, so await drives it. canRequestAds is read afterwards
        // so it reflects the gathered consent.
        println("  gather: ${await { cmp.gatherConsentIfRequired(ref, activity.application) }}, can request ads: ${cmp.canRequestAds(ref, activity.application)}")

        println("== MAX (XMediatorMaxMediationNetwork)")
        val max = XMediatorMaxMediationNetwork()
        // initialize needs "sdk_key" and must succeed before the create calls. No flag keys are
        // passed, so all four companion flags become false.
        println("  initialize: ${await { max.initialize(activity, mapOf("sdk_key" to "example-key")) }}")
        // AdConfigParser reads the ad config from "adunit_id", and get() throws if the create call
        // returns an error.
        runFullScreen("max interstitial", max.createInterstitialAdapter(activity, mapOf("adunit_id" to "max-inter")).get())
        runFullScreen("max rewarded", max.createRewardedAdapter(activity, mapOf("adunit_id" to "max-rewarded")).get())
        runBanner("max banner", max.createBannerAdapter(activity, mapOf("adunit_id" to "max-banner"), BannerSize.Phone).get())
        // Declared as Map<String, Any?> so it can be merged with the bid cache below.
        val bidParams = mapOf<String, Any?>("adunit_id" to "max-bid")
        // An interstitial slot makes the bidder wrap a MaxInterstitialBidLoader, the type
        // createInterstitialAdapter accepts as "cached_ad".
        val bidder = max.createBidderAdapter(activity, bidParams, BidSlot("max-slot", BidType.Interstitial)).get()
        // getBids suspends, so await drives it. The cast throws unless a successful bid came back.
        val bid = (await { bidder.getBids() } as Either.Success).value
        println("  bid: ecpm ${bid.ecpm}, partner ${bid.partnerId}")
        // The core hands the won bid's cache to the start with the params.
        runFullScreen("max won bid", max.createInterstitialAdapter(activity, bidParams + bid.cache).get())

        println("== AppLovin zones (XMediatorAppLovinMediationNetwork)")
        val zones = XMediatorAppLovinMediationNetwork()
        // One AppLovin SDK serves the process: the same sdk key and provider as MAX join it.
        println("  initialize: ${await { zones.initialize(activity, mapOf("sdk_key" to "example-key")) }}")
        // Zone adapters need only "zone_id". A missing or non-string id gives
        // InvalidConfiguration, and get() throws.
        runFullScreen("zone interstitial", zones.createInterstitialAdapter(activity, mapOf("zone_id" to "zone-inter")).get())
        runFullScreen("zone rewarded", zones.createRewardedAdapter(activity, mapOf("zone_id" to "zone-rewarded")).get())
        runBanner("zone banner", zones.createBannerAdapter(activity, mapOf("zone_id" to "zone-banner"), BannerSize.Phone).get())

        println("== Google Ads (XMediatorGoogleAdsMediationNetwork)")
        val google = XMediatorGoogleAdsMediationNetwork()
        // With no init params, the config is built from an empty map.
        println("  initialize: ${await { google.initialize(activity, emptyMap()) }}")
        // Without "bidding" or "google-ad", every format takes its non-bidding adapter, so one map
        // serves all three.
        val googleParams = mapOf("ad_unit_id" to "google-unit")
        runFullScreen("google interstitial", google.createInterstitialAdapter(activity, googleParams).get())
        runFullScreen("google rewarded", google.createRewardedAdapter(activity, googleParams).get())
        runBanner("google banner", google.createBannerAdapter(activity, googleParams, BannerSize.Phone).get())

        println("== Mintegral (XMediatorMintegralMediationNetwork)")
        // The Mintegral and Tappx adapters are created without any initialize call in this run.
        val mintegral = XMediatorMintegralMediationNetwork()
        val mtgParams = mapOf("unit_id" to "mtg-unit")
        runFullScreen("mintegral interstitial", mintegral.createInterstitialAdapter(activity, mtgParams).get())
        runFullScreen("mintegral rewarded", mintegral.createRewardedAdapter(activity, mtgParams).get())
        runBanner("mintegral banner", mintegral.createBannerAdapter(activity, mtgParams, BannerSize.Phone).get())

        println("== Tappx (XMediatorTappxMediationNetwork)")
        val tappx = XMediatorTappxMediationNetwork()
        val tappxParams = mapOf("app_key" to "tappx-key")
        runFullScreen("tappx interstitial", tappx.createInterstitialAdapter(activity, tappxParams).get())
        runFullScreen("tappx rewarded", tappx.createRewardedAdapter(activity, tappxParams).get())
        runBanner("tappx banner", tappx.createBannerAdapter(activity, tappxParams, BannerSize.Phone).get())
    }
}
