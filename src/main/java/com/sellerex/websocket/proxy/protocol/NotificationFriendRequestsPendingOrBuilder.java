package com.sellerex.websocket.proxy.protocol;

import java.util.List;

/**
 * Read-only view implemented by both the message and its Builder. Unset fields read as defaults:
 * an empty token, zero count, false flag and an empty from list. getFrom throws when index is out
 * of range.
 */
public interface NotificationFriendRequestsPendingOrBuilder extends
        // @@protoc_insertion_point(interface_extends:NotificationFriendRequestsPending)
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * {@code string token = 1;}
     *
     * @return The token.
     */
    String getToken();

    /**
     * {@code string token = 1;}
     *
     * @return The bytes for token.
     */
    com.google.protobuf.ByteString
    getTokenBytes();

    /**
     * <code>int32 count = 2;</code>
     *
     * @return The count.
     */
    int getCount();

    /**
     * <code>bool only_new_requests = 3;</code>
     *
     * @return The onlyNewRequests.
     */
    boolean getOnlyNewRequests();

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    List<IdPendingFriend>
    getFromList();

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    IdPendingFriend getFrom(int index);

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    int getFromCount();
}
