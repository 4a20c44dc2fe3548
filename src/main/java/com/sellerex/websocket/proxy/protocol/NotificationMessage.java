package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class NotificationMessage extends
        GeneratedMessageLite<NotificationMessage, NotificationMessage.Builder> implements
        NotificationMessageOrBuilder {
    public static final int DATA_FIELD_NUMBER = 5;
    public static final int EXPIRATION_FIELD_NUMBER = 3;
    public static final int ISSUED_AT_FIELD_NUMBER = 2;
    public static final int KIND_FIELD_NUMBER = 1;
    public static final int NOT_BEFORE_FIELD_NUMBER = 4;
    private static final NotificationMessage DEFAULT_INSTANCE = new NotificationMessage();
    private static volatile Parser<NotificationMessage> PARSER;
    private ByteString data_ = ByteString.EMPTY;
    private Timestamp expiration_;
    private Timestamp issuedAt_;
    private int kind_;
    private Timestamp notBefore_;

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationMessage.class, DEFAULT_INSTANCE);
    }

    private NotificationMessage() {
    }

    public static NotificationMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public final int getKindValue() {
        return this.kind_;
    }

    @Override
    public final NotificationKind getKind() {
        NotificationKind result = NotificationKind.forNumber(this.kind_);
        return result == null ? NotificationKind.UNRECOGNIZED : result;
    }

    private void setKindValue(int value) {
        this.kind_ = value;
    }

    private void setKind(NotificationKind value) {
        this.kind_ = value.getNumber();
    }

    private void clearKind() {
        this.kind_ = 0;
    }

    @Override
    public final boolean hasIssuedAt() {
        return this.issuedAt_ != null;
    }

    @Override
    public final Timestamp getIssuedAt() {
        Timestamp timestamp = this.issuedAt_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setIssuedAt(Timestamp value) {
        Objects.requireNonNull(value);
        this.issuedAt_ = value;
    }

    private void mergeIssuedAt(Timestamp value) {
        Objects.requireNonNull(value);
        Timestamp timestamp = this.issuedAt_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.issuedAt_ = value;
        } else {
            this.issuedAt_ = Timestamp.newBuilder(this.issuedAt_).mergeFrom(value).buildPartial();
        }
    }

    private void clearIssuedAt() {
        this.issuedAt_ = null;
    }

    @Override
    public final boolean hasExpiration() {
        return this.expiration_ != null;
    }

    @Override
    public final Timestamp getExpiration() {
        Timestamp timestamp = this.expiration_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setExpiration(Timestamp value) {
        Objects.requireNonNull(value);
        this.expiration_ = value;
    }

    private void mergeExpiration(Timestamp value) {
        Objects.requireNonNull(value);
        Timestamp timestamp = this.expiration_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.expiration_ = value;
        } else {
            this.expiration_ = Timestamp.newBuilder(this.expiration_).mergeFrom(value).buildPartial();
        }
    }

    private void clearExpiration() {
        this.expiration_ = null;
    }

    @Override
    public final boolean hasNotBefore() {
        return this.notBefore_ != null;
    }

    @Override
    public final Timestamp getNotBefore() {
        Timestamp timestamp = this.notBefore_;
        return timestamp == null ? Timestamp.getDefaultInstance() : timestamp;
    }

    private void setNotBefore(Timestamp value) {
        Objects.requireNonNull(value);
        this.notBefore_ = value;
    }

    private void mergeNotBefore(Timestamp value) {
        Objects.requireNonNull(value);
        Timestamp timestamp = this.notBefore_;
        if (timestamp == null || timestamp == Timestamp.getDefaultInstance()) {
            this.notBefore_ = value;
        } else {
            this.notBefore_ = Timestamp.newBuilder(this.notBefore_).mergeFrom(value).buildPartial();
        }
    }

    private void clearNotBefore() {
        this.notBefore_ = null;
    }

    @Override
    public final ByteString getData() {
        return this.data_;
    }

    private void setData(ByteString value) {
        Objects.requireNonNull(value);
        this.data_ = value;
    }

    private void clearData() {
        this.data_ = getDefaultInstance().getData();
    }

    public static NotificationMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationMessage parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationMessage parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationMessage();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\f\u0002\t\u0003\t\u0004\t\u0005\n", new Object[]{"kind_", "issuedAt_", "expiration_", "notBefore_", "data_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public enum NotificationKind implements Internal.EnumLite {
        UNKNOWN(0),
        INVITE_TO_PLAY(1),
        FRIEND_REQUEST_CREATED(2),
        FRIEND_REQUEST_ACCEPTED(3),
        FRIEND_REQUEST_REJECTED(4),
        FRIEND_REQUEST_CANCELLED(5),
        FRIEND_REQUESTS_PENDING(6),
        FRIEND_REMOVED(7),
        ADD_IN_GAME_FRIENDS(8),
        PROMOTION(9),
        DONATION_ACCEPTED(10),
        DONATION_REJECTED(11),
        DONATION_RECEIVED_V1(12),
        ITEMS_ADDED_V1(13),
        CUSTOM(14),
        INVITE_TO_PLAY_REJECTED(15),
        PROMOTION_V1(16),
        UNRECOGNIZED(-1);

        public static final int ADD_IN_GAME_FRIENDS_VALUE = 8;
        public static final int CUSTOM_VALUE = 14;
        public static final int DONATION_ACCEPTED_VALUE = 10;
        public static final int DONATION_RECEIVED_V1_VALUE = 12;
        public static final int DONATION_REJECTED_VALUE = 11;
        public static final int FRIEND_REMOVED_VALUE = 7;
        public static final int FRIEND_REQUESTS_PENDING_VALUE = 6;
        public static final int FRIEND_REQUEST_ACCEPTED_VALUE = 3;
        public static final int FRIEND_REQUEST_CANCELLED_VALUE = 5;
        public static final int FRIEND_REQUEST_CREATED_VALUE = 2;
        public static final int FRIEND_REQUEST_REJECTED_VALUE = 4;
        public static final int INVITE_TO_PLAY_REJECTED_VALUE = 15;
        public static final int INVITE_TO_PLAY_VALUE = 1;
        public static final int ITEMS_ADDED_V1_VALUE = 13;
        public static final int PROMOTION_V1_VALUE = 16;
        public static final int PROMOTION_VALUE = 9;
        public static final int UNKNOWN_VALUE = 0;
        private static final Internal.EnumLiteMap<NotificationKind> internalValueMap = new Internal.EnumLiteMap<NotificationKind>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public NotificationKind findValueByNumber(int number) {
                return NotificationKind.forNumber(number);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static NotificationKind valueOf(int value) {
            return forNumber(value);
        }

        public static NotificationKind forNumber(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return INVITE_TO_PLAY;
                case 2:
                    return FRIEND_REQUEST_CREATED;
                case 3:
                    return FRIEND_REQUEST_ACCEPTED;
                case 4:
                    return FRIEND_REQUEST_REJECTED;
                case 5:
                    return FRIEND_REQUEST_CANCELLED;
                case 6:
                    return FRIEND_REQUESTS_PENDING;
                case 7:
                    return FRIEND_REMOVED;
                case 8:
                    return ADD_IN_GAME_FRIENDS;
                case 9:
                    return PROMOTION;
                case 10:
                    return DONATION_ACCEPTED;
                case 11:
                    return DONATION_REJECTED;
                case 12:
                    return DONATION_RECEIVED_V1;
                case 13:
                    return ITEMS_ADDED_V1;
                case 14:
                    return CUSTOM;
                case 15:
                    return INVITE_TO_PLAY_REJECTED;
                case 16:
                    return PROMOTION_V1;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<NotificationKind> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return NotificationKindVerifier.INSTANCE;
        }

        NotificationKind(int value) {
            this.value = value;
        }

        private static final class NotificationKindVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new NotificationKindVerifier();

            @Override // com.google.protobuf.Internal.EnumVerifier
            public boolean isInRange(int number) {
                return NotificationKind.forNumber(number) != null;
            }
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationMessage, Builder> implements NotificationMessageOrBuilder {
        private Builder() {
            super(NotificationMessage.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public int getKindValue() {
            return this.instance.getKindValue();
        }

        public Builder setKindValue(int value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setKindValue(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public NotificationKind getKind() {
            return this.instance.getKind();
        }

        public Builder setKind(NotificationKind value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setKind(value);
            return this;
        }

        public Builder clearKind() {
            copyOnWrite();
            ((NotificationMessage) this.instance).clearKind();
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public boolean hasIssuedAt() {
            return this.instance.hasIssuedAt();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public Timestamp getIssuedAt() {
            return this.instance.getIssuedAt();
        }

        public Builder setIssuedAt(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setIssuedAt(value);
            return this;
        }

        public Builder setIssuedAt(Timestamp.Builder builderForValue) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setIssuedAt(builderForValue.build());
            return this;
        }

        public Builder mergeIssuedAt(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).mergeIssuedAt(value);
            return this;
        }

        public Builder clearIssuedAt() {
            copyOnWrite();
            ((NotificationMessage) this.instance).clearIssuedAt();
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public boolean hasExpiration() {
            return this.instance.hasExpiration();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public Timestamp getExpiration() {
            return this.instance.getExpiration();
        }

        public Builder setExpiration(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setExpiration(value);
            return this;
        }

        public Builder setExpiration(Timestamp.Builder builderForValue) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setExpiration(builderForValue.build());
            return this;
        }

        public Builder mergeExpiration(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).mergeExpiration(value);
            return this;
        }

        public Builder clearExpiration() {
            copyOnWrite();
            ((NotificationMessage) this.instance).clearExpiration();
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public boolean hasNotBefore() {
            return this.instance.hasNotBefore();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public Timestamp getNotBefore() {
            return this.instance.getNotBefore();
        }

        public Builder setNotBefore(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setNotBefore(value);
            return this;
        }

        public Builder setNotBefore(Timestamp.Builder builderForValue) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setNotBefore(builderForValue.build());
            return this;
        }

        public Builder mergeNotBefore(Timestamp value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).mergeNotBefore(value);
            return this;
        }

        public Builder clearNotBefore() {
            copyOnWrite();
            ((NotificationMessage) this.instance).clearNotBefore();
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationMessageOrBuilder
        public ByteString getData() {
            return this.instance.getData();
        }

        public Builder setData(ByteString value) {
            copyOnWrite();
            ((NotificationMessage) this.instance).setData(value);
            return this;
        }

        public Builder clearData() {
            copyOnWrite();
            ((NotificationMessage) this.instance).clearData();
            return this;
        }
    }
}
