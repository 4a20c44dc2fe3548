package com.sellerex.id.util

import android.content.Context

/**
 * Data this app offers to the other apps on the device that use the SDK (the remembered accounts),
 * kept in its own SharedPreferences file.
 */
internal class SharedDataStorage private constructor(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        preferences.edit().apply {
            if (value != null) putString(key, value) else remove(key)
        }.apply()
    }

    companion object : SingletonHolder<SharedDataStorage, Context>(::SharedDataStorage) {
        const val SHARED_PREFERENCES_NAME = "SupercellIdSharedData"

        fun getKeyAccounts(environment: String): String = "accounts_$environment"
    }
}
