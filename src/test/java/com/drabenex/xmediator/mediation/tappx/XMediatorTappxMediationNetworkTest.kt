/*
 * Checks how XMediatorTappxMediationNetwork forwards consent to the Tappx SDK when an adapter is
 * created, and how its banner, interstitial and rewarded adapters report load, show, click, reward
 * and dismissal. AdServer serves one unit under app key "key", so any other key gets no fill.
 * Consent comes from the params and from IAB values in the Activity's default SharedPreferences,
 * read at creation. Each test therefore writes preferences before creating an adapter and then
 * reads the result back from Tappx's privacy manager. Events records callbacks as strings in the
 * order they arrive.
 */
package com.drabenex.xmediator.mediation.tappx

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.tappx.sdk.android.Tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AdServer

/**
 * android.preference.PreferenceManager is deprecated; the suppression covers its use in prefs.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class XMediatorTappxMediationNetworkTest {

    private class Events : LoadableListener, AdapterShowListener, RewardListener {
        val log = mutableListOf<String>()
        override fun onLoaded(info: AdapterLoadInfo) { log += "loaded" }
        override fun onFailedToLoad(error: AdapterLoadError) { log += "failed $error" }
        override fun onShowed() { log += "showed" }
        override fun onClicked() { log += "clicked" }
        override fun onDismissed() { log += "dismissed" }
        override fun onFailedToShow(error: AdapterShowError) { log += "showFailed" }
        override fun onNetworkImpression(info: AdapterImpressionInfo?) { log += "impression" }
        override fun onEarnReward() { log += "reward" }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorTappxMediationNetwork()
    private val events = Events()
    /**
     * Both are getters, so each read fetches the current preferences and privacy manager.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(activity)
    private val privacy get() = Tappx.getPrivacyManager(activity)

    @Before
    fun setUp() {
        AdServer.clear()
        AdServer.register("key", 0.5, "Tappx", "creative", true, true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A creation error fails the test through the cast.
     */
    private fun <T> Either<AdapterLoadError, T>.value(): T = (this as Either.Success).value

    @Test
    fun `T1 consent from the params and the CMP reaches Tappx`() {
        // By the IAB TCF layout, position N of the vendor-consents string is vendor N, so "0001"
        // consents for vendor 4 here and not for vendor 3 in the next test.
        prefs.edit().putString("IABTCF_VendorConsents", "0001").putString("IABTCF_TCString", "TC").commit()

        network.createInterstitialAdapter(
            activity,
            mapOf(
                "app_key" to "key", "tcf_vendor_id" to "4",
                "com_drabenex_xmediator_do_not_sell" to true, "com_x3mads_xmediator_is_child_directed" to true,
            ),
        ).value()

        assertTrue(privacy.hasPersonalInfoConsent())
        assertEquals("TC", privacy.gdprConsent)
        // In the IAB US privacy string the third character is the opt-out flag, so do_not_sell
        // true gives "1-Y-" and false gives "1-N-".
        assertEquals("1-Y-", privacy.usPrivacy)
        // The child-directed param turns on Tappx COPPA compliance.
        assertTrue(Tappx.isCoppaCompliance(activity))
    }

    @Test
    fun `consent rules`() {
        prefs.edit().putString("IABTCF_VendorConsents", "0001").commit()
        network.createInterstitialAdapter(
            activity,
            mapOf(
                "app_key" to "key", "tcf_vendor_id" to "3",
                "com_drabenex_xmediator_do_not_sell" to false, "com_x3mads_xmediator_is_child_directed" to false,
            ),
        )
        // No consent for the vendor and no TC string: nothing granted or forwarded.
        assertFalse(privacy.hasPersonalInfoConsent())
        assertNull(privacy.gdprConsent)
        // do_not_sell false still sets a string, with N as the opt-out flag.
        assertEquals("1-N-", privacy.usPrivacy)
        assertFalse(Tappx.isCoppaCompliance(activity))

        // A stored US privacy string wins over the flag.
        prefs.edit().putString("IABUSPrivacy_String", "1YNN").commit()
        network.createInterstitialAdapter(activity, mapOf("app_key" to "key", "com_drabenex_xmediator_do_not_sell" to true))
        assertEquals("1YNN", privacy.usPrivacy)

        // Without a do-not-sell value the US privacy setting is left alone.
        privacy.setUSPrivacy("kept")
        // The stored "1YNN" is still in preferences here, so the stored string is applied only
        // when a do-not-sell param is present.
        network.createInterstitialAdapter(activity, mapOf("app_key" to "key"))
        assertEquals("kept", privacy.usPrivacy)
    }

    @Test
    fun `T2 banner loads its sized view with auto-refresh off, then clicks`() {
        val adapter = network.createBannerAdapter(activity, mapOf("app_key" to "key"), BannerSize.Mrec).value()
        adapter.loadListener = events
        adapter.showListener = events

        // One load and idle give both the load and the click; the banner reports no impression of
        // its own.
        adapter.load()
        idle()

        assertEquals(listOf("loaded", "clicked"), events.log)
        val banner = adapter.view as TappxBanner
        // BannerSize.Mrec maps to Tappx's 300x250 size.
        assertEquals(TappxBanner.AdSize.BANNER_300x250, banner.adSize)
        // Auto-refresh stays off, so the banner does not reload on its own timer.
        assertFalse(banner.isAutoRefreshEnabled)
    }

    @Test
    fun `banner size mapping and load failure`() {
        mapOf(
            BannerSize.Phone to TappxBanner.AdSize.BANNER_320x50,
            BannerSize.Tablet to TappxBanner.AdSize.BANNER_728x90,
        ).forEach { (size, adSize) ->
            val adapter = network.createBannerAdapter(activity, mapOf("app_key" to "key"), size).value()
            adapter.load()
            idle()
            assertEquals(adSize, (adapter.view as TappxBanner).adSize)
        }

        // "other" is not registered in AdServer, so the load gets no fill.
        val failing = network.createBannerAdapter(activity, mapOf("app_key" to "other"), BannerSize.Phone).value()
        failing.loadListener = events
        failing.load()
        idle()
        // The banner error carries the NO_FILL enum's ordinal as its code and its name as the
        // message.
        val error = AdapterLoadError.RequestFailed(code = TappxAdError.NO_FILL.ordinal, message = "NO_FILL")
        assertEquals(listOf("failed $error"), events.log)
        // A failed banner exposes no view.
        assertNull(failing.view)
    }

    @Test
    fun `T3 interstitial loads, shows, clicks, dismisses`() {
        val adapter = network.createInterstitialAdapter(activity, mapOf("app_key" to "key")).value()
        assertFalse(adapter is RewardedAdapter) // the core then expects no reward from it
        adapter.loadListener = events
        adapter.showListener = events
        assertFalse(adapter.isReady())

        adapter.load()
        idle()
        assertTrue(adapter.isReady())
        adapter.show(activity)
        idle()

        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), events.log)
        // A second load follows the show; destroy then leaves the adapter not ready whatever that
        // load did.
        adapter.load()
        idle()
        adapter.destroy()
        assertFalse(adapter.isReady())
    }

    @Test
    fun `T4 rewarded loads, shows, clicks, rewards, dismisses`() {
        val adapter = network.createRewardedAdapter(activity, mapOf("app_key" to "key")).value()
        adapter.loadListener = events
        adapter.showListener = events
        adapter.rewardListener = events

        adapter.load()
        idle()
        assertTrue(adapter.isReady())
        adapter.show(activity)
        idle()

        // The rewarded order differs from the interstitial only by the reward placed between click
        // and dismissal.
        assertEquals(listOf("loaded", "showed", "clicked", "reward", "dismissed"), events.log)
    }

    @Test
    fun `rewarded playback failure is a show failure`() {
        val adapter = network.createRewardedAdapter(activity, mapOf("app_key" to "other")).value()
        adapter.loadListener = events
        adapter.showListener = events

        adapter.load()
        idle()
        adapter.show(activity)
        idle()

        // The rewarded load error has only a message, unlike the banner's, which also carries a
        // code; showing after that failed load reports a show failure rather than nothing.
        assertEquals(listOf("failed ${AdapterLoadError.RequestFailed(message = "NO_FILL")}", "showFailed"), events.log)
    }

    @Test
    fun `load params rules`() {
        assertSame(AdapterLoadError.InvalidConfiguration, (network.createRewardedAdapter(activity, emptyMap()) as Either.Error).error)
        // A blank key counts as missing, and both give the same InvalidConfiguration object, as
        // assertSame requires.
        assertSame(AdapterLoadError.InvalidConfiguration, (network.createRewardedAdapter(activity, mapOf("app_key" to " ")) as Either.Error).error)

        val plain = TappxLoadParams.createFrom(mapOf("app_key" to "k", "test" to "TRUE")).value()
        // Only the exact string "true" turns test mode on; "TRUE" leaves it off, and endpoint is
        // null when not given.
        assertFalse(plain.test)
        assertNull(plain.endpoint)
        val test = TappxLoadParams.createFrom(mapOf("app_key" to "k", "test" to "true", "endpoint" to "e")).value()
        assertTrue(test.test)
        assertEquals("e", test.endpoint)
    }
}
