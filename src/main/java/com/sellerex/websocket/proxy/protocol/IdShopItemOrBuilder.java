package com.sellerex.websocket.proxy.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Shared by the message and its Builder. getType gives UNRECOGNIZED where getTypeValue keeps the raw
 * number; an unset status reads as the default IdShopItemStatus.
 */
public interface IdShopItemOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string id = 1;</code>
   * @return The id.
   */
  String getId();
  /**
   * <code>string id = 1;</code>
   * @return The bytes for id.
   */
  ByteString
      getIdBytes();

  /**
   * <code>string product_id = 2;</code>
   * @return The productId.
   */
  String getProductId();
  /**
   * <code>string product_id = 2;</code>
   * @return The bytes for productId.
   */
  ByteString
      getProductIdBytes();

  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * <code>.IdShopItem.IdShopItemType type = 3;</code>
   * @return The type.
   */
  IdShopItem.IdShopItemType getType();

  /**
   * <code>repeated string applications = 4;</code>
   * @return A list containing the applications.
   */
  List<String>
      getApplicationsList();
  /**
   * <code>repeated string applications = 4;</code>
   * @return The count of applications.
   */
  int getApplicationsCount();
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the element to return.
   * @return The applications at the given index.
   */
  String getApplications(int index);
  /**
   * <code>repeated string applications = 4;</code>
   * @param index The index of the element to return.
   * @return The applications at the given index.
   */
  ByteString
      getApplicationsBytes(int index);

  /**
   * <code>.IdShopItemStatus status = 5;</code>
   * @return Whether the status field is set.
   */
  boolean hasStatus();
  /**
   * <code>.IdShopItemStatus status = 5;</code>
   * @return The status.
   */
  IdShopItemStatus getStatus();
}
