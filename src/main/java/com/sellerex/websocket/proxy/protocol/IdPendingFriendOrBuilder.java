package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. Unset strings read as empty; an unset image reads as the
 * default IdImage, so only hasImage tells whether it was set.
 */
public interface IdPendingFriendOrBuilder extends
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

  /**
   * <code>string name = 2;</code>
   * @return The name.
   */
  String getName();
  /**
   * <code>string name = 2;</code>
   * @return The bytes for name.
   */
  ByteString
      getNameBytes();

  /**
   * <code>.IdImage image = 3;</code>
   * @return Whether the image field is set.
   */
  boolean hasImage();
  /**
   * <code>.IdImage image = 3;</code>
   * @return The image.
   */
  IdImage getImage();
}
