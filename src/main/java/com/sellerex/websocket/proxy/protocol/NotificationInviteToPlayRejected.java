package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class NotificationInviteToPlayRejected extends
        GeneratedMessageLite<NotificationInviteToPlayRejected, NotificationInviteToPlayRejected.Builder> implements
        NotificationInviteToPlayRejectedOrBuilder {
  private NotificationInviteToPlayRejected() {
    inviteeAccountId_ = "";
  }

  public static final int INVITEE_ACCOUNT_ID_FIELD_NUMBER = 1;
  private String inviteeAccountId_;
  /**
   * <code>string invitee_account_id = 1;</code>
   *
   * @return The inviteeAccountId.
   */
  @Override
  public String getInviteeAccountId() {
    return inviteeAccountId_;
  }

  /**
   * <code>string invitee_account_id = 1;</code>
   *
   * @return The bytes for inviteeAccountId.
   */
  @Override
  public ByteString getInviteeAccountIdBytes() {
    return ByteString.copyFromUtf8(inviteeAccountId_);
  }

  /**
   * <code>string invitee_account_id = 1;</code>
   * @param value The inviteeAccountId to set.
   */
  private void setInviteeAccountId(
      String value) {
    value.getClass();
    inviteeAccountId_ = value;
  }

  /**
   * <code>string invitee_account_id = 1;</code>
   */
  private void clearInviteeAccountId() {
    inviteeAccountId_ = getDefaultInstance().getInviteeAccountId();
  }

  /**
   * <code>string invitee_account_id = 1;</code>
   * @param value The bytes for inviteeAccountId to set.
   */
  private void setInviteeAccountIdBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    inviteeAccountId_ = value.toStringUtf8();
  }

  public static NotificationInviteToPlayRejected parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationInviteToPlayRejected parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayRejected parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationInviteToPlayRejected parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationInviteToPlayRejected prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NotificationInviteToPlayRejected, Builder> implements
      NotificationInviteToPlayRejectedOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayRejected.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string invitee_account_id = 1;</code>
     *
     * @return The inviteeAccountId.
     */
    @Override
    public String getInviteeAccountId() {
      return instance.getInviteeAccountId();
    }
    /**
     * <code>string invitee_account_id = 1;</code>
     *
     * @return The bytes for inviteeAccountId.
     */
    @Override
    public ByteString getInviteeAccountIdBytes() {
      return instance.getInviteeAccountIdBytes();
    }
    /**
     * <code>string invitee_account_id = 1;</code>
     * @param value The inviteeAccountId to set.
     * @return This builder for chaining.
     */
    public Builder setInviteeAccountId(
        String value) {
      copyOnWrite();
      instance.setInviteeAccountId(value);
      return this;
    }
    /**
     * <code>string invitee_account_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearInviteeAccountId() {
      copyOnWrite();
      instance.clearInviteeAccountId();
      return this;
    }
    /**
     * <code>string invitee_account_id = 1;</code>
     * @param value The bytes for inviteeAccountId to set.
     * @return This builder for chaining.
     */
    public Builder setInviteeAccountIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setInviteeAccountIdBytes(value);
      return this;
    }

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NotificationInviteToPlayRejected();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "inviteeAccountId_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NotificationInviteToPlayRejected> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationInviteToPlayRejected.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationInviteToPlayRejected>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final NotificationInviteToPlayRejected DEFAULT_INSTANCE;
  static {
    NotificationInviteToPlayRejected defaultInstance = new NotificationInviteToPlayRejected();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NotificationInviteToPlayRejected.class, defaultInstance);
  }

  public static NotificationInviteToPlayRejected getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<NotificationInviteToPlayRejected> PARSER;

  public static Parser<NotificationInviteToPlayRejected> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
