/*
 * Read-only accessors for an ordered list of presence statuses, implemented by both the message
 * and its builder.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface PresenceMessageOrBuilder extends MessageLiteOrBuilder {
    PresenceStatus getPresences(int i);

    int getPresencesCount();

    List<PresenceStatus> getPresencesList();
}
