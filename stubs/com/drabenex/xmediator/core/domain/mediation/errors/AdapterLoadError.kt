// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError {
    /** The failure's text; only RequestFailed carries one. */
    open val message: String? get() = null

    data object InvalidConfiguration : AdapterLoadError()
    data object ReInitialization : AdapterLoadError()
    data object Unexpected : AdapterLoadError()

    /** code: the network's error code; status: the adapter's own code word; message: the text. */
    data class RequestFailed(
        val code: Int? = null,
        val status: String? = null,
        override val message: String? = null
    ) : AdapterLoadError()
}
