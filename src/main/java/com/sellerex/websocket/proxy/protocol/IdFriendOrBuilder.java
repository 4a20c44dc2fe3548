package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. Unset strings read as empty; an unset image reads as the
 * default IdImage, so only hasImage tells whether it was set.
 */
public interface IdFriendOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string supercell_id = 1;</code>
   * @return The supercellId.
   */
  String getSupercellId();
  /**
   * <code>string supercell_id = 1;</code>
   * @return The bytes for supercellId.
   */
  ByteString
      getSupercellIdBytes();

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
