/*
 * Robolectric unit tests that pin down the parsing and helper rules of the Google Ads mediation
 * code. They cover how a parameter map becomes AdRequestConfig and GoogleInitParams, and how
 * consent lands in a request Bundle and in the activity's preferences. They also cover how the ad
 * source name is resolved, how EcpmCalculator finds a USD price, and how AdResultCache replaces
 * and removes a result per placement. Each test builds its own inputs and needs only the one
 * activity, which serves as the Context and owns the preferences.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.drabenex.xmediator.mediation.google_ads.internal.AdLogger
import com.drabenex.xmediator.mediation.google_ads.internal.AdRequestConfig
import com.drabenex.xmediator.mediation.google_ads.internal.AdResultCache
import com.drabenex.xmediator.mediation.google_ads.internal.AdSourceResolver
import com.drabenex.xmediator.mediation.google_ads.internal.CalculatedEcpm
import com.drabenex.xmediator.mediation.google_ads.internal.ConsentData
import com.drabenex.xmediator.mediation.google_ads.internal.EcpmCalculator
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.internal.applyConsent
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.ResponseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class GoogleAdsRulesTest {

    /**
     * JUnit builds the class anew for each test, so every test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun `AdRequestConfig and GoogleInitParams parse flags, defaults and consent`() {
        // Values arrive in mixed types: the string "TRUE" turns test mode on, but "yes" leaves the
        // interstitial cache flag off.
        val config = AdRequestConfig.Factory.fromParams(
            activity,
            mapOf(
                "test" to "TRUE",
                "adapter_admob_bidding_cache_itt" to "yes",
                "adapter_admob_bidding_ecpm_legacy_disabled" to false,
                "enable_mediation_initialization" to "true",
                "com_drabenex_xmediator_has_user_consent" to "false",
                "com_drabenex_xmediator_do_not_sell" to true,
                "com_drabenex_xmediator_economic_area" to 1,
                "reset_consent" to false
            )
        )
        assertTrue(config.testMode)
        assertFalse(config.admobBiddingCacheInterstitial)
        assertFalse(config.admobBiddingEcpmLegacyDisabled)
        // The mediation name is fixed and does not come from the map.
        assertEquals("XMediator", config.mediationName)
        // The string "false" for user consent leaves the first slot null, while the boolean
        // do-not-sell fills the second. So consent flags are taken only from real booleans here,
        // and the economic area 1 is kept as the text "1".
        assertEquals(GoogleInitParams(true, ConsentData(null, true, null, "1", false)), config.settings)

        // With an empty map, test mode is off, the legacy eCPM flag defaults to disabled and every
        // consent slot stays null.
        val defaults = AdRequestConfig.Factory.fromParams(activity, emptyMap())
        assertFalse(defaults.testMode)
        assertTrue(defaults.admobBiddingEcpmLegacyDisabled)
        assertEquals(GoogleInitParams(false, ConsentData(null, null, null, null, null)), defaults.settings)
        // The key initialize_adapters also sets initializeAdapters, beside
        // enable_mediation_initialization above.
        assertTrue(GoogleInitParams.InitParamsParser.fromParams(mapOf("initialize_adapters" to true)).initializeAdapters)
    }

    @Test
    fun `applyConsent sets npa on refusal, rdp on do-not-sell, and a reset clears the stored rdp`() {
        // applyConsent writes gad_rdp into these private activity preferences, so the test reads
        // them back here.
        val prefs = activity.getPreferences(Context.MODE_PRIVATE)
        // A refused consent (first slot false) yields npa as the string "1". Do-not-sell yields
        // rdp as the int 1 in the Bundle and also stores gad_rdp = 1.
        val refused = Bundle().apply { applyConsent(ConsentData(false, true, null, null, null), WeakReference(activity)) }
        assertEquals("1", refused.getString("npa"))
        assertEquals(1, refused.getInt("rdp"))
        assertEquals(1, prefs.getInt("gad_rdp", 0))

        // Given consent, no do-not-sell and reset set to true leave the Bundle empty and delete
        // the gad_rdp stored by the call above.
        val reset = Bundle().apply { applyConsent(ConsentData(true, false, null, null, true), WeakReference(activity)) }
        assertTrue(reset.isEmpty)
        assertFalse(prefs.contains("gad_rdp"))
    }

    @Test
    fun `AdSourceResolver falls back to the adapter class only for an empty source name`() {
        // Each ResponseInfo carries an adapter response whose adapter class name is "Adapter".
        fun source(name: String?) = AdSourceResolver.getAdSourceName(ResponseInfo("id", AdapterResponseInfo(name, "Adapter"), null))
        assertEquals("AdMob", source("AdMob"))
        assertEquals("Adapter", source(""))
        // A null source name gets no fallback and stays null.
        assertNull(source(null))
    }

    /**
     * Fixture with a "USD" string beside two long fields, d and other.
     */
    private class Priced(val currency: String = "USD", val d: Long = 2500, val other: Long = 1)

    @Test
    fun `EcpmCalculator field search finds the USD price through fields and collections`() {
        /**
         * The last two flags turn the field search on and make it exhaustive.
         */
        fun calculator(enabled: Boolean, exhaustive: Boolean) = EcpmCalculator(AdLogger("test"), false, false, enabled, exhaustive)
        val info = ResponseInfo("id", null, AdValue(3, "USD", 1500))

        /**
         * 1500 micros is 0.0015 USD per impression, and times 1000 that is an eCPM of 1.5.
         */
        assertEquals(CalculatedEcpm(1.5f, emptyList()), calculator(true, true).estimateByFieldSearch(info))
        /**
         * With the search disabled, the result is null even though the AdValue has a price.
         */
        assertNull(calculator(false, true).estimateByFieldSearch(info))
        // Not exhaustive: the value is the "d" field beside "USD", found here inside a map's list.
        val nested = mapOf("k" to listOf(Priced()))
        /**
         * d = 2500 follows the same micros rule and gives 2.5; the search starts from an empty
         * LinkedHashSet.
         */
        assertEquals(CalculatedEcpm(2.5f, emptyList()), calculator(true, false).searchForUsdPrice(nested, LinkedHashSet()))
        // Exhaustive wants the only long field: two end the search.
        assertNull(calculator(true, true).searchForUsdPrice(Priced(), LinkedHashSet()))
    }

    @Test
    fun `AdResultCache keeps one result per placement and removes it once`() {
        val cache = AdResultCache<String>()
        cache.put("first", "p")
        cache.put("second", "p")
        // A second put for the same placement replaces the first.
        assertEquals("second", cache.get("p"))
        // remove reports true only when an entry was there.
        assertTrue(cache.remove("p"))
        assertFalse(cache.remove("p"))
        assertNull(cache.get("p"))
    }
}
