/*
 * Turns a list of configured network keys into AppLovin adapter class names and switches off each
 * matching adapter through reflection. disableAdapters is the only entry point: it resolves keys
 * through the name map, then for every resolved class either rewrites static initialization fields
 * or installs a custom class loader, chosen per call by the params flags. Each per-class step
 * catches and logs its own exceptions, so a class that is absent or shaped differently does not
 * stop the remaining ones.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.content.Context
import com.applovin.mediation.adapter.MaxAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AppLovinAdapterParams
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

internal object AdapterOverrides {

    /**
     * Keys are matched exactly and case-sensitively against the strings in
     * params.adaptersDisabled, and a key missing from this map is silently dropped. Class names
     * are kept as strings so none of these adapters has to be on the classpath; each is resolved
     * at runtime with Class.forName.
     */
    private val adapterClassNames = mapOf(
        "adjoe" to "com.applovin.mediation.adapters.AdjoeAdsMediationAdapter",
        "aam" to "com.applovin.mediation.adapters.AmazonAdMarketplaceMediationAdapter",
        "applovin" to "com.applovin.mediation.adapters.AppLovinMediationAdapter",
        "bidmachine" to "com.applovin.mediation.adapters.BidMachineMediationAdapter",
        "bigo" to "com.applovin.mediation.adapters.BigoAdsMediationAdapter",
        "bytedance" to "com.applovin.mediation.adapters.ByteDanceMediationAdapter",
        "chartboost" to "com.applovin.mediation.adapters.ChartboostMediationAdapter",
        "csj" to "com.applovin.mediation.adapters.CSJMediationAdapter",
        "dataseat" to "com.applovin.mediation.adapters.DataseatMediationAdapter",
        "facebook" to "com.applovin.mediation.adapters.FacebookMediationAdapter",
        "admob" to "com.applovin.mediation.adapters.GoogleMediationAdapter",
        "google" to "com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter",
        "hyprmx" to "com.applovin.mediation.adapters.HyprMXMediationAdapter",
        "inmobi" to "com.applovin.mediation.adapters.InMobiMediationAdapter",
        "fyber" to "com.applovin.mediation.adapters.InneractiveMediationAdapter",
        "ironsource" to "com.applovin.mediation.adapters.IronSourceMediationAdapter",
        "line" to "com.applovin.mediation.adapters.LineMediationAdapter",
        "maio" to "com.applovin.mediation.adapters.MaioMediationAdapter",
        "mintegral" to "com.applovin.mediation.adapters.MintegralMediationAdapter",
        "mobilefuse" to "com.applovin.mediation.adapters.MobileFuseMediationAdapter",
        "moloco" to "com.applovin.mediation.adapters.MolocoMediationAdapter",
        "mytarget" to "com.applovin.mediation.adapters.MyTargetMediationAdapter",
        "ogury" to "com.applovin.mediation.adapters.OguryMediationAdapter",
        "ogurypresage" to "com.applovin.mediation.adapters.OguryPresageMediationAdapter",
        "pangle" to "com.applovin.mediation.adapters.PangleMediationAdapter",
        "pubmatic" to "com.applovin.mediation.adapters.PubMaticMediationAdapter",
        "saygames" to "com.applovin.mediation.adapters.SayGamesMediationAdapter",
        "smaato" to "com.applovin.mediation.adapters.SmaatoMediationAdapter",
        "tencent" to "com.applovin.mediation.adapters.TencentMediationAdapter",
        "unityads" to "com.applovin.mediation.adapters.UnityAdsMediationAdapter",
        "verve" to "com.applovin.mediation.adapters.VerveMediationAdapter",
        "vungle" to "com.applovin.mediation.adapters.VungleMediationAdapter",
        "yandex" to "com.applovin.mediation.adapters.YandexMediationAdapter",
        "linkedin" to "com.applovin.mediation.adapters.LinkedInDSPAdapter",
        "adcolony" to "com.applovin.mediation.adapters.AdColonyMediationAdapter",
        "amazon" to "com.applovin.mediation.adapters.AmazonMediationAdapter",
        "aps" to "com.applovin.mediation.adapters.AmazonPublisherServicesMediationAdapter",
        "criteo" to "com.applovin.mediation.adapters.CriteoMediationAdapter",
        "nend" to "com.applovin.mediation.adapters.NendMediationAdapter",
        "snap" to "com.applovin.mediation.adapters.SnapMediationAdapter",
        "tapjoy" to "com.applovin.mediation.adapters.TapjoyMediationAdapter",
        "verizon" to "com.applovin.mediation.adapters.VerizonAdsMediationAdapter",
        "yahoo" to "com.applovin.mediation.adapters.YahooMediationAdapter",
        "alyso" to "com.applovin.mediation.ALYsoNetworkMediationAdapter",
        "yso" to "com.applovin.mediation.adapters.YsoNetworkMediationAdapter"
    )

    fun disableAdapters(context: Context, params: AppLovinAdapterParams) {
        val disabledMediators = params.adaptersDisabled
        // Nothing happens unless at least one strategy flag is set and a list is supplied; an
        // empty list passes this check but resolves to no classes.
        if ((params.disableAdaptersByClassLoader || params.disableAdaptersByInitialization) && disabledMediators != null) {
            XMediatorLogger.debug(params.logCategory) { "disabling adapters: ${params.adaptersDisabled}" }
            // When both flags are true the initialization strategy wins, because this flag alone
            // selects the branch for every class in the call.
            val skipStatusUpdate = params.disableAdaptersByInitialization
            // For example, ["admob", "admob", "unknown"] yields one class name: mapNotNull drops
            // the unknown key and toSet removes the duplicate, so that adapter is processed once.
            disabledMediators.mapNotNull { adapterClassNames[it] }.toSet().forEach { className ->
                if (skipStatusUpdate) {
                    markAdapterInitialized(context, className)
                } else {
                    installCustomClassLoader(context, className)
                }
            }
        }
    }

    // Marks the adapter as already initialized and forces its status to failure via reflection,
    // so the AppLovin SDK never initializes it.
    private fun markAdapterInitialized(context: Context, className: String) {
        try {
            // Passing false for initialize loads the class through the app's class loader without
            // running its static initializers.
            val adapterClass = Class.forName(className, false, context.classLoader)

            // Only fields declared on this class itself are searched, not inherited ones; the name
            // comparison ignores case and the first match wins. If nothing matches, this step is
            // skipped without logging.
            val initializedField = adapterClass.declaredFields.firstOrNull {
                it.name.lowercase(Locale.ROOT) == "initialized"
            }
            initializedField?.apply {
                isAccessible = true
                // get(null) reads a static field; if the field is not static or not an
                // AtomicBoolean, the resulting exception jumps to the catch below and the status
                // step is skipped as well.
                val atomicBoolean = get(null) as AtomicBoolean
                atomicBoolean.set(true)
                XMediatorLogger.debug(Category.appLovinAdapters) { "Applied initialization false for $className" }
            }

            val statusField = adapterClass.declaredFields.firstOrNull {
                val name = it.name.lowercase(Locale.ROOT)
                // Both field names are compared in lowercase, so adapters using either naming are
                // handled by the same lookup.
                name == "status" || name == "initializationstatus"
            }
            statusField?.apply {
                isAccessible = true
                set(
                    null,
                    MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
                )
                XMediatorLogger.debug(Category.appLovinAdapters) { "Applied status FAILURE for $className" }
            }

        } catch (e: Exception) {
            XMediatorLogger.error(Category.appLovinAdapters) { "Intercept failed: ${e.message}" }
        }
    }

    // Replaces the adapter class's "classLoader" field with an intercepting loader.
    private fun installCustomClassLoader(context: Context, className: String) {
        // As with the other strategy, any exception leaves this class unchanged and is logged with
        // its name, and the loop moves on.
        try {
            val adapterClass = Class.forName(className, false, context.classLoader)
            val classLoaderField = adapterClass.javaClass.getDeclaredField("classLoader")
            classLoaderField.isAccessible = true
            if (classLoaderField.javaClass != InterceptingClassLoader::class.java) {
                val originalMediationClassLoader = ClassLoader.getSystemClassLoader()
                classLoaderField.set(
                    adapterClass,
                    InterceptingClassLoader(originalMediationClassLoader, className)
                )
                XMediatorLogger.debug(Category.appLovinAdapters) { "Custom ClassLoader set for $className" }
            }
        } catch (e: Exception) {
            XMediatorLogger.error(Category.appLovinAdapters) { "Failed to apply Custom ClassLoader for $className ${e.message}" }
        }
    }
}
