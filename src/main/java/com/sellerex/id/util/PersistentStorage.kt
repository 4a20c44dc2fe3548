package com.sellerex.id.util

import android.content.Context

/**
 * Key-value strings kept in the app's private SharedPreferences; a null value removes the key.
 */
internal class PersistentStorage private constructor(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("SupercellIdStorage", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().apply {
            if (value != null) putString(key, value) else remove(key)
        }.apply()
    }

    companion object : SingletonHolder<PersistentStorage, Context>(::PersistentStorage)
}
