/*
 * Read-only scid accessors, as text or UTF-8 bytes, shared by message and builder.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationFriendRequestCancelledOrBuilder extends MessageLiteOrBuilder {
   String getScid();

   ByteString getScidBytes();
}
