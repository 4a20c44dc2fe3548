package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder. getKind gives UNRECOGNIZED where getKindValue keeps the raw
 * number; unset data reads as ByteString.EMPTY.
 */
public interface ServerMessageOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>.ServerMessage.MessageKind kind = 1;</code>
   * @return The enum numeric value on the wire for kind.
   */
  int getKindValue();
  /**
   * <code>.ServerMessage.MessageKind kind = 1;</code>
   * @return The kind.
   */
  ServerMessage.MessageKind getKind();

  /**
   * <code>bytes data = 2;</code>
   * @return The data.
   */
  ByteString getData();
}
