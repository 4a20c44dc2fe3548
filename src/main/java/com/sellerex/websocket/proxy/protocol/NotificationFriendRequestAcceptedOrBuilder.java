/*
 * Read accessors for the optional friend field; hasFriend tells unset from default.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationFriendRequestAcceptedOrBuilder extends MessageLiteOrBuilder {
   boolean hasFriend();

   IdFriend getFriend();
}
