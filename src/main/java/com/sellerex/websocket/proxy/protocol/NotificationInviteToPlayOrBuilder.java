/*
 * Read-only view shared by the invite message and its builder, so callers read the seven string
 * fields, as text or UTF-8 bytes, and the optional image either way.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationInviteToPlayOrBuilder extends MessageLiteOrBuilder {
    String getButtonKey();

    ByteString getButtonKeyBytes();

    String getInviterAccountId();

    ByteString getInviterAccountIdBytes();

    String getInviterApplication();

    ByteString getInviterApplicationBytes();

    IdImage getInviterImage();

    String getInviterName();

    ByteString getInviterNameBytes();

    String getLink();

    ByteString getLinkBytes();

    String getMessageKey();

    ByteString getMessageKeyBytes();

    String getToken();

    ByteString getTokenBytes();

    /**
     * Only way to detect an unset image, since getInviterImage returns the default IdImage rather
     * than null.
     */
    boolean hasInviterImage();
}
