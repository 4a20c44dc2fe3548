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

public final class NotificationFriendRequestAccepted extends GeneratedMessageLite<NotificationFriendRequestAccepted, NotificationFriendRequestAccepted.Builder> implements NotificationFriendRequestAcceptedOrBuilder {
   public static final int FRIEND_FIELD_NUMBER = 1;
   private IdFriend friend_;
   private static final NotificationFriendRequestAccepted DEFAULT_INSTANCE;
   private static volatile Parser<NotificationFriendRequestAccepted> PARSER;

   private NotificationFriendRequestAccepted() {
   }

   public boolean hasFriend() {
      return this.friend_ != null;
   }

   public IdFriend getFriend() {
      return this.friend_ == null ? IdFriend.getDefaultInstance() : this.friend_;
   }

   private void setFriend(IdFriend value) {
      value.getClass();
      this.friend_ = value;
   }

   private void mergeFriend(IdFriend value) {
      value.getClass();
      if (this.friend_ != null && this.friend_ != IdFriend.getDefaultInstance()) {
         this.friend_ = IdFriend.newBuilder(this.friend_).mergeFrom(value).buildPartial();
      } else {
         this.friend_ = value;
      }

   }

   private void clearFriend() {
      this.friend_ = null;
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestAccepted parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
   }

   public static NotificationFriendRequestAccepted parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted parseFrom(InputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestAccepted parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted parseDelimitedFrom(InputStream input) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestAccepted parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted parseFrom(CodedInputStream input) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
   }

   public static NotificationFriendRequestAccepted parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static NotificationFriendRequestAccepted.Builder newBuilder() {
      return (Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static NotificationFriendRequestAccepted.Builder newBuilder(NotificationFriendRequestAccepted prototype) {
      return (Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new NotificationFriendRequestAccepted();
      case NEW_BUILDER:
         return new NotificationFriendRequestAccepted.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"friend_"};
         String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\t";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<NotificationFriendRequestAccepted> parser = PARSER;
         if (parser == null) {
            synchronized(NotificationFriendRequestAccepted.class) {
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

   public static NotificationFriendRequestAccepted getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<NotificationFriendRequestAccepted> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   static {
      DEFAULT_INSTANCE = new NotificationFriendRequestAccepted();
      registerDefaultInstance(NotificationFriendRequestAccepted.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<NotificationFriendRequestAccepted, NotificationFriendRequestAccepted.Builder> implements NotificationFriendRequestAcceptedOrBuilder {
      private Builder() {
         super(NotificationFriendRequestAccepted.DEFAULT_INSTANCE);
      }

      public boolean hasFriend() {
         return ((NotificationFriendRequestAccepted)this.instance).hasFriend();
      }

      public IdFriend getFriend() {
         return ((NotificationFriendRequestAccepted)this.instance).getFriend();
      }

      public NotificationFriendRequestAccepted.Builder setFriend(IdFriend value) {
         this.copyOnWrite();
         ((NotificationFriendRequestAccepted)this.instance).setFriend(value);
         return this;
      }

      public NotificationFriendRequestAccepted.Builder setFriend(com.sellerex.websocket.proxy.protocol.IdFriend.Builder builderForValue) {
         this.copyOnWrite();
         ((NotificationFriendRequestAccepted)this.instance).setFriend((IdFriend)builderForValue.build());
         return this;
      }

      public NotificationFriendRequestAccepted.Builder mergeFriend(IdFriend value) {
         this.copyOnWrite();
         ((NotificationFriendRequestAccepted)this.instance).mergeFriend(value);
         return this;
      }

      public NotificationFriendRequestAccepted.Builder clearFriend() {
         this.copyOnWrite();
         ((NotificationFriendRequestAccepted)this.instance).clearFriend();
         return this;
      }
   }
}
