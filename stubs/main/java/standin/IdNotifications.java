// Stands in for the SDK's server (the game's sign-in and social service): the notifications it sends
// when something happens to an account, as the data of a push token and as a websocket frame
// (a ServerMessage of kind NOTIFICATION holding a NotificationMessage). Not a rebuild.
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.protobuf.MessageLite;
import com.google.protobuf.Timestamp;
import com.sellerex.websocket.proxy.protocol.ClientToken;
import com.sellerex.websocket.proxy.protocol.DonationReceived;
import com.sellerex.websocket.proxy.protocol.IdFriend;
import com.sellerex.websocket.proxy.protocol.IdImage;
import com.sellerex.websocket.proxy.protocol.IdShopItem;
import com.sellerex.websocket.proxy.protocol.IdShopItemStatus;
import com.sellerex.websocket.proxy.protocol.NotificationDonationAccepted;
import com.sellerex.websocket.proxy.protocol.NotificationDonationReceived;
import com.sellerex.websocket.proxy.protocol.NotificationDonationRejected;
import com.sellerex.websocket.proxy.protocol.NotificationFriendRemoved;
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestAccepted;
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestCancelled;
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestCreated;
import com.sellerex.websocket.proxy.protocol.NotificationFriendRequestRejected;
import com.sellerex.websocket.proxy.protocol.NotificationInviteToPlay;
import com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayRejected;
import com.sellerex.websocket.proxy.protocol.NotificationMessage;
import com.sellerex.websocket.proxy.protocol.NotificationMessage.NotificationKind;
import com.sellerex.websocket.proxy.protocol.ServerMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** Called by IdBackend while it holds its lock. */
final class IdNotifications {
    private static final long LIFETIME_SECONDS = 86400;

    private IdNotifications() {
    }

    /** The token inside a websocket's client token (base64url of a ClientToken), or null. */
    static String clientTokenValue(String encoded) {
        try {
            return ClientToken.parseFrom(Base64.getUrlDecoder().decode(encoded)).getToken();
        } catch (Exception e) {
            return null;
        }
    }

    static void friendRequestCreated(IdBackend backend, IdBackend.Account to, IdBackend.Account from) {
        send(backend, to, NotificationKind.FRIEND_REQUEST_CREATED, json(backend, from), NotificationFriendRequestCreated.newBuilder()
                .setScid(from.scid).setName(orEmpty(from.name)).setImage(image(from)).build());
    }

    static void friendRequestAccepted(IdBackend backend, IdBackend.Account to, IdBackend.Account friend) {
        send(backend, to, NotificationKind.FRIEND_REQUEST_ACCEPTED, json(backend, friend), NotificationFriendRequestAccepted.newBuilder()
                .setFriend(IdFriend.newBuilder().setSupercellId(friend.scid).setName(orEmpty(friend.name)).setImage(image(friend))).build());
    }

    static void friendRequestCancelled(IdBackend backend, IdBackend.Account to, IdBackend.Account from) {
        send(backend, to, NotificationKind.FRIEND_REQUEST_CANCELLED, scid(from),
                NotificationFriendRequestCancelled.newBuilder().setScid(from.scid).build());
    }

    static void friendRequestRejected(IdBackend backend, IdBackend.Account to, IdBackend.Account from) {
        send(backend, to, NotificationKind.FRIEND_REQUEST_REJECTED, scid(from),
                NotificationFriendRequestRejected.newBuilder().setScid(from.scid).build());
    }

    static void friendRemoved(IdBackend backend, IdBackend.Account to, IdBackend.Account from) {
        send(backend, to, NotificationKind.FRIEND_REMOVED, scid(from),
                NotificationFriendRemoved.newBuilder().setScid(from.scid).build());
    }

