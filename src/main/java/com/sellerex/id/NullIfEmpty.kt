/*
 * Treats null and empty strings alike as null; any other string is returned as it is.
 */
package com.sellerex.id

fun String?.nullIfEmpty(): String? = if (isNullOrEmpty()) null else this

@JvmName("nullIfEmptyOf")
fun nullIfEmpty(value: String?): String? = value.nullIfEmpty()
