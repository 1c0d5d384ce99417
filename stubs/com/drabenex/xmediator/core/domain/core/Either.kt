// Stand-in for the mediation core, which loads these adapters and which no registry serves.
package com.drabenex.xmediator.core.domain.core

sealed class Either<out L, out R> {
    data class Error<out L>(val error: L) : Either<L, Nothing>()
    data class Success<out R>(val value: R) : Either<Nothing, R>()
}

fun <L> error(error: L): Either<L, Nothing> = Either.Error(error)

fun <R> success(value: R): Either<Nothing, R> = Either.Success(value)

@JvmName("toError")
fun <L> L.error(): Either<L, Nothing> = Either.Error(this)

@JvmName("toSuccess")
fun <R> R.success(): Either<Nothing, R> = Either.Success(this)
