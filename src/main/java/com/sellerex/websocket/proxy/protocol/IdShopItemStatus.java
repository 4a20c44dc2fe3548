package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;

public final class IdShopItemStatus extends
    GeneratedMessageLite<
        IdShopItemStatus, IdShopItemStatus.Builder> implements
    // @@protoc_insertion_point(message_implements:IdShopItemStatus)
    IdShopItemStatusOrBuilder {
  private IdShopItemStatus() {
  }
  private int statusCase_ = 0;
  private Object status_;
  public enum StatusCase {
    DONATION_SENT(2),
    DONATION_RECEIVED(3),
    CLAIM_IN_PROGRESS(4),
    STATUS_NOT_SET(0);
    private final int value;
    private StatusCase(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static StatusCase valueOf(int value) {
      return forNumber(value);
    }

    public static StatusCase forNumber(int value) {
      switch (value) {
        case 2: return DONATION_SENT;
        case 3: return DONATION_RECEIVED;
        case 4: return CLAIM_IN_PROGRESS;
        case 0: return STATUS_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public StatusCase getStatusCase() {
    return StatusCase.forNumber(
        statusCase_);
  }

  private void clearStatus() {
    statusCase_ = 0;
    status_ = null;
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  private int type_;
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @return The enum numeric value on the wire for type.
   */
  @java.lang.Override
  public int getTypeValue() {
    return type_;
  }
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @return The type.
   */
  @java.lang.Override
  public IdShopItemStatusType getType() {
    IdShopItemStatusType result = IdShopItemStatusType.forNumber(type_);
    return result == null ? IdShopItemStatusType.UNRECOGNIZED : result;
  }
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @param value The enum numeric value on the wire for type to set.
   */
  private void setTypeValue(int value) {
      type_ = value;
  }
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @param value The type to set.
   */
  private void setType(IdShopItemStatusType value) {
    type_ = value.getNumber();

  }
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   */
  private void clearType() {
    type_ = 0;
  }

  public static final int DONATION_SENT_FIELD_NUMBER = 2;
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   * @return Whether the donationSent field is set.
   */
  @java.lang.Override
  public boolean hasDonationSent() {
    return statusCase_ == 2;
  }
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   * @return The donationSent.
   */
  @java.lang.Override
  public DonationSent getDonationSent() {
    if (statusCase_ == 2) {
      return (DonationSent) status_;
    }
    return DonationSent.getDefaultInstance();
  }
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   */
  private void setDonationSent(DonationSent value) {
    value.getClass();  status_ = value;
    statusCase_ = 2;
  }
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeDonationSent(DonationSent value) {
    value.getClass();
  if (statusCase_ == 2 &&
        status_ != DonationSent.getDefaultInstance()) {
      status_ = DonationSent.newBuilder((DonationSent) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 2;
  }
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   */
  private void clearDonationSent() {
    if (statusCase_ == 2) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int DONATION_RECEIVED_FIELD_NUMBER = 3;
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   * @return Whether the donationReceived field is set.
   */
  @java.lang.Override
  public boolean hasDonationReceived() {
    return statusCase_ == 3;
  }
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   * @return The donationReceived.
   */
  @java.lang.Override
  public DonationReceived getDonationReceived() {
    if (statusCase_ == 3) {
      return (DonationReceived) status_;
    }
    return DonationReceived.getDefaultInstance();
  }
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   */
  private void setDonationReceived(DonationReceived value) {
    value.getClass();  status_ = value;
    statusCase_ = 3;
  }
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeDonationReceived(DonationReceived value) {
    value.getClass();
  if (statusCase_ == 3 &&
        status_ != DonationReceived.getDefaultInstance()) {
      status_ = DonationReceived.newBuilder((DonationReceived) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 3;
  }
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   */
  private void clearDonationReceived() {
    if (statusCase_ == 3) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static final int CLAIM_IN_PROGRESS_FIELD_NUMBER = 4;
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   * @return Whether the claimInProgress field is set.
   */
  @java.lang.Override
  public boolean hasClaimInProgress() {
    return statusCase_ == 4;
  }
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   * @return The claimInProgress.
   */
  @java.lang.Override
  public ClaimInProgress getClaimInProgress() {
    if (statusCase_ == 4) {
      return (ClaimInProgress) status_;
    }
    return ClaimInProgress.getDefaultInstance();
  }
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   */
  private void setClaimInProgress(ClaimInProgress value) {
    value.getClass();  status_ = value;
    statusCase_ = 4;
  }
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeClaimInProgress(ClaimInProgress value) {
    value.getClass();
  if (statusCase_ == 4 &&
        status_ != ClaimInProgress.getDefaultInstance()) {
      status_ = ClaimInProgress.newBuilder((ClaimInProgress) status_)
          .mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    statusCase_ = 4;
  }
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   */
  private void clearClaimInProgress() {
    if (statusCase_ == 4) {
      statusCase_ = 0;
      status_ = null;
    }
  }

  public static IdShopItemStatus parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static IdShopItemStatus parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatus parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static IdShopItemStatus parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static IdShopItemStatus parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(IdShopItemStatus prototype) {
    return DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code IdShopItemStatus}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        IdShopItemStatus, Builder> implements
      // @@protoc_insertion_point(builder_implements:IdShopItemStatus)
      IdShopItemStatusOrBuilder {
    // Construct using com.sellerex.websocket.proxy.protocol.IdShopItemStatus.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public StatusCase getStatusCase() {
      return instance.getStatusCase();
    }

    public Builder clearStatus() {
      copyOnWrite();
      instance.clearStatus();
      return this;
    }

    /**
     * <pre>
     * Enum value
     * </pre>
     *
     * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
     * @return The enum numeric value on the wire for type.
     */
    @java.lang.Override
    public int getTypeValue() {
      return instance.getTypeValue();
    }
    /**
     * <pre>
     * Enum value
     * </pre>
     *
     * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
     * @param value The enum numeric value on the wire for type to set.
     * @return This builder for chaining.
     */
    public Builder setTypeValue(int value) {
      copyOnWrite();
      instance.setTypeValue(value);
      return this;
    }
    /**
     * <pre>
     * Enum value
     * </pre>
     *
     * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
     * @return The type.
     */
    @java.lang.Override
    public IdShopItemStatusType getType() {
      return instance.getType();
    }
    /**
     * <pre>
     * Enum value
     * </pre>
     *
     * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
     * @param value The type to set.
     * @return This builder for chaining.
     */
    public Builder setType(IdShopItemStatusType value) {
      copyOnWrite();
      instance.setType(value);
      return this;
    }
    /**
     * <pre>
     * Enum value
     * </pre>
     *
     * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearType() {
      copyOnWrite();
      instance.clearType();
      return this;
    }

    /**
     * <code>.DonationSent donation_sent = 2;</code>
     * @return Whether the donationSent field is set.
     */
    @java.lang.Override
    public boolean hasDonationSent() {
      return instance.hasDonationSent();
    }
    /**
     * <code>.DonationSent donation_sent = 2;</code>
     * @return The donationSent.
     */
    @java.lang.Override
    public DonationSent getDonationSent() {
      return instance.getDonationSent();
    }
    /**
     * <code>.DonationSent donation_sent = 2;</code>
     */
    public Builder setDonationSent(DonationSent value) {
      copyOnWrite();
      instance.setDonationSent(value);
      return this;
      }
    /**
     * <code>.DonationSent donation_sent = 2;</code>
     */
    public Builder setDonationSent(
        DonationSent.Builder builderForValue) {
      copyOnWrite();
      instance.setDonationSent(builderForValue.build());
      return this;
    }
    /**
     * <code>.DonationSent donation_sent = 2;</code>
     */
    public Builder mergeDonationSent(DonationSent value) {
      copyOnWrite();
      instance.mergeDonationSent(value);
      return this;
    }
    /**
     * <code>.DonationSent donation_sent = 2;</code>
     */
    public Builder clearDonationSent() {  copyOnWrite();
      instance.clearDonationSent();
      return this;
    }

    /**
     * <code>.DonationReceived donation_received = 3;</code>
     * @return Whether the donationReceived field is set.
     */
    @java.lang.Override
    public boolean hasDonationReceived() {
      return instance.hasDonationReceived();
    }
    /**
     * <code>.DonationReceived donation_received = 3;</code>
     * @return The donationReceived.
     */
    @java.lang.Override
    public DonationReceived getDonationReceived() {
      return instance.getDonationReceived();
    }
    /**
     * <code>.DonationReceived donation_received = 3;</code>
     */
    public Builder setDonationReceived(DonationReceived value) {
      copyOnWrite();
      instance.setDonationReceived(value);
      return this;
      }
    /**
     * <code>.DonationReceived donation_received = 3;</code>
     */
    public Builder setDonationReceived(
        DonationReceived.Builder builderForValue) {
      copyOnWrite();
      instance.setDonationReceived(builderForValue.build());
      return this;
    }
    /**
     * <code>.DonationReceived donation_received = 3;</code>
     */
    public Builder mergeDonationReceived(DonationReceived value) {
      copyOnWrite();
      instance.mergeDonationReceived(value);
      return this;
    }
    /**
     * <code>.DonationReceived donation_received = 3;</code>
     */
    public Builder clearDonationReceived() {  copyOnWrite();
      instance.clearDonationReceived();
      return this;
    }

    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     * @return Whether the claimInProgress field is set.
     */
    @java.lang.Override
    public boolean hasClaimInProgress() {
      return instance.hasClaimInProgress();
    }
    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     * @return The claimInProgress.
     */
    @java.lang.Override
    public ClaimInProgress getClaimInProgress() {
      return instance.getClaimInProgress();
    }
    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     */
    public Builder setClaimInProgress(ClaimInProgress value) {
      copyOnWrite();
      instance.setClaimInProgress(value);
      return this;
      }
    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     */
    public Builder setClaimInProgress(
        ClaimInProgress.Builder builderForValue) {
      copyOnWrite();
      instance.setClaimInProgress(builderForValue.build());
      return this;
    }
    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     */
    public Builder mergeClaimInProgress(ClaimInProgress value) {
      copyOnWrite();
      instance.mergeClaimInProgress(value);
      return this;
    }
    /**
     * <code>.ClaimInProgress claim_in_progress = 4;</code>
     */
    public Builder clearClaimInProgress() {  copyOnWrite();
      instance.clearClaimInProgress();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:IdShopItemStatus)
  }
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new IdShopItemStatus();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "status_",
            "statusCase_",
            "type_",
            DonationSent.class,
            DonationReceived.class,
            ClaimInProgress.class,
          };
          String info =
              "\u0000\u0004\u0001\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002<\u0000" +
              "\u0003<\u0000\u0004<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<IdShopItemStatus> parser = PARSER;
        if (parser == null) {
          synchronized (IdShopItemStatus.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<IdShopItemStatus>(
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


  // @@protoc_insertion_point(class_scope:IdShopItemStatus)
  private static final IdShopItemStatus DEFAULT_INSTANCE;
  static {
    IdShopItemStatus defaultInstance = new IdShopItemStatus();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      IdShopItemStatus.class, defaultInstance);
  }

  public static IdShopItemStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<IdShopItemStatus> PARSER;

  public static com.google.protobuf.Parser<IdShopItemStatus> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Protobuf enum {@code IdShopItemStatus.IdShopItemStatusType}
   */
  public enum IdShopItemStatusType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <code>AVAILABLE = 1;</code>
     */
    AVAILABLE(1),
    /**
     * <code>DONATION_ACCEPTED = 2;</code>
     */
    DONATION_ACCEPTED(2),
    /**
     * <code>DONATION_SENT = 3;</code>
     */
    DONATION_SENT(3),
    /**
     * <code>DONATION_RECEIVED = 4;</code>
     */
    DONATION_RECEIVED(4),
    /**
     * <code>CLAIM_IN_PROGRESS = 5;</code>
     */
    CLAIM_IN_PROGRESS(5),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNKNOWN = 0;</code>
     */
    public static final int UNKNOWN_VALUE = 0;
    /**
     * <code>AVAILABLE = 1;</code>
     */
    public static final int AVAILABLE_VALUE = 1;
    /**
     * <code>DONATION_ACCEPTED = 2;</code>
     */
    public static final int DONATION_ACCEPTED_VALUE = 2;
    /**
     * <code>DONATION_SENT = 3;</code>
     */
    public static final int DONATION_SENT_VALUE = 3;
    /**
     * <code>DONATION_RECEIVED = 4;</code>
     */
    public static final int DONATION_RECEIVED_VALUE = 4;
    /**
     * <code>CLAIM_IN_PROGRESS = 5;</code>
     */
    public static final int CLAIM_IN_PROGRESS_VALUE = 5;


    @java.lang.Override
    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static IdShopItemStatusType valueOf(int value) {
      return forNumber(value);
    }

    public static IdShopItemStatusType forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return AVAILABLE;
        case 2: return DONATION_ACCEPTED;
        case 3: return DONATION_SENT;
        case 4: return DONATION_RECEIVED;
        case 5: return CLAIM_IN_PROGRESS;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<IdShopItemStatusType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        IdShopItemStatusType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<IdShopItemStatusType>() {
            @java.lang.Override
            public IdShopItemStatusType findValueByNumber(int number) {
              return IdShopItemStatusType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
      return IdShopItemStatusTypeVerifier.INSTANCE;
    }

    private static final class IdShopItemStatusTypeVerifier implements
         com.google.protobuf.Internal.EnumVerifier {
            static final com.google.protobuf.Internal.EnumVerifier
                INSTANCE = new IdShopItemStatusTypeVerifier();
            @java.lang.Override
            public boolean isInRange(int number) {
              return IdShopItemStatusType.forNumber(number) != null;
            }
          };

    private final int value;

    private IdShopItemStatusType(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:IdShopItemStatusType)
  }

}
