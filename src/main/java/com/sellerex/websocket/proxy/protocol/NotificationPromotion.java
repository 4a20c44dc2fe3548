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
import java.util.Objects;

public final class NotificationPromotion extends GeneratedMessageLite<NotificationPromotion, NotificationPromotion.Builder> implements NotificationPromotionOrBuilder {
    public static final int BG_IMAGE_KEY_FIELD_NUMBER = 8;
    private static final NotificationPromotion DEFAULT_INSTANCE;
    public static final int DISMISS_KEY_FIELD_NUMBER = 3;
    public static final int ICON_KEY_FIELD_NUMBER = 6;
    public static final int LINK_FIELD_NUMBER = 1;
    public static final int MESSAGE_KEY_FIELD_NUMBER = 5;
    public static final int OPEN_KEY_FIELD_NUMBER = 2;
    private static volatile Parser<NotificationPromotion> PARSER = null;
    public static final int TARGET_APPLICATION_FIELD_NUMBER = 7;
    public static final int TOKEN_FIELD_NUMBER = 4;
    private String bgImageKey_ = "";
    private String dismissKey_ = "";
    private String iconKey_ = "";
    private String link_ = "";
    private String messageKey_ = "";
    private String openKey_ = "";
    private String targetApplication_ = "";
    private String token_ = "";

    private NotificationPromotion() {
    }

    static {
        NotificationPromotion defaultInstance = new NotificationPromotion();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(NotificationPromotion.class, defaultInstance);
    }

    public String getLink() {
        return this.link_;
    }

    public ByteString getLinkBytes() {
        return ByteString.copyFromUtf8(this.link_);
    }

    private void setLink(String value) {
        Objects.requireNonNull(value);
        this.link_ = value;
    }

    private void clearLink() {
        this.link_ = getDefaultInstance().getLink();
    }

