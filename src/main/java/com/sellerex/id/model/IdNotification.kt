/*
 * Turns incoming notifications into a closed hierarchy of typed notification objects; the input is
 * either a token string carrying a JSON body or a binary protocol message. Both companion entry
 * points first build an Args with the pid and pt values and the issued-at, expiration and
 * not-before dates. They then dispatch on a type string or a kind enum to the matching subclass,
 * whose two parse overloads read that subclass's fields from a JSONObject or a ByteString. Every
 * parser returns null rather than throwing when a required field is absent, mistyped or
 * undecodable. Subclasses under VisibleNotification add muting, social-feature and window-display
 * flags, and a few offer copy methods that attach data fetched later.
 */
package com.sellerex.id.model

import com.google.protobuf.ByteString
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Either
import com.sellerex.id.util.JwtUtil
import com.sellerex.websocket.proxy.protocol.NotificationAddIngameFriends
import com.sellerex.websocket.proxy.protocol.NotificationCustom
import com.sellerex.websocket.proxy.protocol.NotificationDonationAccepted
import com.sellerex.websocket.proxy.protocol.NotificationDonationReceived
import com.sellerex.websocket.proxy.protocol.NotificationDonationRejected
import com.sellerex.websocket.proxy.protocol.NotificationFriendRemoved
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestAccepted
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestCancelled
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestCreated
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestRejected
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestsPending
import com.sellerex.websocket.proxy.protocol.NotificationInviteToPlay
import com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayRejected
import com.sellerex.websocket.proxy.protocol.NotificationMessage
import com.sellerex.websocket.proxy.protocol.NotificationMessage.NotificationKind
import com.sellerex.websocket.proxy.protocol.NotificationPromotion
import com.sellerex.websocket.proxy.protocol.NotificationPromotionV1
import com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceived
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Base of every notification. The five values are shared by all subclasses and are only filled
 * from an Args instance. pid and pt are nullable, but the token entry point rejects a token in
 * which both are missing.
 */
