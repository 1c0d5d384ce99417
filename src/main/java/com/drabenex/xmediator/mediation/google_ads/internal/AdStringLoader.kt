/*
 * Fetches an ad string from a URL through an AdStringRepository and hands the outcome to the
 * caller as an Either. Each request and its result are logged with the loader's tag. The secondary
 * constructor builds a repository over the shared Retrofit instance, while the primary one accepts
 * any repository.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdStringLoader(private val logTag: String, private val adStringRepository: AdStringRepository) :
    AdStringFetcher {

    /**
     * @param logTag Prefix added to every log message of this loader
     */
    constructor(logTag: String) : this(
        logTag,
        createAdStringRepository()
    )

    private companion object {

        /**
         * Creates an [AdStringRepository] backed by the shared Retrofit instance
         */
        fun createAdStringRepository(): AdStringRepository {
            return AdStringRemoteRepository(
                RetrofitProvider.retrofit.create(
                    AdStringApi::class.java
                )
            )
        }
    }

    /**
     * Nothing is returned directly; the result arrives only through callback. The callback runs on
     * whatever thread the repository invokes its own callback on, and it receives the repository's
     * value or error unchanged.
     */
    override fun fetchAdString(url: String, callback: (Either<HttpError, String>) -> Unit) {
        XMediatorLogger.info(Category.googleAds) { "$logTag get adString with url $url" }

        adStringRepository.fetch(url) {
            when (it) {
                is Either.Success -> {
                    // Only the first 100 characters are logged, so long ad strings stay out of the
                    // debug log.
                    XMediatorLogger.debug(Category.googleAds) { "$logTag success retrieving adString ${it.value.take(100)}" }
                    callback(success(it.value))
                }

                is Either.Error -> {
                    // Only the error's message is logged. The full error object is still passed on
                    // to the caller.
                    XMediatorLogger.warning(Category.googleAds) { "$logTag get adString with url $url fail with error ${it.error.message}" }
                    callback(error(it.error))
                }
            }
        }
    }
}
