/*
 * Sets up the AppLovin SDK and reports its readiness, along with child-directed and privacy
 * handling for requests. initialize first rejects params whose sdk key or mediation provider
 * differ from the stored currentParams, stores the new params, then runs initializeSdk under a
 * mutex so concurrent callers set up the SDK one after another. initializeSdk configures the SDK
 * instance, builds an initialization configuration and suspends until AppLovin's completion
 * callback sets isSdkInitialized and resumes the caller. isSdkReady applies the same
 * re-initialization check and reports ready only after that callback has run.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.applovin.AppLovinAdapterParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

internal object AppLovinInitializer {
    /**
     * Serializes initializeSdk calls; the re-initialization check and the currentParams assignment
     * happen before the lock is taken.
     */
    private val initMutex = Mutex()
    /**
     * Set to true only from the SDK init callback and never reset.
     */
    private var isSdkInitialized: Boolean = false
    private var sdkInstance: AppLovinSdk? = null
    /**
     * Params of the latest accepted initialize call; compared by checkReInitialization and read by
     * initializeSdk for the creative debugger flag.
     */
    var currentParams: AppLovinAdapterParams? = null

    suspend fun initialize(
        context: Context,
        params: AppLovinAdapterParams
    ): Either<AdapterLoadError, Unit> {
        // Example: a first call with key A is accepted and stored; a later call with key B returns
        // ReInitialization and leaves currentParams as A, unless skipReInitCheck is set.
        checkReInitialization(params)?.let { return it.error() }
        currentParams = params

        return initMutex.withLock {
            initializeSdk(context, params)
        }
    }

    fun isSdkReady(
        params: AppLovinAdapterParams
    ): Either<AdapterLoadError, Boolean> {
        checkReInitialization(params)?.let { return it.error() }
        // The re-initialization error takes precedence over readiness.
        return (isSdkInitialized && sdkInstance != null).success()
    }

    internal suspend fun initializeSdk(
        context: Context,
        params: AppLovinAdapterParams
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(params.logCategory) { "Init Applovin Sdk" }
        val initConfig = buildInitConfig(context, params)
        val sdk = AppLovinSdk.getInstance(context)

        if (params.blackScreenFixes) {
            sdk.settings.setExtraParameter("enable_black_screen_fixes", "true")
        }

        sdk.settings.setVerboseLogging(params.verboseLogging)
        sdk.settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false)
        // Reads the stored currentParams rather than the params argument, so the flag follows the
        // latest accepted initialize call.
        sdk.settings?.isCreativeDebuggerEnabled = currentParams?.testDeviceEnabled ?: false
        sdkInstance = sdk

        // wrapCallback hands a SafeContinuation to the block; the result is whatever
        // onSdkInitialized resumes it with.
        return wrapCallback(coroutineContext) {
            initSdkWithCallback(sdk, initConfig, params, it)
        }
    }

    private suspend fun buildInitConfig(
        context: Context,
        params: AppLovinAdapterParams
    ): AppLovinSdkInitializationConfiguration {
        val builder = AppLovinSdkInitializationConfiguration.builder(params.sdkKey, context)
            .setMediationProvider(params.mediationProvider)
            .setTestDeviceAdvertisingIds(fetchTestDeviceAdIds(context, params.testDeviceEnabled))

        // Plugin version and ad unit ids are set only when provided.
        params.pluginVersion?.let { version -> builder.setPluginVersion(version) }
        params.adUnitIds?.let { ids -> builder.setAdUnitIds(ids.toList()) }

        return builder.build()
    }

    private suspend fun fetchTestDeviceAdIds(context: Context, testDeviceEnabled: Boolean): List<String> {
        if (!testDeviceEnabled) {
            return emptyList()
        }

        // The device id lookup runs on the IO dispatcher and becomes the only registered test id.
        return listOf(withContext(Dispatchers.IO) { DeviceInformation(context).getDeviceId() })
    }

    // A different sdk key or mediation provider than the one already in use is a re-initialization.
    private fun checkReInitialization(
        params: AppLovinAdapterParams
    ): AdapterLoadError.ReInitialization? {
        // This flag bypasses both comparisons below.
        if (params.skipReInitCheck) return null

        val current = currentParams
        // A null currentParams means no earlier call was accepted, so any params pass.
        if (current != null && current.sdkKey != params.sdkKey) {
            return AdapterLoadError.ReInitialization
        }

        if (current != null && current.mediationProvider != params.mediationProvider) {
            return AdapterLoadError.ReInitialization
        }

        return null
    }

    private fun initSdkWithCallback(
        sdk: AppLovinSdk,
        initConfig: AppLovinSdkInitializationConfiguration,
        params: AppLovinAdapterParams,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        sdk.initialize(initConfig) { config ->
            onSdkInitialized(params, safeContinuation, config)
        }
    }

    private fun onSdkInitialized(
        params: AppLovinAdapterParams,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        config: AppLovinSdkConfiguration
    ) {
        // The callback always reports success; the returned config is only logged.
        isSdkInitialized = true
        XMediatorLogger.info(params.logCategory) { "Applovin Sdk initialized with config: $config" }

        safeContinuation.resume(Unit.success())
    }

    internal fun checkChildDirected(params: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        // Any value whose string form equals "true" ignoring case, Boolean or String, rejects the
        // request with code 100200.
        if (params["com_x3mads_xmediator_is_child_directed"]?.toString()?.toBoolean() == true) {
            return AdapterLoadError.RequestFailed(
                100200,
                "coppa_not_supported",
                "Is child directed set to true but not supported by the network"
            ).error()
        }
        return Unit.success()
    }

    internal fun applyPrivacySettings(
        params: Map<String, Any?>,
        context: Context,
        category: Category
    ) {
        // Consent is applied before do-not-sell; the do-not-sell value is used only when it is an
        // actual Boolean, so a string "true" is ignored.
        AppLovinConsent.applyUserConsent(params, context, category)
        (params["com_drabenex_xmediator_do_not_sell"] as? Boolean)?.let {
            XMediatorLogger.debug(category) { "Setting setDoNotSell with value: $it" }
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }
}
