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

public final class ClaimInProgress extends
        GeneratedMessageLite<ClaimInProgress, ClaimInProgress.Builder> implements
        ClaimInProgressOrBuilder {
  private ClaimInProgress() {
    claimToken_ = "";
  }

  public static final int CLAIM_TOKEN_FIELD_NUMBER = 1;
  private String claimToken_;
  /**
   * <code>string claim_token = 1;</code>
   *
   * @return The claimToken.
   */
  @Override
  public String getClaimToken() {
    return claimToken_;
  }

  /**
   * <code>string claim_token = 1;</code>
   *
   * @return The bytes for claimToken.
   */
  @Override
  public ByteString getClaimTokenBytes() {
    return ByteString.copyFromUtf8(claimToken_);
  }

  /**
   * <code>string claim_token = 1;</code>
   * @param value The claimToken to set.
   */
  private void setClaimToken(
      String value) {
    value.getClass();
    claimToken_ = value;
  }

  /**
   * <code>string claim_token = 1;</code>
   */
  private void clearClaimToken() {
    claimToken_ = getDefaultInstance().getClaimToken();
  }

  /**
   * <code>string claim_token = 1;</code>
   * @param value The bytes for claimToken to set.
   */
  private void setClaimTokenBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    claimToken_ = value.toStringUtf8();
  }

  public static ClaimInProgress parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClaimInProgress parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClaimInProgress parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClaimInProgress parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClaimInProgress parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClaimInProgress parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClaimInProgress parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ClaimInProgress parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ClaimInProgress parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ClaimInProgress parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ClaimInProgress parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ClaimInProgress parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ClaimInProgress prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        ClaimInProgress, Builder> implements
      ClaimInProgressOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.ClaimInProgress.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string claim_token = 1;</code>
     *
     * @return The claimToken.
     */
    @Override
    public String getClaimToken() {
      return instance.getClaimToken();
    }
    /**
     * <code>string claim_token = 1;</code>
     *
     * @return The bytes for claimToken.
     */
    @Override
    public ByteString getClaimTokenBytes() {
      return instance.getClaimTokenBytes();
    }
    /**
     * <code>string claim_token = 1;</code>
     * @param value The claimToken to set.
     * @return This builder for chaining.
     */
    public Builder setClaimToken(
        String value) {
      copyOnWrite();
      instance.setClaimToken(value);
      return this;
    }
    /**
     * <code>string claim_token = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearClaimToken() {
      copyOnWrite();
      instance.clearClaimToken();
      return this;
    }
    /**
     * <code>string claim_token = 1;</code>
     * @param value The bytes for claimToken to set.
     * @return This builder for chaining.
     */
    public Builder setClaimTokenBytes(
        ByteString value) {
      copyOnWrite();
      instance.setClaimTokenBytes(value);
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
        return new ClaimInProgress();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "claimToken_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ClaimInProgress> parser = PARSER;
        if (parser == null) {
          synchronized (ClaimInProgress.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ClaimInProgress>(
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


  private static final ClaimInProgress DEFAULT_INSTANCE;
  static {
    ClaimInProgress defaultInstance = new ClaimInProgress();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      ClaimInProgress.class, defaultInstance);
  }

  public static ClaimInProgress getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<ClaimInProgress> PARSER;

  public static Parser<ClaimInProgress> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
