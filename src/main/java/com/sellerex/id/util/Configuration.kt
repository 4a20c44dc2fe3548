/*
 * Wraps an optional JSONObject of remote configuration and reads typed values by each
 * RemoteConfiguration entry's key string. Every getter tolerates a null object: the Boolean and
 * Long getters fall back to false or 0, and the nullable ones return null, so hasValues is how
 * callers tell a missing configuration apart.
 */
package com.sellerex.id.util

import org.json.JSONObject

class Configuration(private val values: JSONObject?) {

    fun getBoolean(key: RemoteConfiguration): Boolean {
        return values?.opt(key.key) as? Boolean ?: false
    }

    fun getLong(key: RemoteConfiguration): Long {
        // A JSON Int is widened to Long; any other type, such as a Double or a String, ends as 0.
        return (values?.opt(key.key)?.let { value ->
            if (value is Int) {
                value.toLong()
            } else {
                value as? Long
            }
        }) ?: 0
    }

    fun getLongOrNull(key: RemoteConfiguration, vararg params: String): Long? {
        return values?.let { value ->
            val parameterizedKey = if (params.isEmpty()) {
                key.key
            } else {
                key.key + "_" + params.joinToString("_")
            }
            value.opt(parameterizedKey)?.let { remoteValue ->
                if (remoteValue is Int) {
                    remoteValue.toLong()
                } else {
                    remoteValue as? Long
                }
            }
        }
    }

    fun getListOfListOfStrings(key: RemoteConfiguration): List<List<String>>? {
        values ?: return null
        val outerArray = values.optJSONArray(key.key) ?: return null
        return buildList {
            repeat(outerArray.length()) { outerIndex ->
                val innerArray = outerArray.optJSONArray(outerIndex) ?: return@repeat
                val innerList = buildList {
                    repeat(innerArray.length()) { innerIndex ->
                        val innerValue = innerArray.opt(innerIndex)
                        if (innerValue is String) {
                            add(innerValue)
                        }
                    }
                }
                add(innerList)
            }
        }
    }

    fun getListOfStrings(key: RemoteConfiguration): List<String>? {
        values ?: return null
        val list = values.optJSONArray(key.key) ?: return null
        return buildList {
            repeat(list.length()) { index ->
                val value = list.opt(index)
                if (value is String) {
                    add(value)
                }
            }
        }
    }

    fun getListOfIntegers(key: RemoteConfiguration): List<Int>? {
        values ?: return null
        val list = values.optJSONArray(key.key) ?: return null
        return buildList {
            // Unlike the string readers, getInt does not skip: an element it cannot convert to int
            // throws JSONException.
            repeat(list.length()) { index ->
                add(list.getInt(index))
            }
        }
    }

    fun hasValues(): Boolean {
        return values != null
    }

    override fun toString(): String {
        return values.toString()
    }
}
