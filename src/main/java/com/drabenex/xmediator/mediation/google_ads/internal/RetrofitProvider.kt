package com.drabenex.xmediator.mediation.google_ads.internal

import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal object RetrofitProvider {
    /**
     * Built on first access of retrofit. lazy's default synchronized mode yields one shared
     * instance across threads.
     */
    private val retrofitLazy = lazy { createRetrofit() }
    val retrofit: Retrofit by retrofitLazy

    private fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl("https://adserver.example/")
            .client(
                OkHttpClient()
            )
            .build()
    }
}
