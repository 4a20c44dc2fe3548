/*
 * Read-only accessors shared by the presence message and its builder, so either can be read
 * through one type.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface PresenceStatusOrBuilder extends MessageLiteOrBuilder {
    String getApp();

    ByteString getAppBytes();

    String getAppAccount();

    ByteString getAppAccountBytes();

    String getAppNickname();

    ByteString getAppNicknameBytes();

    /**
     * Scid and app account share one slot; this reports which is set, and the other's getter
     * returns an empty string.
     */
    PresenceStatus.IdCase getIdCase();

    boolean getOnline();

    String getScid();

    ByteString getScidBytes();

    boolean hasAppAccount();

    boolean hasScid();
}
