/*
 * Read-only accessors for a token and a list of shop items, implemented by both the message and
 * its builder.
 */
package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NotificationPurchasesReceivedOrBuilder extends MessageLiteOrBuilder {
    IdShopItem getShopItems(int i);

    int getShopItemsCount();

    List<IdShopItem> getShopItemsList();

    String getToken();

    ByteString getTokenBytes();
}
