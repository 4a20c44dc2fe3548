package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ClientToken extends
        GeneratedMessageLite<ClientToken, ClientToken.Builder> implements
        ClientTokenOrBuilder {
  private ClientToken() {
    token_ = "";
    language_ = "";
  }

  public static final int VERSION_FIELD_NUMBER = 1;
  private int version_;
  /**
   * <code>int32 version = 1;</code>
   * @return The version.
   */
  @Override
  public int getVersion() {
    return version_;
  }
  /**
   * <code>int32 version = 1;</code>
   * @param value The version to set.
   */
  private void setVersion(int value) {
    version_ = value;
  }
  /**
   * <code>int32 version = 1;</code>
   */
  private void clearVersion() {
    version_ = 0;
  }

  public static final int SDK_VERSION_FIELD_NUMBER = 2;
  private int sdkVersion_;
  /**
   * <code>int32 sdk_version = 2;</code>
   * @return The sdkVersion.
   */
  @Override
  public int getSdkVersion() {
    return sdkVersion_;
  }
  /**
   * <code>int32 sdk_version = 2;</code>
   * @param value The sdkVersion to set.
   */
  private void setSdkVersion(int value) {
    sdkVersion_ = value;
  }
  /**
   * <code>int32 sdk_version = 2;</code>
   */
  private void clearSdkVersion() {
    sdkVersion_ = 0;
  }

  public static final int PLATFORM_FIELD_NUMBER = 3;
  private int platform_;
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @return The enum numeric value on the wire for platform.
   */
  @Override
  public int getPlatformValue() {
    return platform_;
  }
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @return The platform.
   */
  @Override
  public Platform getPlatform() {
    Platform result = Platform.forNumber(platform_);
    return result == null ? Platform.UNRECOGNIZED : result;
  }
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @param value The enum numeric value on the wire for platform to set.
   */
  private void setPlatformValue(int value) {
      platform_ = value;
  }
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   * @param value The platform to set.
   */
  private void setPlatform(Platform value) {
    platform_ = value.getNumber();

  }
  /**
   * <code>.ClientToken.Platform platform = 3;</code>
   */
  private void clearPlatform() {
    platform_ = 0;
  }

  public static final int TOKEN_FIELD_NUMBER = 4;
  private String token_;
  /**
   * <code>string token = 4;</code>
   *
   * @return The token.
   */
  @Override
  public String getToken() {
    return token_;
  }

  /**
   * <code>string token = 4;</code>
   *
   * @return The bytes for token.
   */
  @Override
  public ByteString getTokenBytes() {
    return ByteString.copyFromUtf8(token_);
  }

  /**
   * <code>string token = 4;</code>
   * @param value The token to set.
   */
  private void setToken(
      String value) {
    value.getClass();
    token_ = value;
  }

  /**
   * <code>string token = 4;</code>
   */
  private void clearToken() {
    token_ = getDefaultInstance().getToken();
  }

  /**
   * <code>string token = 4;</code>
   * @param value The bytes for token to set.
   */
  private void setTokenBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    token_ = value.toStringUtf8();
  }

  public static final int LANGUAGE_FIELD_NUMBER = 5;
  private String language_;
  /**
   * <code>string language = 5;</code>
   *
   * @return The language.
   */
  @Override
  public String getLanguage() {
    return language_;
  }

  /**
   * <code>string language = 5;</code>
   *
   * @return The bytes for language.
   */
  @Override
  public ByteString getLanguageBytes() {
    return ByteString.copyFromUtf8(language_);
  }

  /**
   * <code>string language = 5;</code>
   * @param value The language to set.
   */
  private void setLanguage(
      String value) {
    value.getClass();
    language_ = value;
  }

  /**
   * <code>string language = 5;</code>
   */
  private void clearLanguage() {
    language_ = getDefaultInstance().getLanguage();
  }

  /**
   * <code>string language = 5;</code>
   * @param value The bytes for language to set.
   */
  private void setLanguageBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    language_ = value.toStringUtf8();
  }

  public static ClientToken parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClientToken parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClientToken parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClientToken parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClientToken parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static ClientToken parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ClientToken parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ClientToken parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ClientToken parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ClientToken parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ClientToken parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static ClientToken parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ClientToken prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        ClientToken, Builder> implements
      ClientTokenOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.ClientToken.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>int32 version = 1;</code>
     * @return The version.
     */
    @Override
    public int getVersion() {
      return instance.getVersion();
    }
    /**
     * <code>int32 version = 1;</code>
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public Builder setVersion(int value) {
      copyOnWrite();
      instance.setVersion(value);
      return this;
    }
    /**
     * <code>int32 version = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearVersion() {
      copyOnWrite();
      instance.clearVersion();
      return this;
    }

    /**
     * <code>int32 sdk_version = 2;</code>
     * @return The sdkVersion.
     */
    @Override
    public int getSdkVersion() {
      return instance.getSdkVersion();
    }
    /**
     * <code>int32 sdk_version = 2;</code>
     * @param value The sdkVersion to set.
     * @return This builder for chaining.
     */
    public Builder setSdkVersion(int value) {
      copyOnWrite();
      instance.setSdkVersion(value);
      return this;
    }
    /**
     * <code>int32 sdk_version = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearSdkVersion() {
      copyOnWrite();
      instance.clearSdkVersion();
      return this;
    }

    /**
     * <code>.ClientToken.Platform platform = 3;</code>
     * @return The enum numeric value on the wire for platform.
     */
    @Override
    public int getPlatformValue() {
      return instance.getPlatformValue();
    }
    /**
     * <code>.ClientToken.Platform platform = 3;</code>
     * @param value The enum numeric value on the wire for platform to set.
     * @return This builder for chaining.
     */
    public Builder setPlatformValue(int value) {
      copyOnWrite();
      instance.setPlatformValue(value);
      return this;
    }
    /**
     * <code>.ClientToken.Platform platform = 3;</code>
     * @return The platform.
     */
    @Override
    public Platform getPlatform() {
      return instance.getPlatform();
    }
    /**
     * <code>.ClientToken.Platform platform = 3;</code>
     * @param value The platform to set.
     * @return This builder for chaining.
     */
    public Builder setPlatform(Platform value) {
      copyOnWrite();
      instance.setPlatform(value);
      return this;
    }
    /**
     * <code>.ClientToken.Platform platform = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearPlatform() {
      copyOnWrite();
      instance.clearPlatform();
      return this;
    }

    /**
     * <code>string token = 4;</code>
     *
     * @return The token.
     */
    @Override
    public String getToken() {
      return instance.getToken();
    }
    /**
     * <code>string token = 4;</code>
     *
     * @return The bytes for token.
     */
    @Override
    public ByteString getTokenBytes() {
      return instance.getTokenBytes();
    }
    /**
     * <code>string token = 4;</code>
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
     * <code>string token = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearToken() {
      copyOnWrite();
      instance.clearToken();
      return this;
    }
    /**
     * <code>string token = 4;</code>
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
     * <code>string language = 5;</code>
     *
     * @return The language.
     */
    @Override
    public String getLanguage() {
      return instance.getLanguage();
    }
    /**
     * <code>string language = 5;</code>
     *
     * @return The bytes for language.
     */
    @Override
    public ByteString getLanguageBytes() {
      return instance.getLanguageBytes();
    }
    /**
     * <code>string language = 5;</code>
     * @param value The language to set.
     * @return This builder for chaining.
     */
    public Builder setLanguage(
        String value) {
      copyOnWrite();
      instance.setLanguage(value);
      return this;
    }
    /**
     * <code>string language = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearLanguage() {
      copyOnWrite();
      instance.clearLanguage();
      return this;
    }
    /**
     * <code>string language = 5;</code>
     * @param value The bytes for language to set.
     * @return This builder for chaining.
     */
    public Builder setLanguageBytes(
        ByteString value) {
      copyOnWrite();
      instance.setLanguageBytes(value);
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
        return new ClientToken();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "version_",
            "sdkVersion_",
            "platform_",
            "token_",
            "language_",
          };
          String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0004\u0002\u0004\u0003\f\u0004\u0208\u0005\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ClientToken> parser = PARSER;
        if (parser == null) {
          synchronized (ClientToken.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ClientToken>(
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


  private static final ClientToken DEFAULT_INSTANCE;
  static {
    ClientToken defaultInstance = new ClientToken();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      ClientToken.class, defaultInstance);
  }

  public static ClientToken getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<ClientToken> PARSER;

  public static Parser<ClientToken> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Protobuf enum {@code ClientToken.Platform}
   */
  public enum Platform
      implements Internal.EnumLite {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <code>ANDROID = 1;</code>
     */
    ANDROID(1),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNKNOWN = 0;</code>
     */
    public static final int UNKNOWN_VALUE = 0;
    /**
     * <code>ANDROID = 1;</code>
     */
    public static final int ANDROID_VALUE = 1;


    @Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static Platform valueOf(int value) {
      return forNumber(value);
    }

    public static Platform forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return ANDROID;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<Platform>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        Platform> internalValueMap =
          new Internal.EnumLiteMap<Platform>() {
            @Override
            public Platform findValueByNumber(int number) {
              return Platform.forNumber(number);
            }
          };

    public static Internal.EnumVerifier
        internalGetVerifier() {
      return PlatformVerifier.INSTANCE;
    }

    private static final class PlatformVerifier implements
         Internal.EnumVerifier {
            static final Internal.EnumVerifier
                INSTANCE = new PlatformVerifier();
            @Override
            public boolean isInRange(int number) {
              return Platform.forNumber(number) != null;
            }
          };

    private final int value;

    private Platform(int value) {
      this.value = value;
    }
  }
}
