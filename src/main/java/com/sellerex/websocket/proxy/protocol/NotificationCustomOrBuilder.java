package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder; every unset key reads as empty, never null.
 */
public interface NotificationCustomOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string message_key = 1;</code>
   * @return The messageKey.
   */
  String getMessageKey();
  /**
   * <code>string message_key = 1;</code>
   * @return The bytes for messageKey.
   */
  ByteString
      getMessageKeyBytes();

  /**
   * <code>string button_key = 2;</code>
   * @return The buttonKey.
   */
  String getButtonKey();
  /**
   * <code>string button_key = 2;</code>
   * @return The bytes for buttonKey.
   */
  ByteString
      getButtonKeyBytes();

  /**
   * <code>string link = 3;</code>
   * @return The link.
   */
  String getLink();
  /**
   * <code>string link = 3;</code>
   * @return The bytes for link.
   */
  ByteString
      getLinkBytes();

  /**
   * <code>string logo_image_key = 4;</code>
   * @return The logoImageKey.
   */
  String getLogoImageKey();
  /**
   * <code>string logo_image_key = 4;</code>
   * @return The bytes for logoImageKey.
   */
  ByteString
      getLogoImageKeyBytes();

  /**
   * <code>string game_icon_key = 5;</code>
   * @return The gameIconKey.
   */
  String getGameIconKey();
  /**
   * <code>string game_icon_key = 5;</code>
   * @return The bytes for gameIconKey.
   */
  ByteString
      getGameIconKeyBytes();
}
