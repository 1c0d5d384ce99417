/*
 * Supplies one shared Retrofit instance, created on first access with a default OkHttpClient and a
 * fixed base URL.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal object RetrofitProvider {
    /**
     * Kotlin's lazy is synchronized by default, so only one instance is created even when first
     * accessed from several threads.
     */
    val retrofit: Retrofit by lazy { createRetrofit() }

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl("https://adserver.example/")
            .client(
                OkHttpClient()
            )
            .build()
    }
}
