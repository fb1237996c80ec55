/*
 * Stand-in for the larger program's com.vellazo.common helpers: the Async result type with its
 * checks, firstCompletion, and the amount formatting used on screen.
 */
package com.vellazo.common

import com.vellazo.common.Async.Companion.isComplete
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

sealed class Async<out T> {
    /** The value of a Success, or null. */
    abstract operator fun invoke(): T?

    companion object {
        val <T> Async<T>.isSuccessful: Boolean get() = this is Success
        val <T> Async<T>.isFail: Boolean get() = this is Fail
        val <T> Async<T>.isComplete: Boolean get() = isSuccessful || isFail
        fun <T> Async<T>.asSuccess(): Success<T>? = this as? Success<T>
        fun <T> Async<T>.asFail(): Fail<T>? = this as? Fail<T>
    }
}

data class Success<out T>(private val value: T) : Async<T>() {
    override fun invoke(): T = value
}

data class Fail<out T>(val error: Throwable) : Async<T>() {
    override fun invoke(): T? = null
}

class Loading<out T> : Async<T>() {
    override fun invoke(): T? = null
}

/** Suspends until the flow emits a Success or a Fail, and returns it. */
suspend fun <T> Flow<Async<T>>.firstCompletion(): Async<T> = first { it.isComplete }

fun Int.wholeNumberOrRoundTwoDecimalString(): String = toString()

/** 25.0 gives "25", 12.5 gives "12.50". */
fun Double.wholeNumberOrRoundTwoDecimalString(): String =
    if (this % 1.0 == 0.0) toLong().toString() else String.format(Locale.US, "%.2f", this)
