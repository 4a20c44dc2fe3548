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

public final class NotificationPromotionV1 extends
        GeneratedMessageLite<NotificationPromotionV1, NotificationPromotionV1.Builder> implements
        NotificationPromotionV1OrBuilder {
  private NotificationPromotionV1() {
    link_ = "";
    token_ = "";
    localizationsUrl_ = "";
    iconUrl_ = "";
    bgImageUrl_ = "";
  }

  public static final int LINK_FIELD_NUMBER = 1;
  private String link_;
  /**
   * <code>string link = 1;</code>
   *
   * @return The link.
   */
  @Override
  public String getLink() {
    return link_;
  }

  /**
   * <code>string link = 1;</code>
   *
   * @return The bytes for link.
   */
  @Override
  public ByteString getLinkBytes() {
    return ByteString.copyFromUtf8(link_);
  }

  /**
   * <code>string link = 1;</code>
   * @param value The link to set.
   */
  private void setLink(
      String value) {
    value.getClass();
    link_ = value;
  }

  /**
   * <code>string link = 1;</code>
   */
  private void clearLink() {
    link_ = getDefaultInstance().getLink();
  }

  /**
   * <code>string link = 1;</code>
   * @param value The bytes for link to set.
   */
  private void setLinkBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    link_ = value.toStringUtf8();
  }

  public static final int TOKEN_FIELD_NUMBER = 2;
  private String token_;
  /**
   * <code>string token = 2;</code>
   *
   * @return The token.
   */
  @Override
  public String getToken() {
    return token_;
  }

  /**
   * <code>string token = 2;</code>
   *
   * @return The bytes for token.
   */
  @Override
  public ByteString getTokenBytes() {
    return ByteString.copyFromUtf8(token_);
  }

  /**
   * <code>string token = 2;</code>
   * @param value The token to set.
   */
  private void setToken(
      String value) {
    value.getClass();
    token_ = value;
  }

  /**
   * <code>string token = 2;</code>
   */
  private void clearToken() {
    token_ = getDefaultInstance().getToken();
  }

  /**
   * <code>string token = 2;</code>
   * @param value The bytes for token to set.
   */
  private void setTokenBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    token_ = value.toStringUtf8();
  }

  public static final int LOCALIZATIONS_URL_FIELD_NUMBER = 3;
  private String localizationsUrl_;
  /**
   * <code>string localizations_url = 3;</code>
   *
   * @return The localizationsUrl.
   */
  @Override
  public String getLocalizationsUrl() {
    return localizationsUrl_;
  }

  /**
   * <code>string localizations_url = 3;</code>
   *
   * @return The bytes for localizationsUrl.
   */
  @Override
  public ByteString getLocalizationsUrlBytes() {
    return ByteString.copyFromUtf8(localizationsUrl_);
  }

  /**
   * <code>string localizations_url = 3;</code>
   * @param value The localizationsUrl to set.
   */
  private void setLocalizationsUrl(
      String value) {
    value.getClass();
    localizationsUrl_ = value;
  }

  /**
   * <code>string localizations_url = 3;</code>
   */
  private void clearLocalizationsUrl() {
    localizationsUrl_ = getDefaultInstance().getLocalizationsUrl();
  }

  /**
   * <code>string localizations_url = 3;</code>
   * @param value The bytes for localizationsUrl to set.
   */
  private void setLocalizationsUrlBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    localizationsUrl_ = value.toStringUtf8();
  }

  public static final int ICON_URL_FIELD_NUMBER = 4;
  private String iconUrl_;
  /**
   * <code>string icon_url = 4;</code>
   *
   * @return The iconUrl.
   */
  @Override
  public String getIconUrl() {
    return iconUrl_;
  }

  /**
   * <code>string icon_url = 4;</code>
   *
   * @return The bytes for iconUrl.
   */
  @Override
  public ByteString getIconUrlBytes() {
    return ByteString.copyFromUtf8(iconUrl_);
  }

  /**
   * <code>string icon_url = 4;</code>
   * @param value The iconUrl to set.
   */
  private void setIconUrl(
      String value) {
    value.getClass();
    iconUrl_ = value;
  }

  /**
   * <code>string icon_url = 4;</code>
   */
  private void clearIconUrl() {
    iconUrl_ = getDefaultInstance().getIconUrl();
  }

  /**
   * <code>string icon_url = 4;</code>
   * @param value The bytes for iconUrl to set.
   */
  private void setIconUrlBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    iconUrl_ = value.toStringUtf8();
  }

  public static final int BG_IMAGE_URL_FIELD_NUMBER = 5;
  private String bgImageUrl_;
  /**
   * <code>string bg_image_url = 5;</code>
   *
   * @return The bgImageUrl.
   */
  @Override
  public String getBgImageUrl() {
    return bgImageUrl_;
  }

  /**
   * <code>string bg_image_url = 5;</code>
   *
   * @return The bytes for bgImageUrl.
   */
  @Override
  public ByteString getBgImageUrlBytes() {
    return ByteString.copyFromUtf8(bgImageUrl_);
  }

  /**
   * <code>string bg_image_url = 5;</code>
   * @param value The bgImageUrl to set.
   */
  private void setBgImageUrl(
      String value) {
    value.getClass();
    bgImageUrl_ = value;
  }

  /**
   * <code>string bg_image_url = 5;</code>
   */
  private void clearBgImageUrl() {
    bgImageUrl_ = getDefaultInstance().getBgImageUrl();
  }

  /**
   * <code>string bg_image_url = 5;</code>
   * @param value The bytes for bgImageUrl to set.
   */
  private void setBgImageUrlBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    bgImageUrl_ = value.toStringUtf8();
  }

  public static NotificationPromotionV1 parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationPromotionV1 parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPromotionV1 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationPromotionV1 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPromotionV1 parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static NotificationPromotionV1 parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static NotificationPromotionV1 parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationPromotionV1 parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationPromotionV1 parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationPromotionV1 parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static NotificationPromotionV1 parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static NotificationPromotionV1 parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(NotificationPromotionV1 prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        NotificationPromotionV1, Builder> implements
      NotificationPromotionV1OrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.NotificationPromotionV1.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string link = 1;</code>
     *
     * @return The link.
     */
    @Override
    public String getLink() {
      return instance.getLink();
    }
    /**
     * <code>string link = 1;</code>
     *
     * @return The bytes for link.
     */
    @Override
    public ByteString getLinkBytes() {
      return instance.getLinkBytes();
    }
    /**
     * <code>string link = 1;</code>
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
     * <code>string link = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLink() {
      copyOnWrite();
      instance.clearLink();
      return this;
    }
    /**
     * <code>string link = 1;</code>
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
     * <code>string token = 2;</code>
     *
     * @return The token.
     */
    @Override
    public String getToken() {
      return instance.getToken();
    }
    /**
     * <code>string token = 2;</code>
     *
     * @return The bytes for token.
     */
    @Override
    public ByteString getTokenBytes() {
      return instance.getTokenBytes();
    }
    /**
     * <code>string token = 2;</code>
     * @param value The token to set.
     * @return This builder for chaining.
     */
    public Builder setToken(
        String value) {
      copyOnWrite();
      instance.setToken(value);
      return this;
    }
    /**
     * <code>string token = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearToken() {
      copyOnWrite();
      instance.clearToken();
      return this;
    }
    /**
     * <code>string token = 2;</code>
     * @param value The bytes for token to set.
     * @return This builder for chaining.
     */
    public Builder setTokenBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTokenBytes(value);
      return this;
    }

    /**
     * <code>string localizations_url = 3;</code>
     *
     * @return The localizationsUrl.
     */
    @Override
    public String getLocalizationsUrl() {
      return instance.getLocalizationsUrl();
    }
    /**
     * <code>string localizations_url = 3;</code>
     *
     * @return The bytes for localizationsUrl.
     */
    @Override
    public ByteString getLocalizationsUrlBytes() {
      return instance.getLocalizationsUrlBytes();
    }
    /**
     * <code>string localizations_url = 3;</code>
     * @param value The localizationsUrl to set.
     * @return This builder for chaining.
     */
    public Builder setLocalizationsUrl(
        String value) {
      copyOnWrite();
      instance.setLocalizationsUrl(value);
      return this;
    }
    /**
     * <code>string localizations_url = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearLocalizationsUrl() {
      copyOnWrite();
      instance.clearLocalizationsUrl();
      return this;
    }
    /**
     * <code>string localizations_url = 3;</code>
     * @param value The bytes for localizationsUrl to set.
     * @return This builder for chaining.
     */
    public Builder setLocalizationsUrlBytes(
        ByteString value) {
      copyOnWrite();
      instance.setLocalizationsUrlBytes(value);
      return this;
    }

    /**
     * <code>string icon_url = 4;</code>
     *
     * @return The iconUrl.
     */
    @Override
    public String getIconUrl() {
      return instance.getIconUrl();
    }
    /**
     * <code>string icon_url = 4;</code>
     *
     * @return The bytes for iconUrl.
     */
    @Override
    public ByteString getIconUrlBytes() {
      return instance.getIconUrlBytes();
    }
    /**
     * <code>string icon_url = 4;</code>
     * @param value The iconUrl to set.
     * @return This builder for chaining.
     */
    public Builder setIconUrl(
        String value) {
      copyOnWrite();
      instance.setIconUrl(value);
      return this;
    }
    /**
     * <code>string icon_url = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearIconUrl() {
      copyOnWrite();
      instance.clearIconUrl();
      return this;
    }
    /**
     * <code>string icon_url = 4;</code>
     * @param value The bytes for iconUrl to set.
     * @return This builder for chaining.
     */
    public Builder setIconUrlBytes(
        ByteString value) {
      copyOnWrite();
      instance.setIconUrlBytes(value);
      return this;
    }

    /**
     * <code>string bg_image_url = 5;</code>
     *
     * @return The bgImageUrl.
     */
    @Override
    public String getBgImageUrl() {
      return instance.getBgImageUrl();
    }
    /**
     * <code>string bg_image_url = 5;</code>
     *
     * @return The bytes for bgImageUrl.
     */
    @Override
    public ByteString getBgImageUrlBytes() {
      return instance.getBgImageUrlBytes();
    }
    /**
     * <code>string bg_image_url = 5;</code>
     * @param value The bgImageUrl to set.
     * @return This builder for chaining.
     */
    public Builder setBgImageUrl(
        String value) {
      copyOnWrite();
      instance.setBgImageUrl(value);
      return this;
    }
    /**
     * <code>string bg_image_url = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearBgImageUrl() {
      copyOnWrite();
      instance.clearBgImageUrl();
      return this;
    }
    /**
     * <code>string bg_image_url = 5;</code>
     * @param value The bytes for bgImageUrl to set.
     * @return This builder for chaining.
     */
    public Builder setBgImageUrlBytes(
        ByteString value) {
      copyOnWrite();
      instance.setBgImageUrlBytes(value);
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
        return new NotificationPromotionV1();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "link_",
            "token_",
            "localizationsUrl_",
            "iconUrl_",
            "bgImageUrl_",
          };
          String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NotificationPromotionV1> parser = PARSER;
        if (parser == null) {
          synchronized (NotificationPromotionV1.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationPromotionV1>(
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


  private static final NotificationPromotionV1 DEFAULT_INSTANCE;
  static {
    NotificationPromotionV1 defaultInstance = new NotificationPromotionV1();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      NotificationPromotionV1.class, defaultInstance);
  }

  public static NotificationPromotionV1 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<NotificationPromotionV1> PARSER;

  public static Parser<NotificationPromotionV1> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
