package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder; every unset field reads as empty, never null.
 */
public interface NotificationPromotionV1OrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string link = 1;</code>
   * @return The link.
   */
  String getLink();
  /**
   * <code>string link = 1;</code>
   * @return The bytes for link.
   */
  ByteString
      getLinkBytes();

  /**
   * <code>string token = 2;</code>
   * @return The token.
   */
  String getToken();
  /**
   * <code>string token = 2;</code>
   * @return The bytes for token.
   */
  ByteString
      getTokenBytes();

  /**
   * <code>string localizations_url = 3;</code>
   * @return The localizationsUrl.
   */
  String getLocalizationsUrl();
  /**
   * <code>string localizations_url = 3;</code>
   * @return The bytes for localizationsUrl.
   */
  ByteString
      getLocalizationsUrlBytes();

  /**
   * <code>string icon_url = 4;</code>
   * @return The iconUrl.
   */
  String getIconUrl();
  /**
   * <code>string icon_url = 4;</code>
   * @return The bytes for iconUrl.
   */
  ByteString
      getIconUrlBytes();

  /**
   * <code>string bg_image_url = 5;</code>
   * @return The bgImageUrl.
   */
  String getBgImageUrl();
  /**
   * <code>string bg_image_url = 5;</code>
   * @return The bytes for bgImageUrl.
   */
  ByteString
      getBgImageUrlBytes();
}