    private void setLinkBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.link_ = value.toStringUtf8();
    }

    public String getOpenKey() {
        return this.openKey_;
    }

    public ByteString getOpenKeyBytes() {
        return ByteString.copyFromUtf8(this.openKey_);
    }

    private void setOpenKey(String value) {
        Objects.requireNonNull(value);
        this.openKey_ = value;
    }

    private void clearOpenKey() {
        this.openKey_ = getDefaultInstance().getOpenKey();
    }

    private void setOpenKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.openKey_ = value.toStringUtf8();
    }

    public String getDismissKey() {
        return this.dismissKey_;
    }

    public ByteString getDismissKeyBytes() {
        return ByteString.copyFromUtf8(this.dismissKey_);
    }

    private void setDismissKey(String value) {
        Objects.requireNonNull(value);
        this.dismissKey_ = value;
    }

    private void clearDismissKey() {
        this.dismissKey_ = getDefaultInstance().getDismissKey();
    }

    private void setDismissKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.dismissKey_ = value.toStringUtf8();
    }

    public String getToken() {
        return this.token_;
    }

    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    private void setToken(String value) {
        Objects.requireNonNull(value);
        this.token_ = value;
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    private void setTokenBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.token_ = value.toStringUtf8();
    }

    public String getMessageKey() {
        return this.messageKey_;
    }

    public ByteString getMessageKeyBytes() {
        return ByteString.copyFromUtf8(this.messageKey_);
    }

    private void setMessageKey(String value) {
        Objects.requireNonNull(value);
        this.messageKey_ = value;
    }

    private void clearMessageKey() {
        this.messageKey_ = getDefaultInstance().getMessageKey();
    }

    private void setMessageKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.messageKey_ = value.toStringUtf8();
    }

    public String getIconKey() {
        return this.iconKey_;
    }

    public ByteString getIconKeyBytes() {
        return ByteString.copyFromUtf8(this.iconKey_);
    }

    private void setIconKey(String value) {
        Objects.requireNonNull(value);
        this.iconKey_ = value;
    }

    private void clearIconKey() {
        this.iconKey_ = getDefaultInstance().getIconKey();
    }

    private void setIconKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.iconKey_ = value.toStringUtf8();
    }

    public String getTargetApplication() {
        return this.targetApplication_;
    }

    public ByteString getTargetApplicationBytes() {
        return ByteString.copyFromUtf8(this.targetApplication_);
    }

    private void setTargetApplication(String value) {
        Objects.requireNonNull(value);
        this.targetApplication_ = value;
    }

    private void clearTargetApplication() {
        this.targetApplication_ = getDefaultInstance().getTargetApplication();
    }

    private void setTargetApplicationBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.targetApplication_ = value.toStringUtf8();
    }

    public String getBgImageKey() {
        return this.bgImageKey_;
    }

    public ByteString getBgImageKeyBytes() {
        return ByteString.copyFromUtf8(this.bgImageKey_);
    }

    private void setBgImageKey(String value) {
        Objects.requireNonNull(value);
        this.bgImageKey_ = value;
    }

    private void clearBgImageKey() {
        this.bgImageKey_ = getDefaultInstance().getBgImageKey();
    }

    private void setBgImageKeyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.bgImageKey_ = value.toStringUtf8();
    }

    public static NotificationPromotion parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPromotion parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(InputStream input) throws IOException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPromotion parseDelimitedFrom(InputStream input) throws IOException {
        return (NotificationPromotion) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationPromotion) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPromotion parseFrom(CodedInputStream input) throws IOException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPromotion parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (NotificationPromotion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationPromotion prototype) {
        return (Builder) ((Builder) DEFAULT_INSTANCE.createBuilder(prototype));
    }

    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationPromotion();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006Ȉ\u0007Ȉ\bȈ", new Object[]{"link_", "openKey_", "dismissKey_", "token_", "messageKey_", "iconKey_", "targetApplication_", "bgImageKey_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationPromotion> tmpPARSER = PARSER;
                if (tmpPARSER == null) {
                    synchronized (NotificationPromotion.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            Parser<NotificationPromotion> defaultInstanceBasedParser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            tmpPARSER = defaultInstanceBasedParser;
                            PARSER = defaultInstanceBasedParser;
                        }
                    }
                }
                return tmpPARSER;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static NotificationPromotion getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationPromotion> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationPromotion, Builder> implements NotificationPromotionOrBuilder {
        private Builder() {
            super(NotificationPromotion.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getLink() {
            return ((NotificationPromotion) this.instance).getLink();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getLinkBytes() {
            return ((NotificationPromotion) this.instance).getLinkBytes();
        }

        public Builder setLink(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setLink(value);
            return this;
        }

        public Builder clearLink() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearLink();
            return this;
        }

        public Builder setLinkBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setLinkBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getOpenKey() {
            return ((NotificationPromotion) this.instance).getOpenKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getOpenKeyBytes() {
            return ((NotificationPromotion) this.instance).getOpenKeyBytes();
        }

        public Builder setOpenKey(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setOpenKey(value);
            return this;
        }

        public Builder clearOpenKey() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearOpenKey();
            return this;
        }

        public Builder setOpenKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setOpenKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getDismissKey() {
            return ((NotificationPromotion) this.instance).getDismissKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getDismissKeyBytes() {
            return ((NotificationPromotion) this.instance).getDismissKeyBytes();
        }

        public Builder setDismissKey(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setDismissKey(value);
            return this;
        }

        public Builder clearDismissKey() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearDismissKey();
            return this;
        }

        public Builder setDismissKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setDismissKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getToken() {
            return ((NotificationPromotion) this.instance).getToken();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getTokenBytes() {
            return ((NotificationPromotion) this.instance).getTokenBytes();
        }

        public Builder setToken(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setToken(value);
            return this;
        }

        public Builder clearToken() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearToken();
            return this;
        }

        public Builder setTokenBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setTokenBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getMessageKey() {
            return ((NotificationPromotion) this.instance).getMessageKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getMessageKeyBytes() {
            return ((NotificationPromotion) this.instance).getMessageKeyBytes();
        }

        public Builder setMessageKey(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setMessageKey(value);
            return this;
        }

        public Builder clearMessageKey() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearMessageKey();
            return this;
        }

        public Builder setMessageKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setMessageKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getIconKey() {
            return ((NotificationPromotion) this.instance).getIconKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getIconKeyBytes() {
            return ((NotificationPromotion) this.instance).getIconKeyBytes();
        }

        public Builder setIconKey(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setIconKey(value);
            return this;
        }

        public Builder clearIconKey() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearIconKey();
            return this;
        }

        public Builder setIconKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setIconKeyBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getTargetApplication() {
            return ((NotificationPromotion) this.instance).getTargetApplication();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getTargetApplicationBytes() {
            return ((NotificationPromotion) this.instance).getTargetApplicationBytes();
        }

        public Builder setTargetApplication(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setTargetApplication(value);
            return this;
        }

        public Builder clearTargetApplication() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearTargetApplication();
            return this;
        }

        public Builder setTargetApplicationBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setTargetApplicationBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public String getBgImageKey() {
            return ((NotificationPromotion) this.instance).getBgImageKey();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPromotionOrBuilder
        public ByteString getBgImageKeyBytes() {
            return ((NotificationPromotion) this.instance).getBgImageKeyBytes();
        }

        public Builder setBgImageKey(String value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setBgImageKey(value);
            return this;
        }

        public Builder clearBgImageKey() {
            copyOnWrite();
            ((NotificationPromotion) this.instance).clearBgImageKey();
            return this;
        }

        public Builder setBgImageKeyBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPromotion) this.instance).setBgImageKeyBytes(value);
            return this;
        }
    }
}
