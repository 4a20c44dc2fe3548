package com.sellerex.id.util.storage

/**
 * A change to a Storage state: takes the current state and returns the new one (null clears it).
 */
interface Actionable<T> {
    operator fun invoke(currentState: T?): T?
}