    static void inviteToPlay(IdBackend backend, IdBackend.Account to, IdBackend.Account inviter, String type, String payload) {
        String token = backend.newId("n");
        String application = backend.lastGame(inviter);
        String link = inviter.lastGame + "://invite?type=" + encode(type) + "&payload=" + encode(payload) + "&scid=" + encode(inviter.scid);
        JSONObject data = new JSONObject();
        try {
            data.put("inviterAccountId", inviter.scid).put("link", link).put("inviterApplication", application)
                    .put("token", token).put("messageKey", "invite_to_play_message").put("buttonKey", "invite_to_play_btn")
                    .putOpt("inviterName", inviter.name).putOpt("inviterAvatarImage", inviter.avatarImage)
                    .putOpt("inviterImageURL", inviter.imageUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(backend, to, NotificationKind.INVITE_TO_PLAY, data, NotificationInviteToPlay.newBuilder()
                .setInviterAccountId(inviter.scid).setInviterName(orEmpty(inviter.name)).setLink(link)
                .setInviterApplication(application).setMessageKey("invite_to_play_message").setButtonKey("invite_to_play_btn")
                .setToken(token).setInviterImage(image(inviter)).build(), token);
    }

    static void inviteToPlayRejected(IdBackend backend, IdBackend.Account inviter, IdBackend.Account invitee) {
        JSONObject data = new JSONObject();
        try {
            data.put("inviteeAccountId", invitee.scid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(backend, inviter, NotificationKind.INVITE_TO_PLAY_REJECTED, data,
                NotificationInviteToPlayRejected.newBuilder().setInviteeAccountId(invitee.scid).build());
    }

    static void donationReceived(IdBackend backend, IdBackend.Account receiver, IdBackend.Item item) {
        String token = backend.newId("n");
        JSONObject data;
        try {
            data = backend.item(item).put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject status = data.optJSONObject("status");
        DonationReceived.Builder received = DonationReceived.newBuilder()
                .setFromScid(item.donator)
                .setName(status.optString("donatorProfileName", ""))
                .setImage(IdImage.newBuilder().setAvatarImage(status.optString("donatorProfileAvatarImage", ""))
                        .setImageUrl(status.optString("donatorProfileImageURL", "")))
                .setTimestamp(timestamp(item.timestamp / 1000));
        IdShopItem shopItem = IdShopItem.newBuilder().setId(item.id).setProductId(item.productId)
                .setType(IdShopItem.IdShopItemType.SEASON_PASS).addAllApplications(item.applications)
                .setStatus(IdShopItemStatus.newBuilder().setType(IdShopItemStatus.IdShopItemStatusType.DONATION_RECEIVED)
                        .setDonationReceived(received))
                .build();
        send(backend, receiver, NotificationKind.DONATION_RECEIVED_V1, data,
                NotificationDonationReceived.newBuilder().setToken(token).setShopItem(shopItem).build(), token);
    }

    static void donationAccepted(IdBackend backend, IdBackend.Account donator, String id) {
        send(backend, donator, NotificationKind.DONATION_ACCEPTED, id(id), NotificationDonationAccepted.newBuilder().setId(id).build());
    }

    static void donationRejected(IdBackend backend, IdBackend.Account donator, String id) {
        send(backend, donator, NotificationKind.DONATION_REJECTED, id(id), NotificationDonationRejected.newBuilder().setId(id).build());
    }

    private static void send(IdBackend backend, IdBackend.Account to, NotificationKind kind, JSONObject data, MessageLite message) {
        String token = backend.newId("n");
        try {
            data.put("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(backend, to, kind, data, message, token);
    }

    private static void send(IdBackend backend, IdBackend.Account to, NotificationKind kind, JSONObject data, MessageLite message, String token) {
        long now = System.currentTimeMillis() / 1000;
        NotificationMessage notification = NotificationMessage.newBuilder()
                .setKind(kind)
                .setIssuedAt(timestamp(now))
                .setExpiration(timestamp(now + LIFETIME_SECONDS))
                .setNotBefore(timestamp(now))
                .setData(message.toByteString())
                .build();
        byte[] frame = ServerMessage.newBuilder()
                .setKind(ServerMessage.MessageKind.NOTIFICATION)
                .setData(notification.toByteString())
                .build()
                .toByteArray();
        backend.notify(to, kind.name(), data, frame, token);
    }

    private static JSONObject json(IdBackend backend, IdBackend.Account account) {
        try {
            return backend.image(new JSONObject(), account);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject scid(IdBackend.Account account) {
        try {
            return new JSONObject().put("scid", account.scid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject id(String id) {
        try {
            return new JSONObject().put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IdImage image(IdBackend.Account account) {
        return IdImage.newBuilder().setAvatarImage(orEmpty(account.avatarImage)).setImageUrl(orEmpty(account.imageUrl)).build();
    }

    private static Timestamp timestamp(long seconds) {
        return Timestamp.newBuilder().setSeconds(seconds).build();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
