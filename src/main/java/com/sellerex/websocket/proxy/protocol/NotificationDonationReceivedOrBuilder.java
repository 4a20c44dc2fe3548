package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read view shared by message and builder; getShopItem returns the default instance when unset, so
 * use hasShopItem to detect absence.
 */
public interface NotificationDonationReceivedOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string token = 1;</code>
     * @return The token.
     */
    String getToken();
    /**
     * <code>string token = 1;</code>
     * @return The bytes for token.
     */
    ByteString
        getTokenBytes();

    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    boolean hasShopItem();
    /**
     * <code>IdShopItem shop_item = 2;</code>
     */
    IdShopItem getShopItem();
}
