/*
 * Changes the process-wide Mobile Ads request configuration. Each call copies the current
 * configuration and alters one setting, so settings made elsewhere are kept.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

object RequestConfigurator {

    fun setTestDeviceIds(enabled: Boolean, context: Context) {
        val testDeviceIds = mutableListOf<String>()
        // When disabled, an empty list is set, which clears any test device ids set earlier.
        if (enabled) {
            testDeviceIds.addAll(
                listOf(
                    "B3EEABB8EE11C2BE770B684D95219ECB",
                    DeviceInformation(context).getDeviceId()
                )
            )
        }
        val configuration =
            MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
    }

    fun setChildDirectedTreatment(value: Boolean?) {
        // Null leaves the current child-directed tag as it is, instead of forcing it to false.
        if (value == null) {
            return
        }
        val tagForChildDirectedTreatment =
            if (value)
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            else
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
        val requestConfig = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
            .build()
        MobileAds.setRequestConfiguration(requestConfig)
    }

}
