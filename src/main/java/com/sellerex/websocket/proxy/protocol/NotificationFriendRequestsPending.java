package com.sellerex.websocket.proxy.protocol;

import java.util.List;

/**
 * Protobuf type {@code NotificationFriendRequestsPending}
 */
public final class NotificationFriendRequestsPending extends
        com.google.protobuf.GeneratedMessageLite<
                NotificationFriendRequestsPending, NotificationFriendRequestsPending.Builder> implements
        // @@protoc_insertion_point(message_implements:NotificationFriendRequestsPending)
        NotificationFriendRequestsPendingOrBuilder {
    private NotificationFriendRequestsPending() {
        token_ = "";
        from_ = emptyProtobufList();
    }

    public static final int TOKEN_FIELD_NUMBER = 1;
    private String token_;

    /**
     * {@code string token = 1;}
     *
     * @return The token.
     */
    @Override
    public String getToken() {
        return token_;
    }

    /**
     * {@code string token = 1;}
     *
     * @return The bytes for token.
     */
    @Override
    public com.google.protobuf.ByteString
    getTokenBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(token_);
    }

    /**
     * {@code string token = 1;}
     *
     * @param value The token to set.
     */
    private void setToken(
            String value) {
        value.getClass();

        token_ = value;
    }

    /**
     * {@code string token = 1;}
     */
    private void clearToken() {

        token_ = getDefaultInstance().getToken();
    }

    /**
     * {@code string token = 1;}
     *
     * @param value The bytes for token to set.
     */
    private void setTokenBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        token_ = value.toStringUtf8();

    }

    public static final int COUNT_FIELD_NUMBER = 2;
    private int count_;

    /**
     * <code>int32 count = 2;</code>
     *
     * @return The count.
     */
    @Override
    public int getCount() {
        return count_;
    }

    /**
     * <code>int32 count = 2;</code>
     *
     * @param value The count to set.
     */
    private void setCount(int value) {

        count_ = value;
    }

    /**
     * <code>int32 count = 2;</code>
     */
    private void clearCount() {

        count_ = 0;
    }

    public static final int ONLY_NEW_REQUESTS_FIELD_NUMBER = 3;
    private boolean onlyNewRequests_;

    /**
     * <code>bool only_new_requests = 3;</code>
     *
     * @return The onlyNewRequests.
     */
    @Override
    public boolean getOnlyNewRequests() {
        return onlyNewRequests_;
    }

    /**
     * <code>bool only_new_requests = 3;</code>
     *
     * @param value The onlyNewRequests to set.
     */
    private void setOnlyNewRequests(boolean value) {

        onlyNewRequests_ = value;
    }

    /**
     * <code>bool only_new_requests = 3;</code>
     */
    private void clearOnlyNewRequests() {

        onlyNewRequests_ = false;
    }

    public static final int FROM_FIELD_NUMBER = 4;
    private com.google.protobuf.Internal.ProtobufList<IdPendingFriend> from_;

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    @Override
    public List<IdPendingFriend> getFromList() {
        return from_;
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    public List<? extends IdPendingFriendOrBuilder>
    getFromOrBuilderList() {
        return from_;
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    @Override
    public int getFromCount() {
        return from_.size();
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    @Override
    public IdPendingFriend getFrom(int index) {
        return from_.get(index);
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    public IdPendingFriendOrBuilder getFromOrBuilder(
            int index) {
        return from_.get(index);
    }

    private void ensureFromIsMutable() {
        com.google.protobuf.Internal.ProtobufList<IdPendingFriend> tmp = from_;
        if (!tmp.isModifiable()) {
            from_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void setFrom(
            int index, IdPendingFriend value) {
        value.getClass();
        ensureFromIsMutable();
        from_.set(index, value);
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void addFrom(IdPendingFriend value) {
        value.getClass();
        ensureFromIsMutable();
        from_.add(value);
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void addFrom(
            int index, IdPendingFriend value) {
        value.getClass();
        ensureFromIsMutable();
        from_.add(index, value);
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void addAllFrom(
            Iterable<? extends IdPendingFriend> values) {
        ensureFromIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, from_);
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void clearFrom() {
        from_ = emptyProtobufList();
    }

    /**
     * <code>repeated .IdPendingFriend from = 4;</code>
     */
    private void removeFrom(int index) {
        ensureFromIsMutable();
        from_.remove(index);
    }

    public static NotificationFriendRequestsPending parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestsPending parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestsPending parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static NotificationFriendRequestsPending parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static NotificationFriendRequestsPending parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static NotificationFriendRequestsPending parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(NotificationFriendRequestsPending prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code NotificationFriendRequestsPending}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    NotificationFriendRequestsPending, Builder> implements
            // @@protoc_insertion_point(builder_implements:NotificationFriendRequestsPending)
            NotificationFriendRequestsPendingOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * {@code string token = 1;}
         *
         * @return The token.
         */
        @Override
        public String getToken() {
            return instance.getToken();
        }

        /**
         * {@code string token = 1;}
         *
         * @return The bytes for token.
         */
        @Override
        public com.google.protobuf.ByteString
        getTokenBytes() {
            return instance.getTokenBytes();
        }

        /**
         * {@code string token = 1;}
         *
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
         * {@code string token = 1;}
         *
         * @return This builder for chaining.
         */
        public Builder clearToken() {
            copyOnWrite();
            instance.clearToken();
            return this;
        }

        /**
         * {@code string token = 1;}
         *
         * @param value The bytes for token to set.
         * @return This builder for chaining.
         */
        public Builder setTokenBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setTokenBytes(value);
            return this;
        }

        /**
         * <code>int32 count = 2;</code>
         *
         * @return The count.
         */
        @Override
        public int getCount() {
            return instance.getCount();
        }

        /**
         * <code>int32 count = 2;</code>
         *
         * @param value The count to set.
         * @return This builder for chaining.
         */
        public Builder setCount(int value) {
            copyOnWrite();
            instance.setCount(value);
            return this;
        }

        /**
         * <code>int32 count = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCount() {
            copyOnWrite();
            instance.clearCount();
            return this;
        }

        /**
         * <code>bool only_new_requests = 3;</code>
         *
         * @return The onlyNewRequests.
         */
        @Override
        public boolean getOnlyNewRequests() {
            return instance.getOnlyNewRequests();
        }

        /**
         * <code>bool only_new_requests = 3;</code>
         *
         * @param value The onlyNewRequests to set.
         * @return This builder for chaining.
         */
        public Builder setOnlyNewRequests(boolean value) {
            copyOnWrite();
            instance.setOnlyNewRequests(value);
            return this;
        }

        /**
         * <code>bool only_new_requests = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOnlyNewRequests() {
            copyOnWrite();
            instance.clearOnlyNewRequests();
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        @Override
        public List<IdPendingFriend> getFromList() {
            return java.util.Collections.unmodifiableList(
                    instance.getFromList());
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        @Override
        public int getFromCount() {
            return instance.getFromCount();
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        @Override
        public IdPendingFriend getFrom(int index) {
            return instance.getFrom(index);
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder setFrom(
                int index, IdPendingFriend value) {
            copyOnWrite();
            instance.setFrom(index, value);
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder setFrom(
                int index, IdPendingFriend.Builder builderForValue) {
            copyOnWrite();
            instance.setFrom(index,
                    builderForValue.build());
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder addFrom(IdPendingFriend value) {
            copyOnWrite();
            instance.addFrom(value);
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder addFrom(
                int index, IdPendingFriend value) {
            copyOnWrite();
            instance.addFrom(index, value);
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder addFrom(
                IdPendingFriend.Builder builderForValue) {
            copyOnWrite();
            instance.addFrom(builderForValue.build());
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder addFrom(
                int index, IdPendingFriend.Builder builderForValue) {
            copyOnWrite();
            instance.addFrom(index, builderForValue.build());
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder addAllFrom(
                Iterable<? extends IdPendingFriend> values) {
            copyOnWrite();
            instance.addAllFrom(values);
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder clearFrom() {
            copyOnWrite();
            instance.clearFrom();
            return this;
        }

        /**
         * <code>repeated .IdPendingFriend from = 4;</code>
         */
        public Builder removeFrom(int index) {
            copyOnWrite();
            instance.removeFrom(index);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:NotificationFriendRequestsPending)
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NotificationFriendRequestsPending();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "token_",
                        "count_",
                        "onlyNewRequests_",
                        "from_",
                        IdPendingFriend.class,
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0001\u0000\u0001\u0208\u0002" +
                                "\u0004\u0003\u0007\u0004\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<NotificationFriendRequestsPending> parser = PARSER;
                if (parser == null) {
                    synchronized (NotificationFriendRequestsPending.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<>(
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


    // @@protoc_insertion_point(class_scope:NotificationFriendRequestsPending)
    private static final NotificationFriendRequestsPending DEFAULT_INSTANCE;

    static {
        NotificationFriendRequestsPending defaultInstance = new NotificationFriendRequestsPending();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                NotificationFriendRequestsPending.class, defaultInstance);
    }

    public static NotificationFriendRequestsPending getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NotificationFriendRequestsPending> PARSER;

    public static com.google.protobuf.Parser<NotificationFriendRequestsPending> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
