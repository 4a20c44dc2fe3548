/*
 * Read-only view of a notification's kind, timestamps and payload, shared by NotificationMessage
 * and its Builder so both are read the same way.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public interface NotificationMessageOrBuilder extends MessageLiteOrBuilder {
    ByteString getData();

    Timestamp getExpiration();

    Timestamp getIssuedAt();

    /**
     * An unlisted number such as 99 reads as UNRECOGNIZED here, while getKindValue returns 99
     * itself.
     */
    NotificationMessage.NotificationKind getKind();

    int getKindValue();

    Timestamp getNotBefore();

    /**
     * Unset timestamps read as the default Timestamp, so these checks are the only way to tell
     * unset from zero.
     */
    boolean hasExpiration();

    boolean hasIssuedAt();

    boolean hasNotBefore();
}
