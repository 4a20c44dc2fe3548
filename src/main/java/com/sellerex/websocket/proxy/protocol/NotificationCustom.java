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

public final class NotificationCustom extends
        GeneratedMessageLite<NotificationCustom, NotificationCustom.Builder> implements
        NotificationCustomOrBuilder {
  private NotificationCustom() {
    messageKey_ = "";
    buttonKey_ = "";
    link_ = "";
    logoImageKey_ = "";
    gameIconKey_ = "";
  }

  public static final int MESSAGE_KEY_FIELD_NUMBER = 1;
  private String messageKey_;
  /**
   * <code>string message_key = 1;</code>
   *
   * @return The messageKey.
   */
  @Override
  public String getMessageKey() {
    return messageKey_;
  }

  /**
   * <code>string message_key = 1;</code>
   *
   * @return The bytes for messageKey.
   */
  @Override
  public ByteString getMessageKeyBytes() {
    return ByteString.copyFromUtf8(messageKey_);
  }

  /**
   * <code>string message_key = 1;</code>
   * @param value The messageKey to set.
   */
  private void setMessageKey(
      String value) {
    value.getClass();
    messageKey_ = value;
  }

  /**
   * <code>string message_key = 1;</code>
   */
  private void clearMessageKey() {
    messageKey_ = getDefaultInstance().getMessageKey();
  }

  /**
   * <code>string message_key = 1;</code>
   * @param value The bytes for messageKey to set.
   */
  private void setMessageKeyBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    messageKey_ = value.toStringUtf8();
  }

  public static final int BUTTON_KEY_FIELD_NUMBER = 2;
  private String buttonKey_;
  /**
   * <code>string button_key = 2;</code>
   *
   * @return The buttonKey.
   */
  @Override
  public String getButtonKey() {
    return buttonKey_;
  }

  /**
   * <code>string button_key = 2;</code>
   *
   * @return The bytes for buttonKey.
   */
  @Override
  public ByteString getButtonKeyBytes() {
    return ByteString.copyFromUtf8(buttonKey_);
  }

  /**
   * <code>string button_key = 2;</code>
   * @param value The buttonKey to set.
   */
  private void setButtonKey(
      String value) {
    value.getClass();
    buttonKey_ = value;
  }

  /**
   * <code>string button_key = 2;</code>
   */
  private void clearButtonKey() {
    buttonKey_ = getDefaultInstance().getButtonKey();
  }

  /**
   * <code>string button_key = 2;</code>
   * @param value The bytes for buttonKey to set.
   */
  private void setButtonKeyBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    buttonKey_ = value.toStringUtf8();
  }

  public static final int LINK_FIELD_NUMBER = 3;
  private String link_;
  /**
   * <code>string link = 3;</code>
   *
   * @return The link.
   */
  @Override
  public String getLink() {
    return link_;
  }

  /**
   * <code>string link = 3;</code>
   *
   * @return The bytes for link.
   */
  @Override
  public ByteString getLinkBytes() {
    return ByteString.copyFromUtf8(link_);
  }

  /**
   * <code>string link = 3;</code>
   * @param value The link to set.
   */
  private void setLink(
      String value) {
    value.getClass();
    link_ = value;
  }

  /**
   * <code>string link = 3;</code>
   */
  private void clearLink() {
    link_ = getDefaultInstance().getLink();
  }

  /**
   * <code>string link = 3;</code>
   * @param value The bytes for link to set.
   */
  private void setLinkBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    link_ = value.toStringUtf8();
  }

  public static final int LOGO_IMAGE_KEY_FIELD_NUMBER = 4;
  private String logoImageKey_;
  /**
   * <code>string logo_image_key = 4;</code>
   *
   * @return The logoImageKey.
   */
  @Override
  public String getLogoImageKey() {
    return logoImageKey_;
  }

  /**
   * <code>string logo_image_key = 4;</code>
   *
   * @return The bytes for logoImageKey.
   */
  @Override
  public ByteString getLogoImageKeyBytes() {
    return ByteString.copyFromUtf8(logoImageKey_);
  }

  /**
   * <code>string logo_image_key = 4;</code>
   * @param value The logoImageKey to set.
   */
  private void setLogoImageKey(
      String value) {
    value.getClass();
    logoImageKey_ = value;
  }

  /**
   * <code>string logo_image_key = 4;</code>
   */
  private void clearLogoImageKey() {
    logoImageKey_ = getDefaultInstance().getLogoImageKey();
  }

  /**
   * <code>string logo_image_key = 4;</code>
   * @param value The bytes for logoImageKey to set.
   */
  private void setLogoImageKeyBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    logoImageKey_ = value.toStringUtf8();
  }

  public static final int GAME_ICON_KEY_FIELD_NUMBER = 5;
  private String gameIconKey_;
  /**
   * <code>string game_icon_key = 5;</code>
   *
   * @return The gameIconKey.
   */
  @Override
  public String getGameIconKey() {
    return gameIconKey_;
  }

  /**
   * <code>string game_icon_key = 5;</code>
   *
   * @return The bytes for gameIconKey.
   */
  @Override
  public ByteString getGameIconKeyBytes() {
    return ByteString.copyFromUtf8(gameIconKey_);
  }

  /**
   * <code>string game_icon_key = 5;</code>
   * @param value The gameIconKey to set.
   */
  private void setGameIconKey(
      String value) {
    value.getClass();
    gameIconKey_ = value;
  }

  /**
   * <code>string game_icon_key = 5;</code>
   */
  private void clearGameIconKey() {
    gameIconKey_ = getDefaultInstance().getGameIconKey();
  }

  /**
   * <code>string game_icon_key = 5;</code>
   * @param value The bytes for gameIconKey to set.
   */
  private void setGameIconKeyBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    gameIconKey_ = value.toStringUtf8();
  }

  public static NotificationCustom parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationCustom parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationCustom parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationCustom parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationCustom parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationCustom parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationCustom parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationCustom parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationCustom parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationCustom parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationCustom parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationCustom parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationCustom prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NotificationCustom, Builder> implements
      NotificationCustomOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.NotificationCustom.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string message_key = 1;</code>
     *
     * @return The messageKey.
     */
    @Override
    public String getMessageKey() {
      return instance.getMessageKey();
    }
    /**
     * <code>string message_key = 1;</code>
     *
     * @return The bytes for messageKey.
     */
    @Override
    public ByteString getMessageKeyBytes() {
      return instance.getMessageKeyBytes();
    }
    /**
     * <code>string message_key = 1;</code>
     * @param value The messageKey to set.
     * @return This builder for chaining.
     */
    public Builder setMessageKey(
        String value) {
      copyOnWrite();
      instance.setMessageKey(value);
      return this;
    }
    /**
     * <code>string message_key = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearMessageKey() {
      copyOnWrite();
      instance.clearMessageKey();
      return this;
    }
    /**
     * <code>string message_key = 1;</code>
     * @param value The bytes for messageKey to set.
     * @return This builder for chaining.
     */
    public Builder setMessageKeyBytes(
        ByteString value) {
      copyOnWrite();
      instance.setMessageKeyBytes(value);
      return this;
    }

    /**
     * <code>string button_key = 2;</code>
     *
     * @return The buttonKey.
     */
    @Override
    public String getButtonKey() {
      return instance.getButtonKey();
    }
    /**
     * <code>string button_key = 2;</code>
     *
     * @return The bytes for buttonKey.
     */
    @Override
    public ByteString getButtonKeyBytes() {
      return instance.getButtonKeyBytes();
    }
    /**
     * <code>string button_key = 2;</code>
     * @param value The buttonKey to set.
     * @return This builder for chaining.
     */
    public Builder setButtonKey(
        String value) {
      copyOnWrite();
      instance.setButtonKey(value);
      return this;
    }
    /**
     * <code>string button_key = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearButtonKey() {
      copyOnWrite();
      instance.clearButtonKey();
      return this;
    }
    /**
     * <code>string button_key = 2;</code>
     * @param value The bytes for buttonKey to set.
     * @return This builder for chaining.
     */
    public Builder setButtonKeyBytes(
        ByteString value) {
      copyOnWrite();
      instance.setButtonKeyBytes(value);
      return this;
    }

    /**
     * <code>string link = 3;</code>
     *
     * @return The link.
     */
    @Override
    public String getLink() {
      return instance.getLink();
    }
    /**
     * <code>string link = 3;</code>
     *
     * @return The bytes for link.
     */
    @Override
    public ByteString getLinkBytes() {
      return instance.getLinkBytes();
    }
    /**
     * <code>string link = 3;</code>
     * @param value The link to set.
     * @return This builder for chaining.
     */
    public Builder setLink(
        String value) {
      copyOnWrite();
      instance.setLink(value);
      return this;
    }
    /**
     * <code>string link = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearLink() {
      copyOnWrite();
      instance.clearLink();
      return this;
    }
    /**
     * <code>string link = 3;</code>
     * @param value The bytes for link to set.
     * @return This builder for chaining.
     */
    public Builder setLinkBytes(
        ByteString value) {
      copyOnWrite();
      instance.setLinkBytes(value);
      return this;
    }

    /**
     * <code>string logo_image_key = 4;</code>
     *
     * @return The logoImageKey.
     */
    @Override
    public String getLogoImageKey() {
      return instance.getLogoImageKey();
    }
    /**
     * <code>string logo_image_key = 4;</code>
     *
     * @return The bytes for logoImageKey.
     */
    @Override
    public ByteString getLogoImageKeyBytes() {
      return instance.getLogoImageKeyBytes();
    }
    /**
     * <code>string logo_image_key = 4;</code>
     * @param value The logoImageKey to set.
     * @return This builder for chaining.
     */
    public Builder setLogoImageKey(
        String value) {
      copyOnWrite();
      instance.setLogoImageKey(value);
      return this;
    }
    /**
     * <code>string logo_image_key = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearLogoImageKey() {
      copyOnWrite();
      instance.clearLogoImageKey();
      return this;
    }
    /**
     * <code>string logo_image_key = 4;</code>
     * @param value The bytes for logoImageKey to set.
     * @return This builder for chaining.
     */
    public Builder setLogoImageKeyBytes(
        ByteString value) {
      copyOnWrite();
      instance.setLogoImageKeyBytes(value);
      return this;
    }

    /**
     * <code>string game_icon_key = 5;</code>
     *
     * @return The gameIconKey.
     */
    @Override
    public String getGameIconKey() {
      return instance.getGameIconKey();
    }
    /**
     * <code>string game_icon_key = 5;</code>
     *
     * @return The bytes for gameIconKey.
     */
    @Override
    public ByteString getGameIconKeyBytes() {
      return instance.getGameIconKeyBytes();
    }
    /**
     * <code>string game_icon_key = 5;</code>
     * @param value The gameIconKey to set.
     * @return This builder for chaining.
     */
    public Builder setGameIconKey(
        String value) {
      copyOnWrite();
      instance.setGameIconKey(value);
      return this;
    }
    /**
     * <code>string game_icon_key = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearGameIconKey() {
      copyOnWrite();
      instance.clearGameIconKey();
      return this;
    }
    /**
     * <code>string game_icon_key = 5;</code>
     * @param value The bytes for gameIconKey to set.
     * @return This builder for chaining.
     */
    public Builder setGameIconKeyBytes(
        ByteString value) {
      copyOnWrite();
      instance.setGameIconKeyBytes(value);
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
        return new NotificationCustom();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "messageKey_",
            "buttonKey_",
            "link_",
            "logoImageKey_",
            "gameIconKey_",
          };
          String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NotificationCustom> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationCustom.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationCustom>(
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


  private static final NotificationCustom DEFAULT_INSTANCE;
  static {
    NotificationCustom defaultInstance = new NotificationCustom();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NotificationCustom.class, defaultInstance);
  }

  public static NotificationCustom getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<NotificationCustom> PARSER;

  public static Parser<NotificationCustom> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
