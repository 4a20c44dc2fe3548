package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

/**
 * Shared by the message and its Builder. Unset strings read as empty; unset image and timestamp read
 * as their default instances, so only hasImage and hasTimestamp tell whether they were set.
 */
public interface DonationReceivedOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string from_scid = 1;</code>
   * @return The fromScid.
   */
  String getFromScid();
  /**
   * <code>string from_scid = 1;</code>
   * @return The bytes for fromScid.
   */
  ByteString
      getFromScidBytes();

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

  /**
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return Whether the timestamp field is set.
   */
  boolean hasTimestamp();
  /**
   * <code>.google.protobuf.Timestamp timestamp = 4;</code>
   * @return The timestamp.
   */
  Timestamp getTimestamp();
}
