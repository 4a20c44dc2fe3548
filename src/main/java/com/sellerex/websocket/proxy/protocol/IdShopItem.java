package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.AbstractMessageLite;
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
import java.util.Collections;
import java.util.List;

public final class IdShopItem extends
        GeneratedMessageLite<IdShopItem, IdShopItem.Builder> implements
        IdShopItemOrBuilder {
  private IdShopItem() {
    id_ = "";
    productId_ = "";
    applications_ = GeneratedMessageLite.emptyProtobufList();
  }

  public static final int ID_FIELD_NUMBER = 1;
  private String id_;
  /**
   * <code>string id = 1;</code>
   *
   * @return The id.
   */
  @Override
  public String getId() {
    return id_;
  }

  /**
   * <code>string id = 1;</code>
   *
   * @return The bytes for id.
   */
  @Override
  public ByteString getIdBytes() {
    return ByteString.copyFromUtf8(id_);
  }

  /**
   * <code>string id = 1;</code>
   * @param value The id to set.
   */
  private void setId(
      String value) {
    value.getClass();
    id_ = value;
  }

  /**
   * <code>string id = 1;</code>
   */
  private void clearId() {
    id_ = getDefaultInstance().getId();
  }

  /**
   * <code>string id = 1;</code>
   * @param value The bytes for id to set.
   */
  private void setIdBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    id_ = value.toStringUtf8();
  }

  public static final int PRODUCT_ID_FIELD_NUMBER = 2;
  private String productId_;
  /**
   * <code>string product_id = 2;</code>
   *
   * @return The productId.
   */
  @Override
  public String getProductId() {
    return productId_;
  }

  /**
   * <code>string product_id = 2;</code>
   *
   * @return The bytes for productId.
   */
  @Override
  public ByteString getProductIdBytes() {
    return ByteString.copyFromUtf8(productId_);
  }

  /**
   * <code>string product_id = 2;</code>
   * @param value The productId to set.
   */
  private void setProductId(
      String value) {
    value.getClass();
    productId_ = value;
  }

  /**
   * <code>string product_id = 2;</code>
   */
  private void clearProductId() {
    productId_ = getDefaultInstance().getProductId();
  }

  /**
   * <code>string product_id = 2;</code>
   * @param value The bytes for productId to set.
   */
  private void setProductIdBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    productId_ = value.toStringUtf8();
  }

  public static final int TYPE_FIELD_NUMBER = 3;
  private int type_;
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @return The enum numeric value on the wire for type.
   */
  @Override
  public int getTypeValue() {
    return type_;
  }
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @return The type.
   */
  @Override
  public IdShopItemType getType() {
    IdShopItemType result = IdShopItemType.forNumber(type_);
    return result == null ? IdShopItemType.UNRECOGNIZED : result;
  }
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @param value The enum numeric value on the wire for type to set.
   */
  private void setTypeValue(int value) {
      type_ = value;
  }
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @param value The type to set.
   */
  private void setType(IdShopItemType value) {
    type_ = value.getNumber();

  }
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   */
  private void clearType() {
    type_ = 0;
  }

  public static final int APPLICATIONS_FIELD_NUMBER = 4;
  private Internal.ProtobufList<String> applications_;
  /**
   * <code>repeated string applications = 4;</code>
   * @return A list containing the applications.
   */
  @Override
  public List<String> getApplicationsList() {
    return applications_;
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @return The count of applications.
   */
  @Override
  public int getApplicationsCount() {
    return applications_.size();
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the element to return.
   * @return The applications at the given index.
   */
  @Override
  public String getApplications(int index) {
    return applications_.get(index);
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the value to return.
   * @return The bytes of the applications at the given index.
   */
  @Override
  public ByteString
      getApplicationsBytes(int index) {
    return ByteString.copyFromUtf8(
        applications_.get(index));
  }
  private void ensureApplicationsIsMutable() {
    Internal.ProtobufList<String> tmp =
        applications_;  if (!tmp.isModifiable()) {
      applications_ =
          GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index to set the value at.
   * @param value The applications to set.
   */
  private void setApplications(
      int index, String value) {
    value.getClass();
    ensureApplicationsIsMutable();
    applications_.set(index, value);
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param value The applications to add.
   */
  private void addApplications(
      String value) {
    value.getClass();
    ensureApplicationsIsMutable();
    applications_.add(value);
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param values The applications to add.
   */
  private void addAllApplications(
      Iterable<String> values) {
    ensureApplicationsIsMutable();
    AbstractMessageLite.addAll(
        values, applications_);
  }
  /**
   * <code>repeated string applications = 4;</code>
   */
  private void clearApplications() {
    applications_ = GeneratedMessageLite.emptyProtobufList();
  }
  /**
   * <code>repeated string applications = 4;</code>
   * @param value The bytes of the applications to add.
   */
  private void addApplicationsBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    ensureApplicationsIsMutable();
    applications_.add(value.toStringUtf8());
  }

  public static final int STATUS_FIELD_NUMBER = 5;
  private IdShopItemStatus status_;
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  @Override
  public boolean hasStatus() {
    return status_ != null;
  }
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  @Override
  public IdShopItemStatus getStatus() {
    return status_ == null ? IdShopItemStatus.getDefaultInstance() : status_;
  }
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  private void setStatus(IdShopItemStatus value) {
    value.getClass();
    status_ = value;
  }
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  private void mergeStatus(IdShopItemStatus value) {
    value.getClass();
    if (status_ != null &&
        status_ != IdShopItemStatus.getDefaultInstance()) {
      status_ =
        IdShopItemStatus.newBuilder(status_).mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
  }
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   */
  private void clearStatus() {
    status_ = null;
  }

  public static IdShopItem parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItem parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItem parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItem parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItem parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static IdShopItem parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItem parseFrom(
      InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItem parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItem parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItem parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItem parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItem parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdShopItem prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        IdShopItem, Builder> implements
      IdShopItemOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.IdShopItem.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string id = 1;</code>
     *
     * @return The id.
     */
    @Override
    public String getId() {
      return instance.getId();
    }
    /**
     * <code>string id = 1;</code>
     *
     * @return The bytes for id.
     */
    @Override
    public ByteString getIdBytes() {
      return instance.getIdBytes();
    }
    /**
     * <code>string id = 1;</code>
     * @param value The id to set.
     * @return This builder for chaining.
     */
    public Builder setId(
        String value) {
      copyOnWrite();
      instance.setId(value);
      return this;
    }
    /**
     * <code>string id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearId() {
      copyOnWrite();
      instance.clearId();
      return this;
    }
    /**
     * <code>string id = 1;</code>
     * @param value The bytes for id to set.
     * @return This builder for chaining.
     */
    public Builder setIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setIdBytes(value);
      return this;
    }

    /**
     * <code>string product_id = 2;</code>
     *
     * @return The productId.
     */
    @Override
    public String getProductId() {
      return instance.getProductId();
    }
    /**
     * <code>string product_id = 2;</code>
     *
     * @return The bytes for productId.
     */
    @Override
    public ByteString getProductIdBytes() {
      return instance.getProductIdBytes();
    }
    /**
     * <code>string product_id = 2;</code>
     * @param value The productId to set.
     * @return This builder for chaining.
     */
    public Builder setProductId(
        String value) {
      copyOnWrite();
      instance.setProductId(value);
      return this;
    }
    /**
     * <code>string product_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearProductId() {
      copyOnWrite();
      instance.clearProductId();
      return this;
    }
    /**
     * <code>string product_id = 2;</code>
     * @param value The bytes for productId to set.
     * @return This builder for chaining.
     */
    public Builder setProductIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setProductIdBytes(value);
      return this;
    }

    /**
     * <code>.IdShopItem.IdShopItemType type = 3;</code>
     * @return The enum numeric value on the wire for type.
     */
    @Override
    public int getTypeValue() {
      return instance.getTypeValue();
    }
    /**
     * <code>.IdShopItem.IdShopItemType type = 3;</code>
     * @param value The enum numeric value on the wire for type to set.
     * @return This builder for chaining.
     */
    public Builder setTypeValue(int value) {
      copyOnWrite();
      instance.setTypeValue(value);
      return this;
    }
    /**
     * <code>.IdShopItem.IdShopItemType type = 3;</code>
     * @return The type.
     */
    @Override
    public IdShopItemType getType() {
      return instance.getType();
    }
    /**
     * <code>.IdShopItem.IdShopItemType type = 3;</code>
     * @param value The type to set.
     * @return This builder for chaining.
     */
    public Builder setType(IdShopItemType value) {
      copyOnWrite();
      instance.setType(value);
      return this;
    }
    /**
     * <code>.IdShopItem.IdShopItemType type = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearType() {
      copyOnWrite();
      instance.clearType();
      return this;
    }

    /**
     * <code>repeated string applications = 4;</code>
     * @return A list containing the applications.
     */
    @Override
    public List<String>
        getApplicationsList() {
      return Collections.unmodifiableList(
          instance.getApplicationsList());
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @return The count of applications.
     */
    @Override
    public int getApplicationsCount() {
      return instance.getApplicationsCount();
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param index The index of the element to return.
     * @return The applications at the given index.
     */
    @Override
    public String getApplications(int index) {
      return instance.getApplications(index);
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param index The index of the value to return.
     * @return The bytes of the applications at the given index.
     */
    @Override
    public ByteString
        getApplicationsBytes(int index) {
      return instance.getApplicationsBytes(index);
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param index The index to set the value at.
     * @param value The applications to set.
     * @return This builder for chaining.
     */
    public Builder setApplications(
        int index, String value) {
      copyOnWrite();
      instance.setApplications(index, value);
      return this;
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param value The applications to add.
     * @return This builder for chaining.
     */
    public Builder addApplications(
        String value) {
      copyOnWrite();
      instance.addApplications(value);
      return this;
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param values The applications to add.
     * @return This builder for chaining.
     */
    public Builder addAllApplications(
        Iterable<String> values) {
      copyOnWrite();
      instance.addAllApplications(values);
      return this;
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearApplications() {
      copyOnWrite();
      instance.clearApplications();
      return this;
    }
    /**
     * <code>repeated string applications = 4;</code>
     * @param value The bytes of the applications to add.
     * @return This builder for chaining.
     */
    public Builder addApplicationsBytes(
        ByteString value) {
      copyOnWrite();
      instance.addApplicationsBytes(value);
      return this;
    }

    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    @Override
    public boolean hasStatus() {
      return instance.hasStatus();
    }
    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    @Override
    public IdShopItemStatus getStatus() {
      return instance.getStatus();
    }
    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    public Builder setStatus(IdShopItemStatus value) {
      copyOnWrite();
      instance.setStatus(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    public Builder setStatus(
        IdShopItemStatus.Builder builderForValue) {
      copyOnWrite();
      instance.setStatus(builderForValue.build());
      return this;
    }
    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    public Builder mergeStatus(IdShopItemStatus value) {
      copyOnWrite();
      instance.mergeStatus(value);
      return this;
    }
    /**
     * <code>.IdShopItemStatus status = 5;</code>
     */
    public Builder clearStatus() {  copyOnWrite();
      instance.clearStatus();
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
        return new IdShopItem();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "id_",
            "productId_",
            "type_",
            "applications_",
            "status_",
          };
          String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u0208\u0002\u0208\u0003\f\u0004\u021a\u0005\t";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<IdShopItem> parser = PARSER;
        if (parser == null) {
          synchronized (IdShopItem.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdShopItem>(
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


  private static final IdShopItem DEFAULT_INSTANCE;
  static {
    IdShopItem defaultInstance = new IdShopItem();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      IdShopItem.class, defaultInstance);
  }

  public static IdShopItem getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<IdShopItem> PARSER;

  public static Parser<IdShopItem> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Protobuf enum {@code IdShopItem.IdShopItemType}
   */
  public enum IdShopItemType
      implements Internal.EnumLite {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <code>SEASON_PASS = 1;</code>
     */
    SEASON_PASS(1),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNKNOWN = 0;</code>
     */
    public static final int UNKNOWN_VALUE = 0;
    /**
     * <code>SEASON_PASS = 1;</code>
     */
    public static final int SEASON_PASS_VALUE = 1;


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
    public static IdShopItemType valueOf(int value) {
      return forNumber(value);
    }

    public static IdShopItemType forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return SEASON_PASS;
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<IdShopItemType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        IdShopItemType> internalValueMap =
          new Internal.EnumLiteMap<IdShopItemType>() {
            @Override
            public IdShopItemType findValueByNumber(int number) {
              return IdShopItemType.forNumber(number);
            }
          };

    public static Internal.EnumVerifier
        internalGetVerifier() {
      return IdShopItemTypeVerifier.INSTANCE;
    }

    private static final class IdShopItemTypeVerifier implements
         Internal.EnumVerifier {
            static final Internal.EnumVerifier
                INSTANCE = new IdShopItemTypeVerifier();
            @Override
            public boolean isInRange(int number) {
              return IdShopItemType.forNumber(number) != null;
            }
          };

    private final int value;

    private IdShopItemType(int value) {
      this.value = value;
    }
  }
}
