/*
 * Models a shop item's status as a sealed hierarchy and builds it from either a protocol message
 * or a JSON object. Both parsers first map their input to the private Status enum. They then pick
 * a subtype and read only the fields that subtype needs. The protocol path falls back to Available
 * on unmapped types, while the JSON path throws on an unknown status string or a missing required
 * key.
 */
package com.sellerex.id.model

import com.sellerex.websocket.proxy.protocol.IdShopItemStatus as ProtoIdShopItemStatus
import com.sellerex.websocket.proxy.protocol.IdShopItemStatus.IdShopItemStatusType
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Describes shop item status
 */
sealed class IdShopItemStatus {
    object Available : IdShopItemStatus()

    object DonationAccepted : IdShopItemStatus()

    // donation has been sent to the given account
    data class DonationSent(val toScid: String) : IdShopItemStatus()

    // donation has been received from the given account
    data class DonationReceived(
        val fromScid: String,
        val name: String?,
        val image: IdImage,
        val timestamp: Date
    ) : IdShopItemStatus()

    // claim in progress
    data class ClaimInProgress(val claimToken: String) : IdShopItemStatus()

    /**
     * The JSON "status" string is resolved against these names with valueOf. RECEIVE_COMPLETE maps
     * to DonationAccepted, and RECEIVE_PENDING maps to DonationReceived.
     */
    private enum class Status {
        AVAILABLE,
        RECEIVE_COMPLETE,
        DONATE_PENDING,
        RECEIVE_PENDING,
        CLAIM_IN_PROGRESS;

        companion object {
            /**
             * Any protocol type not listed yields null, which leaves the fallback choice to the
             * caller.
             */
            fun parse(value: IdShopItemStatusType): Status? = when (value) {
                IdShopItemStatusType.AVAILABLE -> AVAILABLE
                IdShopItemStatusType.DONATION_ACCEPTED -> RECEIVE_COMPLETE
                IdShopItemStatusType.DONATION_SENT -> DONATE_PENDING
                IdShopItemStatusType.DONATION_RECEIVED -> RECEIVE_PENDING
                IdShopItemStatusType.CLAIM_IN_PROGRESS -> CLAIM_IN_PROGRESS
                else -> null
            }
        }
    }

    companion object {
        fun parse(message: ProtoIdShopItemStatus): IdShopItemStatus =
                when (Status.parse(message.type)) {
                    Status.AVAILABLE -> Available
                    Status.RECEIVE_COMPLETE -> DonationAccepted
                    // Inside run, scid refers to the donationSent sub-message's field.
                    Status.DONATE_PENDING -> message.donationSent.run {
                        DonationSent(scid)
                    }
                    // The image sub-message is read with safe calls, so IdImage gets null parts
                    // when it is absent.
                    Status.RECEIVE_PENDING -> DonationReceived(
                        fromScid = message.donationReceived.fromScid,
                        name = message.donationReceived.name,
                        image = IdImage(
                            message.donationReceived.image?.avatarImage,
                            message.donationReceived.image?.imageUrl
                        ),
                        timestamp = message.donationReceived.timestamp.date()
                    )
                    Status.CLAIM_IN_PROGRESS -> message.claimInProgress.run {
                        ClaimInProgress(claimToken)
                    }
                    // return a dummy default instead of throwing
                    else -> Available
                }

        fun parseJson(jsonObject: JSONObject): IdShopItemStatus =
            when (Status.valueOf(jsonObject.getString("status").toUpperCase(Locale.ENGLISH))) {
                Status.AVAILABLE -> Available
                Status.RECEIVE_COMPLETE -> DonationAccepted
                Status.DONATE_PENDING -> DonationSent(jsonObject.getString("receiverAccountId"))

                Status.RECEIVE_PENDING -> DonationReceived(
                    fromScid = jsonObject.getString("donatorAccountId"),
                    // missing, JSON null and non-string values become null
                    name = jsonObject.opt("donatorProfileName")
                        .takeUnless { it == null || it == JSONObject.NULL } as? String,
                    image = IdImage(
                        jsonObject.opt("donatorProfileAvatarImage")
                            .takeUnless { it == null || it == JSONObject.NULL } as? String,
                        jsonObject.opt("donatorProfileImageURL")
                            .takeUnless { it == null || it == JSONObject.NULL } as? String
                    ),
                    timestamp = Date(jsonObject.getLong("timestamp"))
                )

                // getString throws a JSONException when "claimToken" is missing rather than
                // returning a default.
                Status.CLAIM_IN_PROGRESS -> ClaimInProgress(jsonObject.getString("claimToken"))
            }
    }
}
