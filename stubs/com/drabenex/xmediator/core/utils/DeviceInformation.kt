// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

class DeviceInformation(private val context: Context) {
    /** The device's id as ad networks list test devices: the MD5 of ANDROID_ID, upper-case hex. */
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
