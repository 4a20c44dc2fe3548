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

public final class NotificationInviteToPlay extends GeneratedMessageLite<NotificationInviteToPlay, NotificationInviteToPlay.Builder> implements NotificationInviteToPlayOrBuilder {
    public static final int BUTTON_KEY_FIELD_NUMBER = 6;
    private static final NotificationInviteToPlay DEFAULT_INSTANCE = new NotificationInviteToPlay();
    public static final int INVITERIMAGE_FIELD_NUMBER = 8;
    public static final int INVITER_ACCOUNT_ID_FIELD_NUMBER = 1;
    public static final int INVITER_APPLICATION_FIELD_NUMBER = 4;
    public static final int INVITER_NAME_FIELD_NUMBER = 2;
    public static final int LINK_FIELD_NUMBER = 3;
    public static final int MESSAGE_KEY_FIELD_NUMBER = 5;
    private static volatile Parser<NotificationInviteToPlay> PARSER = null;
    public static final int TOKEN_FIELD_NUMBER = 7;
    private String buttonKey_ = "";
    private IdImage inviterImage_;
    private String inviterAccountId_ = "";
    private String inviterName_ = "";
    private String link_ = "";
    private String inviterApplication_ = "";
    private String messageKey_ = "";
    private String token_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationInviteToPlay.class, DEFAULT_INSTANCE);
    }

    private NotificationInviteToPlay() {
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getInviterAccountId() {
        return this.inviterAccountId_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getInviterAccountIdBytes() {
        return ByteString.copyFromUtf8(this.inviterAccountId_);
    }

    private void setInviterAccountId(String value) {
        if (value != null) {
            this.inviterAccountId_ = value;
            return;
        }
        throw null;
    }

    private void clearInviterAccountId() {
        this.inviterAccountId_ = getDefaultInstance().getInviterAccountId();
    }

    private void setInviterAccountIdBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.inviterAccountId_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getInviterName() {
        return this.inviterName_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getInviterNameBytes() {
        return ByteString.copyFromUtf8(this.inviterName_);
    }

    private void setInviterName(String value) {
        if (value != null) {
            this.inviterName_ = value;
            return;
        }
        throw null;
    }

    private void clearInviterName() {
        this.inviterName_ = getDefaultInstance().getInviterName();
    }

    private void setInviterNameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.inviterName_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getLink() {
        return this.link_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getLinkBytes() {
        return ByteString.copyFromUtf8(this.link_);
    }

    private void setLink(String value) {
        if (value != null) {
            this.link_ = value;
            return;
        }
        throw null;
    }

    private void clearLink() {
        this.link_ = getDefaultInstance().getLink();
    }

    private void setLinkBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.link_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getInviterApplication() {
        return this.inviterApplication_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getInviterApplicationBytes() {
        return ByteString.copyFromUtf8(this.inviterApplication_);
    }

    private void setInviterApplication(String value) {
        if (value != null) {
            this.inviterApplication_ = value;
            return;
        }
        throw null;
    }

    private void clearInviterApplication() {
        this.inviterApplication_ = getDefaultInstance().getInviterApplication();
    }

    private void setInviterApplicationBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.inviterApplication_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getMessageKey() {
        return this.messageKey_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getMessageKeyBytes() {
        return ByteString.copyFromUtf8(this.messageKey_);
    }

    private void setMessageKey(String value) {
        if (value != null) {
            this.messageKey_ = value;
            return;
        }
        throw null;
    }

    private void clearMessageKey() {
        this.messageKey_ = getDefaultInstance().getMessageKey();
    }

    private void setMessageKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.messageKey_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getButtonKey() {
        return this.buttonKey_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getButtonKeyBytes() {
        return ByteString.copyFromUtf8(this.buttonKey_);
    }

    private void setButtonKey(String value) {
        if (value != null) {
            this.buttonKey_ = value;
            return;
        }
        throw null;
    }

    private void clearButtonKey() {
        this.buttonKey_ = getDefaultInstance().getButtonKey();
    }

    private void setButtonKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.buttonKey_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public String getToken() {
        return this.token_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    private void setToken(String value) {
        if (value != null) {
            this.token_ = value;
            return;
        }
        throw null;
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    private void setTokenBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.token_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public boolean hasInviterImage() {
        return this.inviterImage_ != null;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
    public IdImage getInviterImage() {
        IdImage idImage = this.inviterImage_;
        return idImage == null ? IdImage.getDefaultInstance() : idImage;
    }

    private void setInviterImage(IdImage value) {
        if (value != null) {
            this.inviterImage_ = value;
            return;
        }
        throw null;
    }

    private void mergeInviterImage(IdImage value) {
        if (value != null) {
            IdImage idImage = this.inviterImage_;
            if (idImage == null || idImage == IdImage.getDefaultInstance()) {
                this.inviterImage_ = value;
            } else {
                this.inviterImage_ = IdImage.newBuilder(this.inviterImage_).mergeFrom(value).buildPartial();
            }
        } else {
            throw null;
        }
    }

    private void clearInviterImage() {
        this.inviterImage_ = null;
    }

    public static NotificationInviteToPlay parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlay parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlay parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlay parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlay parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationInviteToPlay parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationInviteToPlay parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlay parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlay parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlay parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationInviteToPlay parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationInviteToPlay parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationInviteToPlay prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationInviteToPlay, Builder> implements NotificationInviteToPlayOrBuilder {
        private Builder() {
            super(NotificationInviteToPlay.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getInviterAccountId() {
            return this.instance.getInviterAccountId();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getInviterAccountIdBytes() {
            return this.instance.getInviterAccountIdBytes();
        }

        public Builder setInviterAccountId(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterAccountId(value);
            return this;
        }

        public Builder clearInviterAccountId() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearInviterAccountId();
            return this;
        }

        public Builder setInviterAccountIdBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterAccountIdBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getInviterName() {
            return this.instance.getInviterName();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getInviterNameBytes() {
            return this.instance.getInviterNameBytes();
        }

        public Builder setInviterName(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterName(value);
            return this;
        }

        public Builder clearInviterName() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearInviterName();
            return this;
        }

        public Builder setInviterNameBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterNameBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getLink() {
            return this.instance.getLink();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getLinkBytes() {
            return this.instance.getLinkBytes();
        }

        public Builder setLink(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setLink(value);
            return this;
        }

        public Builder clearLink() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearLink();
            return this;
        }

        public Builder setLinkBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setLinkBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getInviterApplication() {
            return this.instance.getInviterApplication();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getInviterApplicationBytes() {
            return this.instance.getInviterApplicationBytes();
        }

        public Builder setInviterApplication(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterApplication(value);
            return this;
        }

        public Builder clearInviterApplication() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearInviterApplication();
            return this;
        }

        public Builder setInviterApplicationBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterApplicationBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getMessageKey() {
            return this.instance.getMessageKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getMessageKeyBytes() {
            return this.instance.getMessageKeyBytes();
        }

        public Builder setMessageKey(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setMessageKey(value);
            return this;
        }

        public Builder clearMessageKey() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearMessageKey();
            return this;
        }

        public Builder setMessageKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setMessageKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getButtonKey() {
            return this.instance.getButtonKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getButtonKeyBytes() {
            return this.instance.getButtonKeyBytes();
        }

        public Builder setButtonKey(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setButtonKey(value);
            return this;
        }

        public Builder clearButtonKey() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearButtonKey();
            return this;
        }

        public Builder setButtonKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setButtonKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public String getToken() {
            return this.instance.getToken();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public ByteString getTokenBytes() {
            return this.instance.getTokenBytes();
        }

        public Builder setToken(String value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setToken(value);
            return this;
        }

        public Builder clearToken() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearToken();
            return this;
        }

        public Builder setTokenBytes(ByteString value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setTokenBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public boolean hasInviterImage() {
            return this.instance.hasInviterImage();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationInviteToPlayOrBuilder
        public IdImage getInviterImage() {
            return this.instance.getInviterImage();
        }

        public Builder setInviterImage(IdImage value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterImage(value);
            return this;
        }

        public Builder setInviterImage(IdImage.Builder builderForValue) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).setInviterImage(builderForValue.build());
            return this;
        }

        public Builder mergeInviterImage(IdImage value) {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).mergeInviterImage(value);
            return this;
        }

        public Builder clearInviterImage() {
            copyOnWrite();
            ((NotificationInviteToPlay) this.instance).clearInviterImage();
            return this;
        }
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationInviteToPlay();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006Ȉ\u0007Ȉ\b\t", new Object[]{"inviterAccountId_", "inviterName_", "link_", "inviterApplication_", "messageKey_", "buttonKey_", "token_", "inviterImage_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationInviteToPlay> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationInviteToPlay.class) {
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

    public static NotificationInviteToPlay getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationInviteToPlay> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
