/*
 * Converts a protobuf Timestamp to a Date, truncating nanos to milliseconds.
 */
package com.sellerex.id.model

import com.google.protobuf.Timestamp
import java.util.Date

fun Timestamp.date(): Date = Date(seconds * 1000L + nanos / 1_000_000)

@JvmName("dateOf")
fun date(timestamp: Timestamp): Date = timestamp.date()
