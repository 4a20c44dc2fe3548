/*
 * Splits one JSON array of relationship entries into buckets. The array is read twice: once
 * through IdFriendInfo.parse and once through IdGameFriendInfo.parse. Each bucket then keeps only
 * the entries whose relationship has the matching type.
 */
package com.sellerex.id.model

import com.sellerex.id.model.IdRelationshipStatus.Acquaintance.Friends
import com.sellerex.id.model.IdRelationshipStatus.Acquaintance.RequestReceived
import com.sellerex.id.model.IdRelationshipStatus.Acquaintance.RequestSent
import org.json.JSONArray

data class IdFriends(
    val friends: List<IdFriendInfo>,
    val sentInvites: List<IdFriendInfo>,
    val receivedInvites: List<IdFriendInfo>,
    val strangers: List<IdFriendInfo>,
    val sentInGameFriendRequests: List<IdGameFriendInfo>,
    val canceledInGameFriendRequests: List<IdGameFriendInfo>
) {
    companion object {
        fun parse(data: JSONArray): IdFriends {
            val parsedFriends = IdFriendInfo.parse(data)
            // The same array goes through a second parser, so an element can feed both the
            // IdFriendInfo lists and the in-game list.
            val pendingInGameFriends = IdGameFriendInfo.parse(data)
            // An entry whose relationship is none of Friends, RequestSent or RequestReceived, such
            // as the Strangers default, ends up in no list.
            val friends: List<IdFriendInfo> = parsedFriends.filter { info ->
                info.relationship is Friends
            }
            val sentInvites: List<IdFriendInfo> = parsedFriends.filter { item ->
                item.relationship is RequestSent
            }
            val receivedInvites: List<IdFriendInfo> = parsedFriends.filter { item ->
                item.relationship is RequestReceived
            }
            // Stays empty whatever the input contains.
            val strangers: List<IdFriendInfo> = listOf()
            // Only in-game entries with a RequestSent relationship are kept.
            val sentInGameFriendRequests: List<IdGameFriendInfo> =
                pendingInGameFriends.filter { item ->
                    item.relationship is RequestSent
                }
            // Also always empty, regardless of input.
            val canceledInGameFriendRequests: List<IdGameFriendInfo> =
                listOf()
            return IdFriends(
                friends = friends,
                sentInvites = sentInvites,
                receivedInvites = receivedInvites,
                strangers = strangers,
                sentInGameFriendRequests = sentInGameFriendRequests,
                canceledInGameFriendRequests = canceledInGameFriendRequests
            )
        }
    }
}
