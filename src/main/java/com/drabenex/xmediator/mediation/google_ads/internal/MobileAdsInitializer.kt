/*
 * Starts the Google Mobile Ads SDK at most once and reports the outcome as an Either. initialize
 * runs under a mutex, so concurrent callers wait their turn. The first caller suspends until the
 * SDK's completion callback resumes it and sets initialized. Later callers see the flag and return
 * success at once. Adapter initialization inside the SDK can be turned off through
 * GoogleInitParams before the SDK starts.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

internal object MobileAdsInitializer {
    /**
     * Set only by onSdkInitialized in this object.
     */
    var initialized = false

    private val initMutex = Mutex()
    private var appContextRef: WeakReference<Context> = WeakReference(null)
    suspend fun initialize(
        appContext: Context,
        initParams: GoogleInitParams
    ): Either<AdapterLoadError, Unit> {
        return initMutex.withLock {
            if (!initialized) {
                appContextRef = WeakReference(appContext.applicationContext)

                // The lock stays held while this suspends until the SDK callback. This stops a
                // second caller from starting another SDK initialization.
                wrapCallback<Either<AdapterLoadError, Unit>>(coroutineContext) { continuation ->
                    initializeSdk(initParams, appContext, continuation)
                }
            } else {
                Unit.success()
            }
        }
    }

    private fun initializeSdk(
        initParams: GoogleInitParams,
        appContext: Context,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Disabling must happen before MobileAds.initialize to have any effect.
        if (!initParams.initializeAdapters) {
            MobileAds.disableMediationAdapterInitialization(appContext)
        }
        MobileAds.initialize(appContext) { status ->
            onSdkInitialized(continuation, status)
        }
    }

    private fun onSdkInitialized(
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        status: InitializationStatus
    ) {
        // The flag is set before resuming, so callers waiting on the mutex see it once the first
        // caller releases the lock. The status parameter is not used; the log text reads the
        // status again from MobileAds.
        initialized = true
        XMediatorLogger.info(Category.googleAds) { getInitializationStatusText() }
        continuation.resume(Unit.success())
    }

    private fun getInitializationStatusText(): String {
        val status = MobileAds.getInitializationStatus()
        // Each adapter becomes "name=STATE". A null status or map yields "[]".
        val statusMap: Map<String, String>? = status?.adapterStatusMap?.mapValues { entry ->
            "${entry.key}=${entry.value.initializationState}"
        }
        val statusMapString = statusMap?.values.orEmpty().joinToString(",", "[", "]")
        return "Mediation initialization status map: $statusMapString"
    }
}
