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

/**
 * Protobuf type {@code NotificationDonationReceived}
 */
public  final class NotificationDonationReceived extends
        GeneratedMessageLite<
        NotificationDonationReceived, NotificationDonationReceived.Builder> implements
        NotificationDonationReceivedOrBuilder {
    private NotificationDonationReceived() {
        token_ = "";
    }
    public static final int TOKEN_FIELD_NUMBER = 1;
    private String token_;
    /**
     * <code>string token = 1;</code>
     * @return The token.
     */
    @Override
    public String getToken() {
        return token_;
    }
    /**
     * <code>string token = 1;</code>
     * @return The bytes for token.
     */
    @Override
    public ByteString
        getTokenBytes() {
        return ByteString.copyFromUtf8(token_);
    }
    /**
     * <code>string token = 1;</code>
     * @param value The token to set.
     */
    private void setToken(
            String value) {
        value.getClass();

        token_ = value;
    }
    /**
     * <code>string token = 1;</code>
     */
    private void clearToken() {

        token_ = getDefaultInstance().getToken();
    }
    /**
     * <code>string token = 1;</code>
     * @param value The bytes for token to set.
     */
    private void setTokenBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        token_ = value.toStringUtf8();

    }

    public static final int SHOP_ITEM_FIELD_NUMBER = 2;
    private IdShopItem shopItem_;
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    @Override
    public boolean hasShopItem() {
        return shopItem_ != null;
    }
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    @Override
    public IdShopItem getShopItem() {
        return shopItem_ == null ? IdShopItem.getDefaultInstance() : shopItem_;
    }
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    private void setShopItem(IdShopItem value) {
        value.getClass();
        shopItem_ = value;

    }
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    @SuppressWarnings("ReferenceEquality")
    private void mergeShopItem(IdShopItem value) {
        value.getClass();
        if (shopItem_ != null &&
                shopItem_ != IdShopItem.getDefaultInstance()) {
            shopItem_ =
                    IdShopItem.newBuilder(shopItem_).mergeFrom(value).buildPartial();
        } else {
            shopItem_ = value;
        }

    }
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    private void clearShopItem() {  shopItem_ = null;

    }

    public static NotificationDonationReceived parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static NotificationDonationReceived parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationDonationReceived parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static NotificationDonationReceived parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationDonationReceived parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static NotificationDonationReceived parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NotificationDonationReceived parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static NotificationDonationReceived parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationDonationReceived parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NotificationDonationReceived parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NotificationDonationReceived parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static NotificationDonationReceived parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NotificationDonationReceived prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code NotificationDonationReceived}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            NotificationDonationReceived, Builder> implements
            NotificationDonationReceivedOrBuilder {
        // Construct using com.sellerex.websocket.proxy.protocol.NotificationDonationReceived.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string token = 1;</code>
         * @return The token.
         */
        @Override
        public String getToken() {
            return instance.getToken();
        }
        /**
         * <code>string token = 1;</code>
         * @return The bytes for token.
         */
        @Override
        public ByteString
            getTokenBytes() {
            return instance.getTokenBytes();
        }
        /**
         * <code>string token = 1;</code>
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
         * <code>string token = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearToken() {
            copyOnWrite();
            instance.clearToken();
            return this;
        }
        /**
         * <code>string token = 1;</code>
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
         * <code>IdShopItem shop_item = 2;</code>
         */
        @Override
        public boolean hasShopItem() {
            return instance.hasShopItem();
        }
        /**
         * <code>IdShopItem shop_item = 2;</code>
         */
        @Override
        public IdShopItem getShopItem() {
            return instance.getShopItem();
        }
        /**
         * <code>IdShopItem shop_item = 2;</code>
         */
        public Builder setShopItem(IdShopItem value) {
            copyOnWrite();
            instance.setShopItem(value);
            return this;
        }
        /**
         * <code>IdShopItem shop_item = 2;</code>
         */
        public Builder setShopItem(
                IdShopItem.Builder builderForValue) {
            copyOnWrite();
            instance.setShopItem(builderForValue.build());
            return this;
        }
        /**
         * <code>IdShopItem shop_item = 2;</code>
         */
        public Builder mergeShopItem(IdShopItem value) {
            copyOnWrite();
            instance.mergeShopItem(value);
            return this;
        }
        /**
         * <code>IdShopItem shop_item = 2;</code>
         */
        public Builder clearShopItem() {  copyOnWrite();
            instance.clearShopItem();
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
                return new NotificationDonationReceived();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "token_",
                        "shopItem_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                                "\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<NotificationDonationReceived> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationDonationReceived.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NotificationDonationReceived>(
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


    private static final NotificationDonationReceived DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new NotificationDonationReceived();
        GeneratedMessageLite.registerDefaultInstance(
                NotificationDonationReceived.class, DEFAULT_INSTANCE);
    }

    public static NotificationDonationReceived getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NotificationDonationReceived> PARSER;

    public static Parser<NotificationDonationReceived> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
