/*
 * Two-argument form of SingletonHolder: the first call builds the instance under a lock and every
 * later call returns it, ignoring its arguments.
 */
package com.sellerex.id.util

internal open class SingletonHolder2<out T, in A, in B>(creator: (A, B) -> T) {
  private var creator: ((A, B) -> T)? = creator
  @Volatile
  private var instance: T? = null

  fun getInstance(arg1: A, arg2: B): T {
    val i = instance
    if (i != null) {
      return i
    }

    return synchronized(this) {
      val i2 = instance
      if (i2 != null) {
        i2
      } else {
        val created = creator!!(arg1, arg2)
        instance = created
        // Releases the creator; later calls return from the volatile instance before reaching
        // creator!!.
        this.creator = null
        created
      }
    }
  }
}