sealed class IdNotification(
    val pid: String?,
    val pt: String?,
    val issuedAt: Date,
    val expiration: Date,
    val notBefore: Date,
) {
    /**
     * Groups the five base-class values so the top-level parsers can build them once and pass a
     * single object to whichever subclass parser the dispatch picks. Subclasses do not keep the
     * Args they receive, so copy methods rebuild one from the inherited fields.
     */
    data class Args(
        val pid: String?,
        val pt: String?,
        val issuedAt: Date,
        val expiration: Date,
        val notBefore: Date,
    )

    /**
     * Carries a whole friend object rather than only an identifier. Both overloads give up as soon
     * as the friend cannot be parsed.
     */
    class FriendRequestAccepted(
        val friend: IdFriend,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            /**
             * IdFriend.parseFriend reads the friend's fields straight from the data object and
             * returns null when they are unusable, which makes this parser return null too.
             */
            fun parse(data: JSONObject, args: Args): FriendRequestAccepted? {
                val friend = IdFriend.parseFriend(data) ?: return null
                return FriendRequestAccepted(friend, args)
            }

            fun parse(data: ByteString, args: Args): FriendRequestAccepted? {
                // Same pattern as every protobuf overload below: parseFrom throws on malformed
                // bytes, and the catch turns that into null so the elvis can end the method.
                val notification =
                    try {
                        NotificationFriendRequestAccepted.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null

                // The nested friend message from the decoded protobuf is converted by the same
                // helper name used for JSON, so a friend that fails conversion produces no
                // notification at all.
                val friend = IdFriend.parseFriend(notification.friend) ?: return null
                return FriendRequestAccepted(friend, args)
            }
        }
    }

    /**
     * Carries only the other account's scid string.
     */
    class FriendRequestRejected(
        val scid: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRequestRejected? {
                // opt gives null for a missing key, and the safe cast gives null for a value of
                // another JSON type. For example, "scid": 42 arrives as a number, the cast fails
                // and no notification is produced.
                val scid = data.opt("scid") as? String ?: return null
                return FriendRequestRejected(scid = scid, args = args)
            }

            fun parse(data: ByteString, args: Args): FriendRequestRejected? {
                val notification =
                    try {
                        NotificationFriendRequestRejected.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                // The elvis inside the argument list returns from parse itself, so no
                // FriendRequestRejected is built when the field is null.
                return FriendRequestRejected(scid = notification.scid ?: return null, args = args)
            }
        }
    }

    /**
     * Carries only the scid string; its parsing is the same as for FriendRequestRejected, but it
     * is reached from a different type string or kind.
     */
    class FriendRequestCancelled(
        val scid: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRequestCancelled? {
                // A non-string or missing "scid" makes the whole notification null.
                val scid = data.opt("scid") as? String ?: return null
                return FriendRequestCancelled(scid = scid, args = args)
            }

            fun parse(data: ByteString, args: Args): FriendRequestCancelled? {
                val notification =
                    try {
                        NotificationFriendRequestCancelled.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                return FriendRequestCancelled(scid = notification.scid ?: return null, args = args)
            }
        }
    }

    /**
     * Carries only the scid string of the removed friend.
     */
    class FriendRemoved(
        val scid: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            fun parse(data: JSONObject, args: Args): FriendRemoved? {
                // The key "scid" is read with the same safe-cast rule as the other friend
                // notifications.
                val scid = data.opt("scid") as? String ?: return null
                return FriendRemoved(scid = scid, args = args)
            }

            fun parse(data: ByteString, args: Args): FriendRemoved? {
                val notification =
                    try {
                        NotificationFriendRemoved.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                return FriendRemoved(scid = notification.scid ?: return null, args = args)
            }
        }
    }

    /**
     * Carries a single id string, read from the "id" key in JSON or the id field in protobuf.
     */
    class DonationAccepted(
        val id: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            fun parse(data: JSONObject, args: Args): DonationAccepted? {
                // Only a string value is accepted; a numeric id such as 7 fails the cast and
                // yields null.
                val id = data.opt("id") as? String ?: return null
                return DonationAccepted(id = id, args = args)
            }

            fun parse(data: ByteString, args: Args): DonationAccepted? {
                val notification =
                    try {
                        NotificationDonationAccepted.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                return DonationAccepted(id = notification.id ?: return null, args = args)
            }
        }
    }

    /**
     * Carries a single id string in the same form as DonationAccepted.
     */
    class DonationRejected(
        val id: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        companion object {
            fun parse(data: JSONObject, args: Args): DonationRejected? {
                val id = data.opt("id") as? String ?: return null
                return DonationRejected(id = id, args = args)
            }

            /**
             * The protobuf id is passed on directly. A decoded protobuf string getter gives an
             * empty string for an unset field, so this can produce an empty id instead of null.
             */
            fun parse(data: ByteString, args: Args): DonationRejected? {
                val notification =
                    try {
                        NotificationDonationRejected.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                return DonationRejected(id = notification.id, args = args)
            }
        }
    }

    /**
     * Holds the shop items and a token. The JSON path insists on at least one item, while the
     * protobuf path accepts whatever list the message holds.
     */
    class PurchasesReceived(
        val shopItems: List<IdShopItem>,
        val token: String,
        args: Args,
    ) : IdNotification(
        args.pid,
        args.pt,
        args.issuedAt,
        args.expiration,
        args.notBefore,
    ) {
        /**
         * Returns a new object with a replaced item list. The token and all five base values are
         * copied, so the result keeps the original timing and identifiers.
         */
        fun withShopItems(shopItems: List<IdShopItem>) =
            PurchasesReceived(
                shopItems = shopItems,
                token = token,
                args = Args(pid, pt, issuedAt, expiration, notBefore),
            )

        companion object {
            fun parse(data: JSONObject, args: Args): PurchasesReceived? {
                // Reading "items" with getJSONArray throws when the key is missing or not an
                // array. The catch, like an empty parse result, leads to null. For example,
                // "items": [] parses to an empty list, takeIf turns it into null and the method
                // returns null.
                val shopItems =
                    try {
                        IdShopItem.parse(data.getJSONArray("items")).takeIf { it.isNotEmpty() }
                    } catch (e: Exception) {
                        null
                    } ?: return null
                // The token is required and checked only after the items, so a missing token still
                // discards items that parsed successfully.
                val token = data.opt("token") as? String ?: return null
                return PurchasesReceived(shopItems = shopItems, token = token, args = args)
            }

            fun parse(data: ByteString, args: Args): PurchasesReceived? {
                val notification =
                    try {
                        NotificationPurchasesReceived.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null
                // Each protobuf shop item is wrapped by the IdShopItem constructor without a try
                // block, so an exception from that constructor leaves this method instead of
                // turning into null.
                return PurchasesReceived(
                    token = notification.token ?: return null,
                    shopItems = notification.shopItemsList.map { IdShopItem(it) },
                    args = args,
                )
            }
        }
    }

    /**
     * Parent of the notifications that carry display flags. requiresSocialFeatures is fixed by
     * each subclass: true for friend requests, donations, pending requests, in-game friends and
     * invites, and false for Custom, Promotion and PromotionV1.
     */
    sealed class VisibleNotification(
        args: Args,
        val requiresSocialFeatures: Boolean,
    ) : IdNotification(
            args.pid,
            args.pt,
            args.issuedAt,
            args.expiration,
            args.notBefore,
        ) {
        /**
         * Each subclass must decide this. Among the subclasses here only InviteToPlay sets it to
         * true.
         */
        abstract val muteable: Boolean
        /**
         * Defaults to true. FriendRequestsPending and AddIngameFriends override it to false; every
         * other visible subclass inherits true.
         */
        open val showIfWindowOpen = true

        /**
         * A friend request from scid, with an optional name and an image. acceptResult starts as
         * null and is only set through withAcceptResult.
         */
        class FriendRequestCreated(
            val scid: String,
            val name: String?,
            val image: IdImage,
            args: Args,
            val acceptResult: Either<IdPublicProfile, Exception>? = null,
        ) : VisibleNotification(args, requiresSocialFeatures = true) {
            override val muteable: Boolean
                get() = false

            /**
             * Builds a copy that carries the outcome of accepting the request: a public profile on
             * success or the exception on failure. The identity fields and the base values stay
             * the same.
             */
            fun withAcceptResult(acceptResult: Either<IdPublicProfile, Exception>) =
                FriendRequestCreated(
                    scid = scid,
                    name = name,
                    image = image,
                    args = Args(pid, pt, issuedAt, expiration, notBefore),
                    acceptResult = acceptResult,
                )

            /**
             * Equality looks only at scid, so a copy from withAcceptResult equals the original.
             * Two requests from the same scid with different names or timestamps also count as
             * equal, for example in a set.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as FriendRequestCreated
                return scid == other.scid
            }

            /**
             * Must stay consistent with equals, so it hashes scid alone.
             */
            override fun hashCode() = scid.hashCode()

            /**
             * Prints only scid and name; the image, the accept result and the base values are left
             * out.
             */
            override fun toString() = "FriendRequestCreated(scid='$scid', name=$name)"

            companion object {
                fun parse(data: JSONObject, args: Args): FriendRequestCreated? {
                    val scid = data.opt("scid") as? String ?: return null
                    // name, avatarImage and imageURL are optional. Missing or non-string values
                    // become null, and the image object is still built from whatever is present.
                    val name = data.opt("name") as? String
                    val avatarImage = data.opt("avatarImage") as? String
                    val imageUrl = data.opt("imageURL") as? String
                    return FriendRequestCreated(
                        scid = scid,
                        name = name,
                        image = IdImage(avatarImage = avatarImage, imageURL = imageUrl),
                        args = args,
                    )
                }

                fun parse(data: ByteString, args: Args): FriendRequestCreated? {
                    val notification =
                        try {
                            NotificationFriendRequestCreated.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    // A protobuf message getter returns a default instance when the field is
                    // unset, so imageProto normally exists and its unset strings come through as
                    // empty rather than null.
                    val imageProto = notification.image
                    return FriendRequestCreated(
                        scid = notification.scid ?: return null,
                        name = notification.name,
                        image = IdImage(avatarImage = imageProto?.avatarImage, imageURL = imageProto?.imageUrl),
                        args = args,
                    )
                }
            }
        }

        /**
         * A donation offer holding one shop item and a token. acceptResult, set only through
         * withAcceptResult, holds either the accepted item or the failure.
         */
        class DonationReceived(
            val shopItem: IdShopItem,
            val token: String,
            args: Args,
            val acceptResult: Either<IdShopItem, Exception>? = null,
        ) : VisibleNotification(args, requiresSocialFeatures = true) {
            override val muteable: Boolean
                get() = false

            /**
             * Copies every field, with the base values rebuilt into a fresh Args, and adds the
             * accept outcome.
             */
            fun withAcceptResult(acceptResult: Either<IdShopItem, Exception>) =
                DonationReceived(
                    shopItem = shopItem,
                    token = token,
                    args = Args(pid, pt, issuedAt, expiration, notBefore),
                    acceptResult = acceptResult,
                )

            /**
             * Equal when the shop items are equal, whatever the token, timestamps or acceptResult.
             * This keeps copies made by withAcceptResult equal to the original.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as DonationReceived
                return shopItem == other.shopItem
            }

            override fun hashCode() = shopItem.hashCode()

            companion object {
                fun parse(data: JSONObject, args: Args): DonationReceived? {
                    val shopItem =
                        try {
                            // The shop item is built from the same top-level data object that also
                            // holds "token", not from a nested key. Any exception from the
                            // constructor is turned into null.
                            IdShopItem(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    val token = data.opt("token") as? String ?: return null
                    return DonationReceived(shopItem = shopItem, token = token, args = args)
                }

                fun parse(data: ByteString, args: Args): DonationReceived? {
                    val notification =
                        try {
                            NotificationDonationReceived.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    // A second try is needed because the message can decode cleanly while the
                    // IdShopItem constructor still rejects its nested shop item.
                    val shopItem =
                        try {
                            IdShopItem(notification.shopItem)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    return DonationReceived(shopItem = shopItem, token = notification.token ?: return null, args = args)
                }
            }
        }

        /**
         * Summarises waiting friend requests: a token, the listed senders, the total count and
         * whether only new requests are included. It is hidden while the window is open and cannot
         * be muted.
         */
        class FriendRequestsPending(
            val token: String,
            val from: List<IdPendingFriend>,
            val count: Int,
            val onlyNewRequests: Boolean,
            args: Args,
        ) : VisibleNotification(args, requiresSocialFeatures = true) {
            override val muteable = false
            override val showIfWindowOpen = false

            /**
             * Compares every payload field except the base values. The muteable check always
             * passes, because the value is fixed at false for this class.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as FriendRequestsPending
                if (token != other.token) return false
                if (from != other.from) return false
                if (count != other.count) return false
                if (onlyNewRequests != other.onlyNewRequests) return false
                if (muteable != other.muteable) return false
                return true
            }

            /**
             * Standard 31-multiplier combination over the same fields equals uses, so equal
             * objects hash alike.
             */
            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + from.hashCode()
                result = 31 * result + count
                result = 31 * result + onlyNewRequests.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                fun parse(data: JSONObject, args: Args): FriendRequestsPending? {
                    val token = data.opt("token") as? String ?: return null
                    // A missing or non-array "from" gives null, and an empty parsed list is
                    // rejected the same way on the next line.
                    val from = data.optJSONArray("from")?.let { IdPendingFriend.parse(it) }
                    if (from.isNullOrEmpty()) return null
                    // Only an Int survives the cast; a missing count falls back to 0. For example,
                    // two listed senders with no "count" give 0 < 2, so the notification is
                    // rejected. With "count": 5 it passes and five is kept as the total.
                    val count = data.opt("count") as? Int ?: 0

                    // The total count can never be smaller than the listed requests
                    if (count < from.size) return null
                    // A missing or non-boolean flag means false.
                    val onlyNewRequests = data.opt("onlyNewRequests") as? Boolean ?: false
                    return FriendRequestsPending(
                        token = token,
                        from = from,
                        count = count,
                        onlyNewRequests = onlyNewRequests,
                        args = args,
                    )
                }

                fun parse(data: ByteString, args: Args): FriendRequestsPending? {
                    val notification =
                        try {
                            NotificationFriendRequestsPending.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null

                    val token = notification.token ?: return null
                    // The repeated protobuf field is handed to IdPendingFriend.parse as a list,
                    // and an empty result rejects the message just as in the JSON path.
                    val from = notification.fromList?.let { IdPendingFriend.parse(it) }
                    if (from.isNullOrEmpty()) return null
                    // A protobuf int field reads 0 when unset, so an unset count with any listed
                    // sender fails the size check below.
                    val count = notification.count
                    if (count < from.size) return null
                    val onlyNewRequests = notification.onlyNewRequests

                    return FriendRequestsPending(
                        token = token,
                        from = from,
                        count = count,
                        onlyNewRequests = onlyNewRequests,
                        args = args,
                    )
                }
            }
        }

        /**
         * Carries only a token. Like FriendRequestsPending it is hidden while the window is open
         * and is not muteable.
         */
        class AddIngameFriends(
            val token: String,
            args: Args,
        ) : VisibleNotification(args, requiresSocialFeatures = true) {
            override val muteable = false
            override val showIfWindowOpen = false

            /**
             * Equality rests on the token alone; the muteable comparison can never differ within
             * this class.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as AddIngameFriends
                if (token != other.token) return false
                if (muteable != other.muteable) return false
                return true
            }

            override fun hashCode(): Int {
                var result = token.hashCode()
                result = 31 * result + muteable.hashCode()
                return result
            }

            companion object {
                fun parse(data: JSONObject, args: Args): AddIngameFriends? {
                    val token = data.opt("token") as? String ?: return null
                    return AddIngameFriends(token, args)
                }

                fun parse(data: ByteString, args: Args): AddIngameFriends? {
                    val notification =
                        try {
                            NotificationAddIngameFriends.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    return AddIngameFriends(token = notification.token ?: return null, args = args)
                }
            }
        }

        /**
         * A server-defined message described by keys. messageKey, link and logoImageKey are
         * required; buttonKey and gameIconKey are optional. It does not need social features.
         */
        class Custom(
            val messageKey: String,
            val buttonKey: String?,
            val link: String,
            val logoImageKey: String,
            val gameIconKey: String?,
            args: Args,
        ) : VisibleNotification(args, requiresSocialFeatures = false) {
            override val muteable = false

            /**
             * All five payload fields take part in equality; the base values do not.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as Custom
                if (messageKey != other.messageKey) return false
                if (buttonKey != other.buttonKey) return false
                if (link != other.link) return false
                if (logoImageKey != other.logoImageKey) return false
                if (gameIconKey != other.gameIconKey) return false
                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + (buttonKey?.hashCode() ?: 0)
                result = 31 * result + link.hashCode()
                result = 31 * result + logoImageKey.hashCode()
                result = 31 * result + (gameIconKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                fun parse(data: JSONObject, args: Args): Custom? {
                    // The three required strings end parsing when missing or mistyped. The two
                    // optional ones simply become null.
                    val messageKey = data.opt("messageKey") as? String ?: return null
                    val buttonKey = data.opt("buttonKey") as? String
                    val link = data.opt("link") as? String ?: return null
                    val logoImageKey = data.opt("logoImageKey") as? String ?: return null
                    val gameIconKey = data.opt("gameIconKey") as? String
                    return Custom(messageKey, buttonKey, link, logoImageKey, gameIconKey, args)
                }

                fun parse(data: ByteString, args: Args): Custom? {
                    val notification =
                        try {
                            NotificationCustom.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    // Protobuf strings are empty rather than null when unset, so the optional keys
                    // are mapped from empty to null to match the JSON path.
                    return Custom(
                        messageKey = notification.messageKey ?: return null,
                        buttonKey = notification.buttonKey?.takeIf { it.isNotEmpty() },
                        link = notification.link ?: return null,
                        logoImageKey = notification.logoImageKey ?: return null,
                        gameIconKey = notification.gameIconKey?.takeIf { it.isNotEmpty() },
                        args = args,
                    )
                }
            }
        }

        /**
         * A promotion with seven required string fields and an optional background image key. It
         * does not need social features and cannot be muted.
         */
        class Promotion(
            val link: String,
            val openKey: String,
            val dismissKey: String,
            val token: String,
            val messageKey: String,
            val iconKey: String,
            val targetApplication: String,
            val bgImageKey: String?,
            args: Args,
        ) : VisibleNotification(args, requiresSocialFeatures = false) {
            override val muteable = false

            /**
             * Compares all eight payload fields and ignores the base values.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as Promotion
                if (link != other.link) return false
                if (openKey != other.openKey) return false
                if (dismissKey != other.dismissKey) return false
                if (token != other.token) return false
                if (messageKey != other.messageKey) return false
                if (iconKey != other.iconKey) return false
                if (targetApplication != other.targetApplication) return false
                if (bgImageKey != other.bgImageKey) return false
                return true
            }

            override fun hashCode(): Int {
                var result = messageKey.hashCode()
                result = 31 * result + link.hashCode()
                result = 31 * result + openKey.hashCode()
                result = 31 * result + dismissKey.hashCode()
                result = 31 * result + token.hashCode()
                result = 31 * result + messageKey.hashCode()
                result = 31 * result + iconKey.hashCode()
                result = 31 * result + targetApplication.hashCode()
                result = 31 * result + (bgImageKey?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * Any one of the seven required keys that is missing or not a string rejects the
                 * whole promotion; only bgImageKey may be absent.
                 */
                fun parse(data: JSONObject, args: Args): Promotion? {
                    val link = data.opt("link") as? String ?: return null
                    val openKey = data.opt("openKey") as? String ?: return null
                    val dismissKey = data.opt("dismissKey") as? String ?: return null
                    val token = data.opt("token") as? String ?: return null
                    val messageKey = data.opt("messageKey") as? String ?: return null
                    val iconKey = data.opt("iconKey") as? String ?: return null
                    val targetApplication = data.opt("targetApplication") as? String ?: return null
                    val bgImageKey = data.opt("bgImageKey") as? String
                    return Promotion(
                        link = link,
                        openKey = openKey,
                        dismissKey = dismissKey,
                        token = token,
                        messageKey = messageKey,
                        iconKey = iconKey,
                        targetApplication = targetApplication,
                        bgImageKey = bgImageKey,
                        args = args,
                    )
                }

                fun parse(data: ByteString, args: Args): Promotion? {
                    val notification =
                        try {
                            NotificationPromotion.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    // Only bgImageKey maps an empty protobuf string to null; the required fields
                    // are taken as they decode.
                    return Promotion(
                        link = notification.link ?: return null,
                        openKey = notification.openKey ?: return null,
                        dismissKey = notification.dismissKey ?: return null,
                        token = notification.token ?: return null,
                        messageKey = notification.messageKey ?: return null,
                        iconKey = notification.iconKey ?: return null,
                        targetApplication = notification.targetApplication ?: return null,
                        bgImageKey = notification.bgImageKey?.takeIf { it.isNotEmpty() },
                        args = args,
                    )
                }
            }
        }

        /**
         * A promotion whose text is fetched separately from localizationsUrl. localizations is
         * empty when parsed and is filled in through withLocalizations.
         */
        class PromotionV1(
            val link: String,
            val token: String,
            val localizationsUrl: String,
            val iconUrl: String,
            val bgImageUrl: String?,
            args: Args,
            val localizations: Localization? = null,
        ) : VisibleNotification(args, requiresSocialFeatures = false) {
            override val muteable = false

            /**
             * Returns a copy carrying the fetched localizations, or null, while keeping every
             * parsed field and the base values.
             */
            fun withLocalizations(localizations: Localization?) =
                PromotionV1(
                    link = link,
                    token = token,
                    localizationsUrl = localizationsUrl,
                    iconUrl = iconUrl,
                    bgImageUrl = bgImageUrl,
                    args = Args(pid, pt, issuedAt, expiration, notBefore),
                    localizations = localizations,
                )

            /**
             * localizations is left out of equality, so a copy made by withLocalizations equals
             * the one it came from.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as PromotionV1
                if (link != other.link) return false
                if (token != other.token) return false
                if (localizationsUrl != other.localizationsUrl) return false
                if (iconUrl != other.iconUrl) return false
                if (bgImageUrl != other.bgImageUrl) return false
                return true
            }

            /**
             * Hashes the same five fields that equals compares.
             */
            override fun hashCode(): Int {
                var result = link.hashCode()
                result = 31 * result + token.hashCode()
                result = 31 * result + localizationsUrl.hashCode()
                result = 31 * result + iconUrl.hashCode()
                result = 31 * result + (bgImageUrl?.hashCode() ?: 0)
                return result
            }

            companion object {
                /**
                 * bgImageUrl is the only optional key. The positional constructor call leaves
                 * localizations at its null default.
                 */
                fun parse(data: JSONObject, args: Args): PromotionV1? {
                    val link = data.opt("link") as? String ?: return null
                    val token = data.opt("token") as? String ?: return null
                    val localizationsUrl = data.opt("localizationsUrl") as? String ?: return null
                    val iconUrl = data.opt("iconUrl") as? String ?: return null
                    val bgImageUrl = data.opt("bgImageUrl") as? String
                    return PromotionV1(link, token, localizationsUrl, iconUrl, bgImageUrl, args)
                }

                fun parse(data: ByteString, args: Args): PromotionV1? {
                    val notification =
                        try {
                            NotificationPromotionV1.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null
                    // Each required field must be non-empty, because unset protobuf strings read
                    // as empty. For example, a message with no link returns null here, while an
                    // empty bgImageUrl only becomes null.
                    return PromotionV1(
                        link = notification.link?.takeIf { it.isNotEmpty() } ?: return null,
                        token = notification.token?.takeIf { it.isNotEmpty() } ?: return null,
                        localizationsUrl = notification.localizationsUrl?.takeIf { it.isNotEmpty() } ?: return null,
                        iconUrl = notification.iconUrl?.takeIf { it.isNotEmpty() } ?: return null,
                        bgImageUrl = notification.bgImageUrl?.takeIf { it.isNotEmpty() },
                        args = args,
                    )
                }
            }
        }

        /**
         * An invitation from another account to play, naming the inviter's application, with
         * message and button keys and a token. It is the only visible notification that can be
         * muted.
         */
        class InviteToPlay(
            val inviterAccountId: String,
            val inviterName: String?,
            val inviterImage: IdImage,
            val link: String,
            val inviterApplication: IdApp,
            val messageKey: String,
            val buttonKey: String,
            val token: String,
            args: Args,
        ) : VisibleNotification(args, requiresSocialFeatures = true) {
            override val muteable = true

            /**
             * Identity is the inviter, the link and the token; name, image, application and keys
             * are ignored.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other?.javaClass != javaClass) return false
                other as InviteToPlay
                if (inviterAccountId != other.inviterAccountId) return false
                if (link != other.link) return false
                if (token != other.token) return false
                return true
            }

            override fun hashCode(): Int {
                var result = inviterAccountId.hashCode()
                result = 31 * result + link.hashCode()
                result = 31 * result + token.hashCode()
                return result
            }

            /**
             * Labels inviterAccountId as scid in the printed text and leaves out the token and
             * keys.
             */
            override fun toString(): String {
                return "InviteToPlay(scid='$inviterAccountId', link='$link', name=$inviterName)"
            }

            companion object {
                fun parse(data: JSONObject, args: Args): InviteToPlay? {
                    val inviterAccountId = data.opt("inviterAccountId") as? String ?: return null
                    val link = data.opt("link") as? String ?: return null
                    // The application string must be present and also accepted by IdApp.parse; a
                    // null from either step rejects the invite.
                    val application =
                        (data.opt("inviterApplication") as? String)
                            ?.let { IdApp.parse(it) } ?: return null
                    val token = data.opt("token") as? String ?: return null
                    val messageKey = data.opt("messageKey") as? String ?: return null
                    val buttonKey = data.opt("buttonKey") as? String ?: return null

                    // Name and both image fields are optional, and the image object is built even
                    // when both image strings are null.
                    val inviterName = data.opt("inviterName") as? String
                    val avatarImage = data.opt("inviterAvatarImage") as? String
                    val imageUrl = data.opt("inviterImageURL") as? String

                    return InviteToPlay(
                        inviterAccountId = inviterAccountId,
                        inviterName = inviterName,
                        inviterImage = IdImage(avatarImage, imageUrl),
                        link = link,
                        inviterApplication = application,
                        messageKey = messageKey,
                        buttonKey = buttonKey,
                        token = token,
                        args = args,
                    )
                }

                fun parse(data: ByteString, args: Args): InviteToPlay? {
                    val notification =
                        try {
                            NotificationInviteToPlay.parseFrom(data)
                        } catch (e: Exception) {
                            null
                        } ?: return null

                    // Every required string must be non-empty, because unset protobuf strings read
                    // as empty.
                    val inviterAccountId =
                        notification.inviterAccountId?.takeIf { it.isNotEmpty() } ?: return null
                    val link = notification.link?.takeIf { it.isNotEmpty() } ?: return null
                    // A non-empty application string still has to pass IdApp.parse. Both null
                    // cases return from this method.
                    val application =
                        IdApp.parse(notification.inviterApplication?.takeIf { it.isNotEmpty() } ?: return null)
                            ?: return null
                    val token = notification.token?.takeIf { it.isNotEmpty() } ?: return null
                    val messageKey = notification.messageKey?.takeIf { it.isNotEmpty() } ?: return null
                    val buttonKey = notification.buttonKey?.takeIf { it.isNotEmpty() } ?: return null
                    val inviterName = notification.inviterName?.takeIf { it.isNotEmpty() }
                    // The image message comes back as a default instance when unset, so its empty
                    // strings are mapped to null on the next two lines.
                    val inviterImage = notification.inviterImage
                    val avatarImage = inviterImage.avatarImage?.takeIf { it.isNotEmpty() }
                    val imageUrl = inviterImage.imageUrl?.takeIf { it.isNotEmpty() }

                    return InviteToPlay(
                        inviterAccountId = inviterAccountId,
                        inviterName = inviterName,
                        inviterImage = IdImage(avatarImage, imageUrl),
                        link = link,
                        inviterApplication = application,
                        messageKey = messageKey,
                        buttonKey = buttonKey,
                        token = token,
                        args = args,
                    )
                }
            }
        }
    }

    /**
     * Reports that an invited account rejected an invitation, holding only that account's id. It
     * sits outside VisibleNotification and so has no display flags.
     */
    class InviteToPlayRejected(
        val inviteeAccountId: String,
        args: Args,
    ) : IdNotification(
            args.pid,
            args.pt,
            args.issuedAt,
            args.expiration,
            args.notBefore,
        ) {
        companion object {
            fun parse(data: JSONObject, args: Args): InviteToPlayRejected? {
                val inviteeAccountId = data.opt("inviteeAccountId") as? String ?: return null
                return InviteToPlayRejected(inviteeAccountId, args)
            }

            fun parse(data: ByteString, args: Args): InviteToPlayRejected? {
                val notification =
                    try {
                        NotificationInviteToPlayRejected.parseFrom(data)
                    } catch (e: Exception) {
                        null
                    } ?: return null

                // An unset protobuf id reads as empty and is rejected like a missing one.
                val inviteeAccountId =
                    notification.inviteeAccountId?.takeIf { it.isNotEmpty() } ?: return null

                return InviteToPlayRejected(inviteeAccountId, args)
            }
        }
    }

    /**
     * Holds the two entry points: one for a token string and one for a decoded protocol message.
     * They differ in where the base values come from.
     */
    companion object {
        /**
         * The type and data come from the "payload" object inside the token body, while pid, pt,
         * "iat" and "exp" come from the body itself. Any missing piece returns null before
         * dispatch.
         */
        fun parse(notificationToken: String): IdNotification? {
            // A null result from JwtUtil.getBody ends parsing.
            val body = JwtUtil.getBody(notificationToken) ?: return null
            val payload = body.optJSONObject("payload") ?: return null
            // Upper-casing with Locale.US makes "friend_removed" match "FRIEND_REMOVED" and avoids
            // locale-specific case rules changing letters.
            val type = (payload.opt("type") as? String)?.toUpperCase(Locale.US) ?: return null
            val data = payload.optJSONObject("data") ?: return null
            // Both values are optional strings, but the next check requires at least one. For
            // example, pt alone is enough, while neither one yields null.
            val pid = body.opt("pid") as? String
            val pt = body.opt("pt") as? String
            if (pid == null && pt == null) return null

            // Timestamps are in seconds; integers and longs are both accepted
            val issuedAt =
                when (val value = body.opt("iat")) {
                    is Int -> value.toLong()
                    is Long -> value
                    else -> null
                }?.let { Date(it * 1000) } ?: Date()
            // Without an expiration the notification stays valid for one day
            val expiration =
                when (val value = body.opt("exp")) {
                    is Int -> value.toLong()
                    is Long -> value
                    else -> null
                }?.let { Date(it * 1000) } ?: Date().apply { time += 86400000 }
            // notBefore comes from the payload, not from the token body
            val notBefore =
                when (val value = payload.opt("notBefore")) {
                    is Int -> value.toLong()
                    is Long -> value
                    else -> null
                }?.let { Date(it * 1000) } ?: Date()

            // The same Args instance is handed to whichever subclass parser the type selects.
            val args = Args(pid, pt, issuedAt, expiration, notBefore)
            // Several type strings differ from the class names: "ITEMS_ADDED_V1" builds
            // PurchasesReceived and "DONATION_RECEIVED_V1" builds DonationReceived. An unknown
            // type returns null.
            return when (type) {
                "FRIEND_REQUEST_ACCEPTED" -> FriendRequestAccepted.parse(data, args)
                "ITEMS_ADDED_V1" -> PurchasesReceived.parse(data, args)
                "DONATION_REJECTED" -> DonationRejected.parse(data, args)
                "FRIEND_REQUEST_CANCELLED" -> FriendRequestCancelled.parse(data, args)
                "INVITE_TO_PLAY" -> VisibleNotification.InviteToPlay.parse(data, args)
                "FRIEND_REQUEST_REJECTED" -> FriendRequestRejected.parse(data, args)
                "FRIEND_REQUEST_CREATED" -> VisibleNotification.FriendRequestCreated.parse(data, args)
                "PROMOTION_V1" -> VisibleNotification.PromotionV1.parse(data, args)
                "INVITE_TO_PLAY_REJECTED" -> InviteToPlayRejected.parse(data, args)
                "DONATION_RECEIVED_V1" -> VisibleNotification.DonationReceived.parse(data, args)
                "FRIEND_REMOVED" -> FriendRemoved.parse(data, args)
                "DONATION_ACCEPTED" -> DonationAccepted.parse(data, args)
                "PROMOTION" -> VisibleNotification.Promotion.parse(data, args)
                "CUSTOM" -> VisibleNotification.Custom.parse(data, args)
                "ADD_IN_GAME_FRIENDS" -> VisibleNotification.AddIngameFriends.parse(data, args)
                "FRIEND_REQUESTS_PENDING" -> VisibleNotification.FriendRequestsPending.parse(data, args)
                else -> null
            }
        }

        /**
         * Unlike the token path, pid and pt come from the shared configuration rather than from
         * the message. The three timestamps come from the message through date.
         */
        fun parse(message: NotificationMessage): IdNotification? {
            val args =
                Args(
                    pid = SupercellId.sharedServices.configuration.gameAccountPid,
                    pt = SupercellId.sharedServices.configuration.gameAccountPt,
                    issuedAt = date(message.issuedAt),
                    expiration = date(message.expiration),
                    notBefore = date(message.notBefore),
                )
            // Each recognised kind passes the raw data bytes to the matching ByteString overload.
            // Any other kind returns null, as does any parser that rejects its bytes.
            return when (message.kind) {
                NotificationKind.INVITE_TO_PLAY -> VisibleNotification.InviteToPlay.parse(message.data, args)
                NotificationKind.FRIEND_REQUEST_CREATED -> VisibleNotification.FriendRequestCreated.parse(message.data, args)
                NotificationKind.FRIEND_REQUEST_ACCEPTED -> FriendRequestAccepted.parse(message.data, args)
                NotificationKind.FRIEND_REQUEST_REJECTED -> FriendRequestRejected.parse(message.data, args)
                NotificationKind.FRIEND_REQUEST_CANCELLED -> FriendRequestCancelled.parse(message.data, args)
                NotificationKind.FRIEND_REMOVED -> FriendRemoved.parse(message.data, args)
                NotificationKind.FRIEND_REQUESTS_PENDING -> VisibleNotification.FriendRequestsPending.parse(message.data, args)
                NotificationKind.ADD_IN_GAME_FRIENDS -> VisibleNotification.AddIngameFriends.parse(message.data, args)
                NotificationKind.PROMOTION -> VisibleNotification.Promotion.parse(message.data, args)
                NotificationKind.PROMOTION_V1 -> VisibleNotification.PromotionV1.parse(message.data, args)
                NotificationKind.DONATION_ACCEPTED -> DonationAccepted.parse(message.data, args)
                NotificationKind.DONATION_REJECTED -> DonationRejected.parse(message.data, args)
                NotificationKind.DONATION_RECEIVED_V1 -> VisibleNotification.DonationReceived.parse(message.data, args)
                NotificationKind.ITEMS_ADDED_V1 -> PurchasesReceived.parse(message.data, args)
                NotificationKind.CUSTOM -> VisibleNotification.Custom.parse(message.data, args)
                NotificationKind.INVITE_TO_PLAY_REJECTED -> InviteToPlayRejected.parse(message.data, args)
                else -> null
            }
        }
    }
}
