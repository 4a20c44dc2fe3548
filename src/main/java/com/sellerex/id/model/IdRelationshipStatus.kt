/*
 * Models a relationship as Strangers or as one of three Acquaintance states that each carry a
 * timestamp. Each state has its own Parcelable CREATOR, and an Acquaintance is parcelled as the
 * timestamp alone. parseJson maps the server's status string to a state.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * How the current account relates to another one. Every state but Strangers carries the time it
 * began.
 */
sealed class IdRelationshipStatus : KParcelable {

    /**
     * A single instance, so its CREATOR reads nothing and returns that same object.
     */
    object Strangers : IdRelationshipStatus() {
        @JvmField
        val CREATOR: Parcelable.Creator<Strangers> = object : Parcelable.Creator<Strangers> {
            override fun createFromParcel(source: Parcel) = Strangers
            override fun newArray(size: Int) = arrayOfNulls<Strangers>(size)
        }
    }

    sealed class Acquaintance : IdRelationshipStatus() {
        abstract val timestamp: Date

        /**
         * Only the milliseconds are written; which subclass is rebuilt depends on the CREATOR that
         * reads them.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(timestamp.time)
        }

        data class Friends(override val timestamp: Date) : Acquaintance() {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Friends> = object : Parcelable.Creator<Friends> {
                    override fun createFromParcel(source: Parcel) = Friends(Date(source.readLong()))
                    override fun newArray(size: Int) = arrayOfNulls<Friends>(size)
                }
            }
        }

        data class RequestSent(override val timestamp: Date) : Acquaintance() {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<RequestSent> = object : Parcelable.Creator<RequestSent> {
                    override fun createFromParcel(source: Parcel) = RequestSent(Date(source.readLong()))
                    override fun newArray(size: Int) = arrayOfNulls<RequestSent>(size)
                }
            }
        }

        data class RequestReceived(override val timestamp: Date) : Acquaintance() {
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<RequestReceived> = object : Parcelable.Creator<RequestReceived> {
                    override fun createFromParcel(source: Parcel) = RequestReceived(Date(source.readLong()))
                    override fun newArray(size: Int) = arrayOfNulls<RequestReceived>(size)
                }
            }
        }
    }

    companion object {
        /**
         * Reads {"status": "FRIENDS" | "REQUEST_SENT" | "REQUEST_RECEIVED" | "STRANGERS",
         * "timestamp": epoch millis}. A missing timestamp gives the current time; an unknown or
         * missing status gives null.
         */
        fun parseJson(jsonObject: JSONObject): IdRelationshipStatus? {
            // Read before the status is checked, but Strangers does not use it.
            val timestamp = Date(jsonObject.optLong("timestamp", System.currentTimeMillis()))
            // The match ignores case, so "friends" gives Friends; a status that is not a string
            // gives null.
            return when ((jsonObject.opt("status") as? String)?.toUpperCase(Locale.ENGLISH)) {
                "STRANGERS" -> Strangers
                "FRIENDS" -> Acquaintance.Friends(timestamp)
                "REQUEST_SENT" -> Acquaintance.RequestSent(timestamp)
                "REQUEST_RECEIVED" -> Acquaintance.RequestReceived(timestamp)
                else -> null
            }
        }
    }
}
