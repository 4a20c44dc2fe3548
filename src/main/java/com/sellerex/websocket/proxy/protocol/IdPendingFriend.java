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

public final class IdPendingFriend extends
        GeneratedMessageLite<IdPendingFriend, IdPendingFriend.Builder> implements
        IdPendingFriendOrBuilder {
  private IdPendingFriend() {
    scid_ = "";
    name_ = "";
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

  public static final int NAME_FIELD_NUMBER = 2;
  private String name_;
  /**
   * <code>string name = 2;</code>
   *
   * @return The name.
   */
  @Override
  public String getName() {
    return name_;
  }

  /**
   * <code>string name = 2;</code>
   *
   * @return The bytes for name.
   */
  @Override
  public ByteString getNameBytes() {
    return ByteString.copyFromUtf8(name_);
  }

  /**
   * <code>string name = 2;</code>
   * @param value The name to set.
   */
  private void setName(
      String value) {
    value.getClass();
    name_ = value;
  }

  /**
   * <code>string name = 2;</code>
   */
  private void clearName() {
    name_ = getDefaultInstance().getName();
  }

  /**
   * <code>string name = 2;</code>
   * @param value The bytes for name to set.
   */
  private void setNameBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    name_ = value.toStringUtf8();
  }

  public static final int IMAGE_FIELD_NUMBER = 3;
  private IdImage image_;
  /**
   * <code>.IdImage image = 3;</code>
   */
  @Override
  public boolean hasImage() {
    return image_ != null;
  }
  /**
   * <code>.IdImage image = 3;</code>
   */
  @Override
  public IdImage getImage() {
    return image_ == null ? IdImage.getDefaultInstance() : image_;
  }
  /**
   * <code>.IdImage image = 3;</code>
   */
  private void setImage(IdImage value) {
    value.getClass();
    image_ = value;
  }
  /**
   * <code>.IdImage image = 3;</code>
   */
  private void mergeImage(IdImage value) {
    value.getClass();
    if (image_ != null &&
        image_ != IdImage.getDefaultInstance()) {
      image_ =
        IdImage.newBuilder(image_).mergeFrom(value).buildPartial();
    } else {
      image_ = value;
    }
  }
  /**
   * <code>.IdImage image = 3;</code>
   */
  private void clearImage() {
    image_ = null;
  }

  public static IdPendingFriend parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdPendingFriend parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdPendingFriend parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdPendingFriend parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdPendingFriend parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdPendingFriend parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdPendingFriend parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdPendingFriend parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdPendingFriend parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdPendingFriend parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdPendingFriend parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdPendingFriend parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdPendingFriend prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        IdPendingFriend, Builder> implements
      IdPendingFriendOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.IdPendingFriend.newBuilder()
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

    /**
     * <code>string name = 2;</code>
     *
     * @return The name.
     */
    @Override
    public String getName() {
      return instance.getName();
    }
    /**
     * <code>string name = 2;</code>
     *
     * @return The bytes for name.
     */
    @Override
    public ByteString getNameBytes() {
      return instance.getNameBytes();
    }
    /**
     * <code>string name = 2;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    /**
     * <code>string name = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      copyOnWrite();
      instance.clearName();
      return this;
    }
    /**
     * <code>string name = 2;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        ByteString value) {
      copyOnWrite();
      instance.setNameBytes(value);
      return this;
    }

    /**
     * <code>.IdImage image = 3;</code>
     */
    @Override
    public boolean hasImage() {
      return instance.hasImage();
    }
    /**
     * <code>.IdImage image = 3;</code>
     */
    @Override
    public IdImage getImage() {
      return instance.getImage();
    }
    /**
     * <code>.IdImage image = 3;</code>
     */
    public Builder setImage(IdImage value) {
      copyOnWrite();
      instance.setImage(value);
      return this;
    }
    /**
     * <code>.IdImage image = 3;</code>
     */
    public Builder setImage(
        IdImage.Builder builderForValue) {
      copyOnWrite();
      instance.setImage(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdImage image = 3;</code>
     */
    public Builder mergeImage(IdImage value) {
      copyOnWrite();
      instance.mergeImage(value);
      return this;
    }
    /**
     * <code>.IdImage image = 3;</code>
     */
    public Builder clearImage() {  copyOnWrite();
      instance.clearImage();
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
        return new IdPendingFriend();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "scid_",
            "name_",
            "image_",
          };
          String info =
              "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<IdPendingFriend> parser = PARSER;
        if (parser == null) {
          synchronized (IdPendingFriend.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdPendingFriend>(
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


  private static final IdPendingFriend DEFAULT_INSTANCE;
  static {
    IdPendingFriend defaultInstance = new IdPendingFriend();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdPendingFriend.class, defaultInstance);
  }

  public static IdPendingFriend getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<IdPendingFriend> PARSER;

  public static Parser<IdPendingFriend> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
