/*
 * Adapts Google's User Messaging Platform SDK to the mediation layer's CMPProvider contract, so
 * consent gathering, consent info refresh, privacy options and reset all go through UMP. Each
 * entry point that needs an Activity reads it from a weak reference and fails with code 999 if it
 * has been collected. The two form-showing calls suspend by handing UMP callbacks a
 * SafeContinuation on the main dispatcher. The consent info refresh returns a CompletableDeferred
 * instead. Companion handlers map UMP results to Either: a null FormError becomes success and
 * anything else becomes a CMPError.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.domain.cmp.CMPError
import com.drabenex.xmediator.core.domain.cmp.CMPParams
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext

/**
 * Holds no state of its own; all consent state lives in UMP's ConsentInformation, which is fetched
 * from a Context on every call.
 */
class XMediatorGoogleUMPCMPProvider : CMPProvider {
    override suspend fun gatherConsentIfRequired(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        // Returns ShowPrivacyFormFailed even though no form was attempted, so callers see the same
        // error type for a missing Activity on every path.
        val activity =
            activityWeakReference.get() ?: return error(
                CMPError.ShowPrivacyFormFailed(
                    ACTIVITY_NOT_FOUND_CODE,
                    ACTIVITY_NOT_FOUND
                )
            )

        // Adding Dispatchers.Main to the caller's context runs the UMP form call on the main
        // thread. The lambda receives the SafeContinuation that onConsentFormResult later resumes.
        return wrapCallback(currentCoroutineContext() + Dispatchers.Main) {
            loadAndShowConsentForm(activity, it)
        }
    }

    private fun loadAndShowConsentForm(
        activity: Activity,
        continuation: SafeContinuation<Either<CMPError, Unit>>
    ) {
        // UMP calls back with a null FormError both when no form is needed and after the user
        // dismisses one, so both cases end in success.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
            onConsentFormResult(continuation, error)
        }
    }

    override fun requestConsentInfoUpdate(
        activityWeakReference: WeakReference<Activity>,
        application: Application,
        params: CMPParams
    ): CompletableDeferred<Either<CMPError, Unit>> {
        // Handed back at once and completed later by exactly one of the two UMP callbacks, or
        // immediately if the Activity is gone.
        val result = CompletableDeferred<Either<CMPError, Unit>>()
        val activity =
            activityWeakReference.get() ?: return result.also {
                it.complete(
                    error(
                        CMPError.ShowPrivacyFormFailed(
                            ACTIVITY_NOT_FOUND_CODE,
                            ACTIVITY_NOT_FOUND
                        )
                    )
                )
            }
        // Consent state is read through the Application, while the update request itself is issued
        // with the Activity.
        val consentInformation = UserMessagingPlatform.getConsentInformation(application)
        val paramsBuilder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(params.isChildDirected)

        // Debug settings are built only when both cmpDebugSettings and its geography are non-null;
        // otherwise null is passed. For example, EEA maps to DEBUG_GEOGRAPHY_EEA, while any
        // geography other than EEA or NotEEA gives DISABLED with forced testing still on.
        val debugSettings: ConsentDebugSettings? = params.cmpDebugSettings?.let { debugSettings ->
            debugSettings.cmpDebugGeography?.let {
                ConsentDebugSettings.Builder(application)
                    .setDebugGeography(
                        when (it) {
                            CMPDebugGeography.EEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                            CMPDebugGeography.NotEEA -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
                            else -> ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                        }
                    )
                    .setForceTesting(true)
                    .build()
            }
        }
        paramsBuilder.setConsentDebugSettings(debugSettings)

        // Success and failure are separate lambdas. A failure here becomes
        // RequirementsUpdateFailed rather than a form error.
        consentInformation.requestConsentInfoUpdate(
            activity,
            paramsBuilder.build(),
            { onConsentInfoUpdated(result) },
            { onConsentInfoUpdateFailed(result, it) },
        )
        return result
    }

    override fun isPrivacyFormAvailable(context: Context): Boolean {
        val consentInformation = UserMessagingPlatform.getConsentInformation(context)
        // Gives false for both NOT_REQUIRED and UNKNOWN, the latter being UMP's status before any
        // consent info update has completed.
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    override suspend fun showPrivacyOptionsForm(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Either<CMPError, Unit> {
        val activity =
            activityWeakReference.get() ?: return error(
                CMPError.ShowPrivacyFormFailed(
                    ACTIVITY_NOT_FOUND_CODE,
                    ACTIVITY_NOT_FOUND
                )
            )
        return wrapCallback(currentCoroutineContext() + Dispatchers.Main) {
            showPrivacyOptionsFormCallback(activity, it)
        }
    }

    /**
     * The weak reference is ignored; the answer comes only from the consent state stored for the
     * application.
     */
    override fun canRequestAds(
        activityWeakReference: WeakReference<Activity>,
        application: Application
    ): Boolean = UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    private fun showPrivacyOptionsFormCallback(
        activity: Activity,
        continuation: SafeContinuation<Either<CMPError, Unit>>
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
            onPrivacyFormResult(continuation, error)
        }
    }

    override fun reset(context: Context) {
        // Clears UMP's stored consent, so the next consent info update starts from an unknown
        // state.
        UserMessagingPlatform.getConsentInformation(context).reset()
    }

    override val CMPName: String
        get() = CMP_NAME
    override val CMPVersion: String
        get() = "24.2.0.0"

    companion object {
        const val CMP_NAME = "UMP"
        const val ACTIVITY_NOT_FOUND = "Activity not found."
        /**
         * Shared by all three Activity-dependent entry points to signal that the weak reference
         * was empty.
         */
        const val ACTIVITY_NOT_FOUND_CODE = 999

        /**
         * A non-null FormError's code and message are copied into ShowPrivacyFormFailed. A null
         * one resumes with success(Unit).
         */
        private fun onConsentFormResult(
            continuation: SafeContinuation<Either<CMPError, Unit>>,
            formError: FormError?
        ) {
            val result = formError?.let {
                error(CMPError.ShowPrivacyFormFailed(it.errorCode, it.message))
            } ?: success(Unit)
            continuation.resume(result)
        }

        /**
         * Same mapping as onConsentFormResult, applied to the privacy options form callback.
         */
        private fun onPrivacyFormResult(
            continuation: SafeContinuation<Either<CMPError, Unit>>,
            formError: FormError?
        ) {
            val result = formError?.let {
                error(CMPError.ShowPrivacyFormFailed(it.errorCode, it.message))
            } ?: success(Unit)
            continuation.resume(result)
        }

        private fun onConsentInfoUpdated(result: CompletableDeferred<Either<CMPError, Unit>>) {
            result.complete(success(Unit))
        }

        /**
         * UMP always supplies a non-null FormError on this path, so its code and message are used
         * directly.
         */
        private fun onConsentInfoUpdateFailed(
            result: CompletableDeferred<Either<CMPError, Unit>>,
            formError: FormError
        ) {
            result.complete(error(CMPError.RequirementsUpdateFailed(formError.errorCode, formError.message)))
        }
    }
}
