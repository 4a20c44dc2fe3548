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

public final class PresenceStatus extends GeneratedMessageLite<PresenceStatus, PresenceStatus.Builder> implements PresenceStatusOrBuilder {
    public static final int APPACCOUNT_FIELD_NUMBER = 2;
    public static final int APPNICKNAME_FIELD_NUMBER = 4;
    public static final int APP_FIELD_NUMBER = 3;
    public static final int ONLINE_FIELD_NUMBER = 5;
    private static final PresenceStatus DEFAULT_INSTANCE = new PresenceStatus();
    private static volatile Parser<PresenceStatus> PARSER = null;
    public static final int SCID_FIELD_NUMBER = 1;
    private Object id_;
    private int idCase_ = 0;
    private String app_ = "";
    private String appNickname_ = "";
    private boolean online_;

    public enum IdCase {
        SCID(1),
        APPACCOUNT(2),
        ID_NOT_SET(0);
        
        private final int value;

        private IdCase(int value) {
            this.value = value;
        }

        @Deprecated
        public static IdCase valueOf(int value) {
            return forNumber(value);
        }

        public static IdCase forNumber(int value) {
            if (value == 0) {
                return ID_NOT_SET;
            }
            if (value == 1) {
                return SCID;
            }
            if (value != 2) {
                return null;
            }
            return APPACCOUNT;
        }

        public int getNumber() {
            return this.value;
        }
    }

    private PresenceStatus() {
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public IdCase getIdCase() {
        return IdCase.forNumber(this.idCase_);
    }

    private void clearId() {
        this.idCase_ = 0;
        this.id_ = null;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public boolean hasScid() {
        return this.idCase_ == 1;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public String getScid() {
        return this.idCase_ == 1 ? (String) this.id_ : "";
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public ByteString getScidBytes() {
        String ref = "";
        if (this.idCase_ == 1) {
            ref = (String) this.id_;
        }
        return ByteString.copyFromUtf8(ref);
    }

    private void setScid(String value) {
        value.getClass();
        this.idCase_ = 1;
        this.id_ = value;
    }

    private void clearScid() {
        if (this.idCase_ == 1) {
            this.idCase_ = 0;
            this.id_ = null;
        }
    }

    private void setScidBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.id_ = value.toStringUtf8();
        this.idCase_ = 1;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public boolean hasAppAccount() {
        return this.idCase_ == 2;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public String getAppAccount() {
        return this.idCase_ == 2 ? (String) this.id_ : "";
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public ByteString getAppAccountBytes() {
        String ref = "";
        if (this.idCase_ == 2) {
            ref = (String) this.id_;
        }
        return ByteString.copyFromUtf8(ref);
    }

    private void setAppAccount(String value) {
        value.getClass();
        this.idCase_ = 2;
        this.id_ = value;
    }

    private void clearAppAccount() {
        if (this.idCase_ == 2) {
            this.idCase_ = 0;
            this.id_ = null;
        }
    }

    private void setAppAccountBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.id_ = value.toStringUtf8();
        this.idCase_ = 2;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public String getApp() {
        return this.app_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public ByteString getAppBytes() {
        return ByteString.copyFromUtf8(this.app_);
    }

    private void setApp(String value) {
        value.getClass();
        this.app_ = value;
    }

    private void clearApp() {
        this.app_ = getDefaultInstance().getApp();
    }

    private void setAppBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.app_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public String getAppNickname() {
        return this.appNickname_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public ByteString getAppNicknameBytes() {
        return ByteString.copyFromUtf8(this.appNickname_);
    }

    private void setAppNickname(String value) {
        value.getClass();
        this.appNickname_ = value;
    }

    private void clearAppNickname() {
        this.appNickname_ = getDefaultInstance().getAppNickname();
    }

    private void setAppNicknameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.appNickname_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
    public boolean getOnline() {
        return this.online_;
    }

    private void setOnline(boolean value) {
        this.online_ = value;
    }

    private void clearOnline() {
        this.online_ = false;
    }

    public static PresenceStatus parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceStatus parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceStatus parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceStatus parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceStatus parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceStatus parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceStatus parseFrom(InputStream input) throws IOException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceStatus parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PresenceStatus parseDelimitedFrom(InputStream input) throws IOException {
        return (PresenceStatus) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceStatus parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (PresenceStatus) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PresenceStatus parseFrom(CodedInputStream input) throws IOException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceStatus parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (PresenceStatus) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(PresenceStatus prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<PresenceStatus, Builder> implements PresenceStatusOrBuilder {
        private Builder() {
            super(PresenceStatus.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public IdCase getIdCase() {
            return ((PresenceStatus) this.instance).getIdCase();
        }

        public Builder clearId() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearId();
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public boolean hasScid() {
            return ((PresenceStatus) this.instance).hasScid();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public String getScid() {
            return ((PresenceStatus) this.instance).getScid();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public ByteString getScidBytes() {
            return ((PresenceStatus) this.instance).getScidBytes();
        }

        public Builder setScid(String value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setScid(value);
            return this;
        }

        public Builder clearScid() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearScid();
            return this;
        }

        public Builder setScidBytes(ByteString value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setScidBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public boolean hasAppAccount() {
            return ((PresenceStatus) this.instance).hasAppAccount();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public String getAppAccount() {
            return ((PresenceStatus) this.instance).getAppAccount();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public ByteString getAppAccountBytes() {
            return ((PresenceStatus) this.instance).getAppAccountBytes();
        }

        public Builder setAppAccount(String value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setAppAccount(value);
            return this;
        }

        public Builder clearAppAccount() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearAppAccount();
            return this;
        }

        public Builder setAppAccountBytes(ByteString value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setAppAccountBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public String getApp() {
            return ((PresenceStatus) this.instance).getApp();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public ByteString getAppBytes() {
            return ((PresenceStatus) this.instance).getAppBytes();
        }

        public Builder setApp(String value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setApp(value);
            return this;
        }

        public Builder clearApp() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearApp();
            return this;
        }

        public Builder setAppBytes(ByteString value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setAppBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public String getAppNickname() {
            return ((PresenceStatus) this.instance).getAppNickname();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public ByteString getAppNicknameBytes() {
            return ((PresenceStatus) this.instance).getAppNicknameBytes();
        }

        public Builder setAppNickname(String value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setAppNickname(value);
            return this;
        }

        public Builder clearAppNickname() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearAppNickname();
            return this;
        }

        public Builder setAppNicknameBytes(ByteString value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setAppNicknameBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceStatusOrBuilder
        public boolean getOnline() {
            return ((PresenceStatus) this.instance).getOnline();
        }

        public Builder setOnline(boolean value) {
            copyOnWrite();
            ((PresenceStatus) this.instance).setOnline(value);
            return this;
        }

        public Builder clearOnline() {
            copyOnWrite();
            ((PresenceStatus) this.instance).clearOnline();
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PresenceStatus();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\0\u0005\u0001\0\u0001\u0005\u0005\0\0\0\u0001\u023b\0\u0002\u023b\0\u0003\u0208\u0004\u0208\u0005\u0007", new Object[]{"id_", "idCase_", "app_", "appNickname_", "online_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PresenceStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (PresenceStatus.class) {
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

    public static PresenceStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<PresenceStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
