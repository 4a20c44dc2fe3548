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

public final class NotificationPurchasesReceived extends GeneratedMessageLite<NotificationPurchasesReceived, NotificationPurchasesReceived.Builder> implements NotificationPurchasesReceivedOrBuilder {
    private static final NotificationPurchasesReceived DEFAULT_INSTANCE = new NotificationPurchasesReceived();
    public static final int SHOP_ITEMS_FIELD_NUMBER = 2;
    private static volatile Parser<NotificationPurchasesReceived> PARSER = null;
    public static final int TOKEN_FIELD_NUMBER = 1;
    private Internal.ProtobufList<IdShopItem> shopItems_ = emptyProtobufList();
    private String token_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(NotificationPurchasesReceived.class, DEFAULT_INSTANCE);
    }

    private NotificationPurchasesReceived() {
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
    public String getToken() {
        return this.token_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
    public ByteString getTokenBytes() {
        return ByteString.copyFromUtf8(this.token_);
    }

    private void setToken(String value) {
        value.getClass();
        this.token_ = value;
    }

    private void clearToken() {
        this.token_ = getDefaultInstance().getToken();
    }

    private void setTokenBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.token_ = value.toStringUtf8();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
    public List<IdShopItem> getShopItemsList() {
        return this.shopItems_;
    }

    public List<? extends IdShopItemOrBuilder> getShopItemsOrBuilderList() {
        return this.shopItems_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
    public int getShopItemsCount() {
        return this.shopItems_.size();
    }

    @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
    public IdShopItem getShopItems(int index) {
        return this.shopItems_.get(index);
    }

    public IdShopItemOrBuilder getShopItemsOrBuilder(int index) {
        return this.shopItems_.get(index);
    }

    private void ensureShopItemsIsMutable() {
        if (!this.shopItems_.isModifiable()) {
            this.shopItems_ = GeneratedMessageLite.mutableCopy(this.shopItems_);
        }
    }

    private void setShopItems(int index, IdShopItem value) {
        value.getClass();
        ensureShopItemsIsMutable();
        this.shopItems_.set(index, value);
    }

    private void addShopItems(IdShopItem value) {
        value.getClass();
        ensureShopItemsIsMutable();
        this.shopItems_.add(value);
    }

    private void addShopItems(int index, IdShopItem value) {
        value.getClass();
        ensureShopItemsIsMutable();
        this.shopItems_.add(index, value);
    }

    private void addAllShopItems(Iterable<? extends IdShopItem> values) {
        ensureShopItemsIsMutable();
        AbstractMessageLite.addAll(values, this.shopItems_);
    }

    private void clearShopItems() {
        this.shopItems_ = emptyProtobufList();
    }

    private void removeShopItems(int index) {
        ensureShopItemsIsMutable();
        this.shopItems_.remove(index);
    }

    public static NotificationPurchasesReceived parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPurchasesReceived parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPurchasesReceived parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPurchasesReceived parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPurchasesReceived parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static NotificationPurchasesReceived parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationPurchasesReceived parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPurchasesReceived parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPurchasesReceived parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPurchasesReceived parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationPurchasesReceived parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationPurchasesReceived parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationPurchasesReceived prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new NotificationPurchasesReceived();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001Ȉ\u0002\u001b", new Object[]{"token_", "shopItems_", IdShopItem.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<NotificationPurchasesReceived> tmpPARSER = PARSER;
                if (tmpPARSER == null) {
                    synchronized (NotificationPurchasesReceived.class) {
                        tmpPARSER = PARSER;
                        if (tmpPARSER == null) {
                            tmpPARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = tmpPARSER;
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

    public static NotificationPurchasesReceived getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<NotificationPurchasesReceived> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<NotificationPurchasesReceived, Builder> implements NotificationPurchasesReceivedOrBuilder {
        private Builder() {
            super(NotificationPurchasesReceived.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
        public String getToken() {
            return ((NotificationPurchasesReceived) this.instance).getToken();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
        public ByteString getTokenBytes() {
            return ((NotificationPurchasesReceived) this.instance).getTokenBytes();
        }

        public Builder setToken(String value) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).setToken(value);
            return this;
        }

        public Builder clearToken() {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).clearToken();
            return this;
        }

        public Builder setTokenBytes(ByteString value) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).setTokenBytes(value);
            return this;
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
        public List<IdShopItem> getShopItemsList() {
            return Collections.unmodifiableList(((NotificationPurchasesReceived) this.instance).getShopItemsList());
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
        public int getShopItemsCount() {
            return ((NotificationPurchasesReceived) this.instance).getShopItemsCount();
        }

        @Override // com.sellerex.websocket.proxy.protocol.NotificationPurchasesReceivedOrBuilder
        public IdShopItem getShopItems(int index) {
            return ((NotificationPurchasesReceived) this.instance).getShopItems(index);
        }

        public Builder setShopItems(int index, IdShopItem value) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).setShopItems(index, value);
            return this;
        }

        public Builder setShopItems(int index, IdShopItem.Builder builderForValue) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).setShopItems(index, builderForValue.build());
            return this;
        }

        public Builder addShopItems(IdShopItem value) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).addShopItems(value);
            return this;
        }

        public Builder addShopItems(int index, IdShopItem value) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).addShopItems(index, value);
            return this;
        }

        public Builder addShopItems(IdShopItem.Builder builderForValue) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).addShopItems(builderForValue.build());
            return this;
        }

        public Builder addShopItems(int index, IdShopItem.Builder builderForValue) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).addShopItems(index, builderForValue.build());
            return this;
        }

        public Builder addAllShopItems(Iterable<? extends IdShopItem> values) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).addAllShopItems(values);
            return this;
        }

        public Builder clearShopItems() {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).clearShopItems();
            return this;
        }

        public Builder removeShopItems(int index) {
            copyOnWrite();
            ((NotificationPurchasesReceived) this.instance).removeShopItems(index);
            return this;
        }
    }
}
