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

public final class NotificationFriendRemoved extends GeneratedMessageLite<NotificationFriendRemoved, NotificationFriendRemoved.Builder> implements NotificationFriendRemovedOrBuilder {
   public static final int SCID_FIELD_NUMBER = 1;
   private String scid_ = "";
   private static final NotificationFriendRemoved DEFAULT_INSTANCE;
   private static volatile Parser<NotificationFriendRemoved> PARSER;

   private NotificationFriendRemoved() {
   }

   public String getScid() {
      return this.scid_;
   }

   public ByteString getScidBytes() {
      return ByteString.copyFromUtf8(this.scid_);
   }

   private void setScid(String value) {
      value.getClass();
      this.scid_ = value;
   }

   private void clearScid() {
      this.scid_ = getDefaultInstance().getScid();
   }

   private void setScidBytes(ByteString value) {
      checkByteStringIsUtf8(value);
      this.scid_ = value.toStringUtf8();
   }

   public static NotificationFriendRemoved parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRemoved parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRemoved parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRemoved parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRemoved parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRemoved parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRemoved parseFrom(InputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRemoved parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRemoved parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRemoved parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRemoved parseFrom(CodedInputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRemoved parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRemoved.Builder newBuilder() {
      return (NotificationFriendRemoved.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRemoved.Builder newBuilder(NotificationFriendRemoved prototype) {
      return (NotificationFriendRemoved.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRemoved();
      case NEW_BUILDER:
         return new NotificationFriendRemoved.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"scid_"};
         String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<NotificationFriendRemoved> parser = PARSER;
         if (parser == null) {
            synchronized(NotificationFriendRemoved.class) {
               parser = PARSER;
               if (parser == null) {
                  PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static NotificationFriendRemoved getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<NotificationFriendRemoved> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   static {
      DEFAULT_INSTANCE = new NotificationFriendRemoved();
      registerDefaultInstance(NotificationFriendRemoved.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationFriendRemoved, NotificationFriendRemoved.Builder> implements NotificationFriendRemovedOrBuilder {
      private Builder() {
         super(NotificationFriendRemoved.DEFAULT_INSTANCE);
      }

      public String getScid() {
         return ((NotificationFriendRemoved)this.instance).getScid();
      }

      public ByteString getScidBytes() {
         return ((NotificationFriendRemoved)this.instance).getScidBytes();
      }

      public NotificationFriendRemoved.Builder setScid(String value) {
         this.copyOnWrite();
         ((NotificationFriendRemoved)this.instance).setScid(value);
         return this;
      }

      public NotificationFriendRemoved.Builder clearScid() {
         this.copyOnWrite();
         ((NotificationFriendRemoved)this.instance).clearScid();
         return this;
      }

      public NotificationFriendRemoved.Builder setScidBytes(ByteString value) {
         this.copyOnWrite();
         ((NotificationFriendRemoved)this.instance).setScidBytes(value);
         return this;
      }
   }
}
