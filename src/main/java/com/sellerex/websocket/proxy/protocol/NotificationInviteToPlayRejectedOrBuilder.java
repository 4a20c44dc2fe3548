package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Shared by the message and its Builder; an unset invitee account id reads as empty, never null.
 */
public interface NotificationInviteToPlayRejectedOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string invitee_account_id = 1;</code>
   * @return The inviteeAccountId.
   */
  String getInviteeAccountId();
  /**
   * <code>string invitee_account_id = 1;</code>
   * @return The bytes for inviteeAccountId.
   */
  ByteString
      getInviteeAccountIdBytes();
}
