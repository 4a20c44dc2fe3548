/*
 * mapLeft transforms a Left's value and rebuilds a Right unchanged under the new left type.
 */
@file:JvmName("EitherKt")

package com.sellerex.id.util

@Suppress("unused")
internal inline fun <A, B, C> Either<A, B>.mapLeft(transform: (A) -> C): Either<C, B> {
    return when (this) {
        is Either.Left -> Either.Left(transform(this.value))
        is Either.Right -> Either.Right(this.value)
    }
}
