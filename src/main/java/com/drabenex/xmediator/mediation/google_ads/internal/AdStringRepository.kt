/*
 * Fetches an ad string over HTTP through Retrofit and hands it back as an Either. AdStringApi
 * issues a GET to whatever full URL it is given. AdStringRemoteRepository enqueues that call and
 * turns each outcome into either a success holding the body text or an HttpError. The result
 * always arrives through the callback, never as a return value, and AdStringFetcher offers the
 * same callback shape.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface AdStringFetcher {
    fun fetchAdString(url: String, callback: (Either<HttpError, String>) -> Unit)
}

internal interface AdStringRepository {
    fun fetch(url: String, callback: (Either<HttpError, String>) -> Unit)
}

internal interface AdStringApi {
    @GET
    fun getAdString(@Url url: String): Call<ResponseBody>
}

/** GETs the url; the body is the ad string, any other outcome an HttpError. */
internal class AdStringRemoteRepository(private val api: AdStringApi) : AdStringRepository {
    override fun fetch(url: String, callback: (Either<HttpError, String>) -> Unit) {
        // enqueue runs the request asynchronously, and Retrofit calls back exactly one of
        // onResponse or onFailure.
        api.getAdString(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    callback(success(body.string()))
                } else {
                    // Any non-2xx status lands here, and so does a 2xx with a null body. A 404,
                    // for example, gives HttpError(404, its status message).
                    callback(error(HttpError(response.code(), response.message())))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // No HTTP response came back at all, so the code is null and only the throwable's
                // message, itself possibly null, is kept.
                callback(error(HttpError(null, t.message)))
            }
        })
    }
}
