/*
 * Read-only accessors shared by the message and its builder, so callers can read the eight string
 * fields from either one; each field has a String getter and a ByteString getter.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface NotificationPromotionOrBuilder extends MessageLiteOrBuilder {
    String getBgImageKey();

    /**
     * In both implementations this encodes the current string as UTF-8 anew on every call.
     */
    ByteString getBgImageKeyBytes();

    String getDismissKey();

    ByteString getDismissKeyBytes();

    String getIconKey();

    ByteString getIconKeyBytes();

    String getLink();

    ByteString getLinkBytes();

    String getMessageKey();

    ByteString getMessageKeyBytes();

    String getOpenKey();

    ByteString getOpenKeyBytes();

    String getTargetApplication();

    ByteString getTargetApplicationBytes();

    String getToken();

    ByteString getTokenBytes();
}
