/*
 * Lazily creates a single instance from a one-argument creator, using double-checked locking on a
 * volatile field. The argument only matters on the first successful call; later arguments are
 * ignored.
 */
package com.sellerex.id.util

internal open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Drops the creator once used; instance is non-null from here on, so creator!! is
                // never reached again.
                creator = null
                created
            }
        }
    }
}
