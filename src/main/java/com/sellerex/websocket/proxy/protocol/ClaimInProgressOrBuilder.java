package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder; an unset claim token reads as empty, never null.
 */
public interface ClaimInProgressOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string claim_token = 1;</code>
   * @return The claimToken.
   */
  String getClaimToken();
  /**
   * <code>string claim_token = 1;</code>
   * @return The bytes for claimToken.
   */
  ByteString
      getClaimTokenBytes();
}
