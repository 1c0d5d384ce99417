/*
 * Runs the provider's consent flow over Google's User Messaging Platform under Robolectric, using
 * a WeakReference to one real Activity. Each test starts with requestConsentInfoUpdate. Its debug
 * geography and child-directed flag decide whether a privacy form is available and whether ads may
 * be requested, and gatherConsentIfRequired, showPrivacyOptionsForm and reset then act on that
 * state. UMP callbacks run on the main looper, so the helpers idle it before reading any result.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPDebugSettings
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.core.Either
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class XMediatorGoogleUMPCMPProviderTest {
    private val provider = XMediatorGoogleUMPCMPProvider()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val ref = WeakReference(activity)
    private val app = activity.application
    private val success = Either.Success(Unit)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * getCompleted throws while the Deferred is still running, so the main looper is idled first
     * to let the UMP callback complete it; this experimental call is what the class opts in for.
     */
    private fun update(geography: CMPDebugGeography?, childDirected: Boolean = false): Either<CMPError, Unit> {
        val result = provider.requestConsentInfoUpdate(ref, app, CMPParams(childDirected, CMPDebugSettings(geography)))
        idle()
        return result.getCompleted()
    }

    /**
     * The launched coroutine runs only when the looper is idled; result stays null if the block
     * has not finished by then, so a test sees null rather than blocking.
     */
    private fun <T> run(block: suspend () -> T): T? {
        var result: T? = null
        CoroutineScope(Dispatchers.Main).launch { result = block() }
        idle()
        return result
    }

    @Test
    fun requestConsentInfoUpdateSetsRequirementsByGeographyAndAge() {
        // EEA makes a form available and withholds ads until consent is given; NotEEA needs no
        // form and allows ads at once.
        assertEquals(success, update(CMPDebugGeography.EEA))
        assertTrue(provider.isPrivacyFormAvailable(activity))
        assertFalse(provider.canRequestAds(ref, app))

        assertEquals(success, update(CMPDebugGeography.NotEEA))
        assertFalse(provider.isPrivacyFormAvailable(activity))
        assertTrue(provider.canRequestAds(ref, app))

        // A child-directed request leaves no form available even in the EEA.
        update(CMPDebugGeography.EEA, childDirected = true)
        assertFalse(provider.isPrivacyFormAvailable(activity))
    }

    @Test
    fun failedUpdateGivesRequirementsUpdateFailed() {
        UserMessagingPlatform.debugUpdateFailure = FormError(2, "No internet.")
        // The UMP error's code and message pass unchanged into RequirementsUpdateFailed.
        assertEquals(Either.Error(CMPError.RequirementsUpdateFailed(2, "No internet.")), update(CMPDebugGeography.EEA))
    }

    @Test
    fun gatherConsentShowsFormAndStoresConsent() {
        update(CMPDebugGeography.EEA)
        assertEquals(success, run { provider.gatherConsentIfRequired(ref, app) })
        assertTrue(provider.canRequestAds(ref, app))
        // Obtained consent outlives a later update.
        update(CMPDebugGeography.EEA)
        assertTrue(provider.canRequestAds(ref, app))
    }

    @Test
    fun gatherConsentFormErrorGivesShowPrivacyFormFailed() {
        update(CMPDebugGeography.EEA)
        // A finished Activity cannot host the form, so gathering fails and no consent is stored.
        activity.finish()
        val result = run { provider.gatherConsentIfRequired(ref, app) }
        assertTrue(((result as Either.Error).error) is CMPError.ShowPrivacyFormFailed)
        assertFalse(provider.canRequestAds(ref, app))
    }

    @Test
    fun showPrivacyOptionsFormSucceedsWhenAvailable() {
        update(CMPDebugGeography.EEA)
        assertEquals(success, run { provider.showPrivacyOptionsForm(ref, app) })
        assertTrue(provider.canRequestAds(ref, app))
    }

    @Test
    fun resetClearsStoredState() {
        update(CMPDebugGeography.NotEEA)
        provider.reset(activity)
        assertFalse(provider.canRequestAds(ref, app))
        assertFalse(provider.isPrivacyFormAvailable(activity))
    }

    @Test
    fun collectedActivityFailsBeforeAnyUmpCall() {
        val gone = WeakReference<Activity>(null)
        val notFound = Either.Error(CMPError.ShowPrivacyFormFailed(999, "Activity not found."))
        UserMessagingPlatform.debugUpdateFailure = FormError(2, "unused")
        // No idle comes first: the Deferred is already completed, because the call returned before
        // reaching UMP.
        assertEquals(notFound, provider.requestConsentInfoUpdate(gone, app, CMPParams(false)).getCompleted())
        assertEquals(notFound, run { provider.gatherConsentIfRequired(gone, app) })
        assertEquals(notFound, run { provider.showPrivacyOptionsForm(gone, app) })
        // No update was made: the debug failure still waits for one.
        assertEquals(2, UserMessagingPlatform.debugUpdateFailure!!.errorCode)
        // The failure is static, so it is cleared here to keep it from reaching later tests.
        UserMessagingPlatform.debugUpdateFailure = null
    }
}
