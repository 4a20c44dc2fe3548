/*
 * Chainable helpers that put a Parcelable or String into a fragment's arguments, creating the
 * Bundle if absent.
 */
@file:JvmName("FragmentUtilKt")

package com.sellerex.id.util

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment

internal fun <T : Fragment> T.addArgument(key: String, value: Parcelable): T {
    arguments = (arguments ?: Bundle()).also {
        it.putParcelable(key, value)
    }
    return this
}

internal fun <T : Fragment> T.addArgument(key: String, value: String): T {
    arguments = (arguments ?: Bundle()).also {
        it.putString(key, value)
    }
    return this
}
