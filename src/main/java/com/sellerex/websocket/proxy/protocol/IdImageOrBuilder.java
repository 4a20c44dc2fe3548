package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. Unset image fields read as empty strings, never null.
 */
public interface IdImageOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string avatar_image = 1;</code>
   * @return The avatarImage.
   */
  String getAvatarImage();
  /**
   * <code>string avatar_image = 1;</code>
   * @return The bytes for avatarImage.
   */
  ByteString
      getAvatarImageBytes();

  /**
   * <code>string image_url = 2;</code>
   * @return The imageUrl.
   */
  String getImageUrl();
  /**
   * <code>string image_url = 2;</code>
   * @return The bytes for imageUrl.
   */
  ByteString
      getImageUrlBytes();
}
