package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. getPlatform gives UNRECOGNIZED where getPlatformValue keeps
 * the raw number; unset strings read as empty.
 */
public interface ClientTokenOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>int32 version = 1;</code>
   * @return The version.
   */
  int getVersion();

  /**
   * <code>int32 sdk_version = 2;</code>
   * @return The sdkVersion.
   */
  int getSdkVersion();

  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @return The enum numeric value on the wire for platform.
   */
  int getPlatformValue();
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @return The platform.
   */
  ClientToken.Platform getPlatform();

  /**
   * <code>string token = 4;</code>
   * @return The token.
   */
  String getToken();
  /**
   * <code>string token = 4;</code>
   * @return The bytes for token.
   */
  ByteString
      getTokenBytes();

  /**
   * <code>string language = 5;</code>
   * @return The language.
   */
  String getLanguage();
  /**
   * <code>string language = 5;</code>
   * @return The bytes for language.
   */
  ByteString
      getLanguageBytes();
}
