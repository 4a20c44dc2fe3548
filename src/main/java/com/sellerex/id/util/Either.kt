/*
 * Holds one of two values; left and right return that side's value, else null.
 */
package com.sellerex.id.util

sealed class Either<out A, out B> {
    class Left<out A>(val value: A) : Either<A, Nothing>()
    class Right<out B>(val value: B) : Either<Nothing, B>()

    val left: A? get() = (this as? Left<A>)?.value
    val right: B? get() = (this as? Right<B>)?.value
}
