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

public final class NotificationFriendRequestCancelled extends GeneratedMessageLite<NotificationFriendRequestCancelled, NotificationFriendRequestCancelled.Builder> implements NotificationFriendRequestCancelledOrBuilder {
   public static final int SCID_FIELD_NUMBER = 1;
   private String scid_ = "";
   private static final NotificationFriendRequestCancelled DEFAULT_INSTANCE;
   private static volatile Parser<NotificationFriendRequestCancelled> PARSER;

   private NotificationFriendRequestCancelled() {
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

   public static NotificationFriendRequestCancelled parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestCancelled parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestCancelled parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled parseFrom(InputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestCancelled parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestCancelled parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled parseFrom(CodedInputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestCancelled parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestCancelled.Builder newBuilder() {
      return (NotificationFriendRequestCancelled.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRequestCancelled.Builder newBuilder(NotificationFriendRequestCancelled prototype) {
      return (NotificationFriendRequestCancelled.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRequestCancelled();
      case NEW_BUILDER:
         return new NotificationFriendRequestCancelled.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"scid_"};
         String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<NotificationFriendRequestCancelled> parser = PARSER;
         if (parser == null) {
            synchronized(NotificationFriendRequestCancelled.class) {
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

   public static NotificationFriendRequestCancelled getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<NotificationFriendRequestCancelled> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   static {
      DEFAULT_INSTANCE = new NotificationFriendRequestCancelled();
      registerDefaultInstance(NotificationFriendRequestCancelled.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<NotificationFriendRequestCancelled, NotificationFriendRequestCancelled.Builder> implements NotificationFriendRequestCancelledOrBuilder {
      private Builder() {
         super(NotificationFriendRequestCancelled.DEFAULT_INSTANCE);
      }

      public String getScid() {
         return ((NotificationFriendRequestCancelled)this.instance).getScid();
      }

      public ByteString getScidBytes() {
         return ((NotificationFriendRequestCancelled)this.instance).getScidBytes();
      }

      public NotificationFriendRequestCancelled.Builder setScid(String value) {
         this.copyOnWrite();
         ((NotificationFriendRequestCancelled)this.instance).setScid(value);
         return this;
      }

      public NotificationFriendRequestCancelled.Builder clearScid() {
         this.copyOnWrite();
         ((NotificationFriendRequestCancelled)this.instance).clearScid();
         return this;
      }

      public NotificationFriendRequestCancelled.Builder setScidBytes(ByteString value) {
         this.copyOnWrite();
         ((NotificationFriendRequestCancelled)this.instance).setScidBytes(value);
         return this;
      }
   }
}
