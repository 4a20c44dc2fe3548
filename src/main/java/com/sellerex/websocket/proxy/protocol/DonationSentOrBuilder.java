package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder; an unset scid reads as empty, never null.
 */
public interface DonationSentOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string scid = 1;</code>
   * @return The scid.
   */
  String getScid();
  /**
   * <code>string scid = 1;</code>
   * @return The bytes for scid.
   */
  ByteString
      getScidBytes();
}
