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

public final class DonationSent extends
        GeneratedMessageLite<DonationSent, DonationSent.Builder> implements
        DonationSentOrBuilder {
  private DonationSent() {
    scid_ = "";
  }

  public static final int SCID_FIELD_NUMBER = 1;
  private String scid_;
  /**
   * <code>string scid = 1;</code>
   *
   * @return The scid.
   */
  @Override
  public String getScid() {
    return scid_;
  }

  /**
   * <code>string scid = 1;</code>
   *
   * @return The bytes for scid.
   */
  @Override
  public ByteString getScidBytes() {
    return ByteString.copyFromUtf8(scid_);
  }

  /**
   * <code>string scid = 1;</code>
   * @param value The scid to set.
   */
  private void setScid(
      String value) {
    value.getClass();
    scid_ = value;
  }

  /**
   * <code>string scid = 1;</code>
   */
  private void clearScid() {
    scid_ = getDefaultInstance().getScid();
  }

  /**
   * <code>string scid = 1;</code>
   * @param value The bytes for scid to set.
   */
  private void setScidBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    scid_ = value.toStringUtf8();
  }

  public static DonationSent parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static DonationSent parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DonationSent parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static DonationSent parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DonationSent parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static DonationSent parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static DonationSent parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static DonationSent parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static DonationSent parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static DonationSent parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static DonationSent parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static DonationSent parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(DonationSent prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        DonationSent, Builder> implements
      DonationSentOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.DonationSent.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string scid = 1;</code>
     *
     * @return The scid.
     */
    @Override
    public String getScid() {
      return instance.getScid();
    }
    /**
     * <code>string scid = 1;</code>
     *
     * @return The bytes for scid.
     */
    @Override
    public ByteString getScidBytes() {
      return instance.getScidBytes();
    }
    /**
     * <code>string scid = 1;</code>
     * @param value The scid to set.
     * @return This builder for chaining.
     */
    public Builder setScid(
        String value) {
      copyOnWrite();
      instance.setScid(value);
      return this;
    }
    /**
     * <code>string scid = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearScid() {
      copyOnWrite();
      instance.clearScid();
      return this;
    }
    /**
     * <code>string scid = 1;</code>
     * @param value The bytes for scid to set.
     * @return This builder for chaining.
     */
    public Builder setScidBytes(
        ByteString value) {
      copyOnWrite();
      instance.setScidBytes(value);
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
        return new DonationSent();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "scid_",
          };
          String info =
              "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<DonationSent> parser = PARSER;
        if (parser == null) {
          synchronized (DonationSent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<DonationSent>(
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


  private static final DonationSent DEFAULT_INSTANCE;
  static {
    DonationSent defaultInstance = new DonationSent();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      DonationSent.class, defaultInstance);
  }

  public static DonationSent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<DonationSent> PARSER;

  public static Parser<DonationSent> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
