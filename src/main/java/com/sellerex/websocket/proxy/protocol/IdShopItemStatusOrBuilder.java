package com.sellerex.websocket.proxy.protocol;

/**
 * Shared by the message and its Builder. Getters for unset submessages return default instances,
 * never null, and getType gives UNRECOGNIZED where getTypeValue keeps the raw number.
 */
public interface IdShopItemStatusOrBuilder extends
    // @@protoc_insertion_point(interface_extends:IdShopItemStatus)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @return The enum numeric value on the wire for type.
   */
  int getTypeValue();
  /**
   * <pre>
   * Enum value
   * </pre>
   *
   * <code>.IdShopItemStatus.IdShopItemStatusType type = 1;</code>
   * @return The type.
   */
  IdShopItemStatus.IdShopItemStatusType getType();

  /**
   * <code>.DonationSent donation_sent = 2;</code>
   * @return Whether the donationSent field is set.
   */
  boolean hasDonationSent();
  /**
   * <code>.DonationSent donation_sent = 2;</code>
   * @return The donationSent.
   */
  DonationSent getDonationSent();

  /**
   * <code>.DonationReceived donation_received = 3;</code>
   * @return Whether the donationReceived field is set.
   */
  boolean hasDonationReceived();
  /**
   * <code>.DonationReceived donation_received = 3;</code>
   * @return The donationReceived.
   */
  DonationReceived getDonationReceived();

  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   * @return Whether the claimInProgress field is set.
   */
  boolean hasClaimInProgress();
  /**
   * <code>.ClaimInProgress claim_in_progress = 4;</code>
   * @return The claimInProgress.
   */
  ClaimInProgress getClaimInProgress();

  /**
   * Reports which of donation_sent, donation_received or claim_in_progress is set. At most one is
   * set, and setting one replaces the others; STATUS_NOT_SET means none is.
   */
  public IdShopItemStatus.StatusCase getStatusCase();
}
