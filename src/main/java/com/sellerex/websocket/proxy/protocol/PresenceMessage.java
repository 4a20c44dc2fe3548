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

public final class PresenceMessage extends GeneratedMessageLite<PresenceMessage, PresenceMessage.Builder> implements PresenceMessageOrBuilder {
    private static final PresenceMessage DEFAULT_INSTANCE = new PresenceMessage();
    private static volatile Parser<PresenceMessage> PARSER = null;
    public static final int PRESENCES_FIELD_NUMBER = 1;
    private Internal.ProtobufList<PresenceStatus> presences_ = emptyProtobufList();

    static {
        GeneratedMessageLite.registerDefaultInstance(PresenceMessage.class, DEFAULT_INSTANCE);
    }

    private PresenceMessage() {
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
    public List<PresenceStatus> getPresencesList() {
        return this.presences_;
    }

    public List<? extends PresenceStatusOrBuilder> getPresencesOrBuilderList() {
        return this.presences_;
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
    public int getPresencesCount() {
        return this.presences_.size();
    }

    @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
    public PresenceStatus getPresences(int index) {
        return this.presences_.get(index);
    }

    public PresenceStatusOrBuilder getPresencesOrBuilder(int index) {
        return this.presences_.get(index);
    }

    private void ensurePresencesIsMutable() {
        if (!this.presences_.isModifiable()) {
            this.presences_ = GeneratedMessageLite.mutableCopy(this.presences_);
        }
    }

    private void setPresences(int index, PresenceStatus value) {
        value.getClass();
        ensurePresencesIsMutable();
        this.presences_.set(index, value);
    }

    private void addPresences(PresenceStatus value) {
        value.getClass();
        ensurePresencesIsMutable();
        this.presences_.add(value);
    }

    private void addPresences(int index, PresenceStatus value) {
        value.getClass();
        ensurePresencesIsMutable();
        this.presences_.add(index, value);
    }

    private void addAllPresences(Iterable<? extends PresenceStatus> values) {
        ensurePresencesIsMutable();
        AbstractMessageLite.addAll(values, this.presences_);
    }

    private void clearPresences() {
        this.presences_ = emptyProtobufList();
    }

    private void removePresences(int index) {
        ensurePresencesIsMutable();
        this.presences_.remove(index);
    }

    public static PresenceMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static PresenceMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static PresenceMessage parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PresenceMessage parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static PresenceMessage parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PresenceMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(PresenceMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PresenceMessage();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"presences_", PresenceStatus.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PresenceMessage> tmpPARSER = PARSER;
                if (tmpPARSER == null) {
                    synchronized (PresenceMessage.class) {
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

    public static PresenceMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<PresenceMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<PresenceMessage, Builder> implements PresenceMessageOrBuilder {
        private Builder() {
            super(PresenceMessage.DEFAULT_INSTANCE);
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
        public List<PresenceStatus> getPresencesList() {
            return Collections.unmodifiableList(((PresenceMessage) this.instance).getPresencesList());
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
        public int getPresencesCount() {
            return ((PresenceMessage) this.instance).getPresencesCount();
        }

        @Override // com.sellerex.websocket.proxy.protocol.PresenceMessageOrBuilder
        public PresenceStatus getPresences(int index) {
            return ((PresenceMessage) this.instance).getPresences(index);
        }

        public Builder setPresences(int index, PresenceStatus value) {
            copyOnWrite();
            ((PresenceMessage) this.instance).setPresences(index, value);
            return this;
        }

        public Builder setPresences(int index, PresenceStatus.Builder builderForValue) {
            copyOnWrite();
            ((PresenceMessage) this.instance).setPresences(index, builderForValue.build());
            return this;
        }

        public Builder addPresences(PresenceStatus value) {
            copyOnWrite();
            ((PresenceMessage) this.instance).addPresences(value);
            return this;
        }

        public Builder addPresences(int index, PresenceStatus value) {
            copyOnWrite();
            ((PresenceMessage) this.instance).addPresences(index, value);
            return this;
        }

        public Builder addPresences(PresenceStatus.Builder builderForValue) {
            copyOnWrite();
            ((PresenceMessage) this.instance).addPresences(builderForValue.build());
            return this;
        }

        public Builder addPresences(int index, PresenceStatus.Builder builderForValue) {
            copyOnWrite();
            ((PresenceMessage) this.instance).addPresences(index, builderForValue.build());
            return this;
        }

        public Builder addAllPresences(Iterable<? extends PresenceStatus> values) {
            copyOnWrite();
            ((PresenceMessage) this.instance).addAllPresences(values);
            return this;
        }

        public Builder clearPresences() {
            copyOnWrite();
            ((PresenceMessage) this.instance).clearPresences();
            return this;
        }

        public Builder removePresences(int index) {
            copyOnWrite();
            ((PresenceMessage) this.instance).removePresences(index);
            return this;
        }
    }
}
