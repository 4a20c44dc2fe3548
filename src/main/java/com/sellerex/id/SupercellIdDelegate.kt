/*
 * Declares the callbacks a host implements. Some are queries the host answers, such as the
 * presenting Activity, the configuration, in-game friends and the feature flags. The rest are
 * notifications about account loading and binding, the profile and badges, shop items, claims and
 * donations, presences, invites, friends and connected games. Several results, such as friends and
 * connected games, have a separate failure callback that carries no details.
 */
package com.sellerex.id

import android.app.Activity

interface SupercellIdDelegate {
    /**
     * This may return null, because the return type allows there to be no presenting Activity.
     */
    fun presentingActivity(): Activity?
    fun windowDidDismiss()
    fun logOut()
    fun setProfile(name: String?, avatarImage: String?, supportTier: Int)
    fun setNotificationBadge(important: Boolean, notificationBadge: Int)
    fun loadAccount(email: String?, phone: String?, scidToken: String?, remember: Boolean)
    /**
     * Unlike in loadAccount, scidToken is non-null here, while token, email and phone may be null.
     */
    fun bindAccount(token: String?, scidToken: String, email: String?, phone: String?, remember: Boolean)
    fun consumeLink(url: String): Boolean
    fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>?)
    fun setShopItems(inventory: Array<IdShopProduct>?, donations: Array<IdShopDonation>?, claims: Array<IdShopClaimInProgress>?)
    fun claimShopItemResult(productId: String?, claimToken: String?, error: String?)
    fun completeClaimShopItemResult(claimToken: String?, error: String?)
    fun getConfig(): IdConfiguration?
    fun invitedToPlay(scids: Array<String>?)
    fun resetPresences(presences: Array<IdPresence>?)
    fun updatePresences(presences: Array<IdPresence>?)
    fun friendsChanged(friends: Array<IdFriend>?)
    fun inviteToPlayRejected(scid: String?)
    fun inviteToPlayFailed(scids: Array<String>?)
    fun connectedGames(connectedGames: Array<IdConnectedGame>?)
    fun connectedGamesFailed()
    fun isSelfHelpPortalAvailable(): Boolean
    fun openSelfHelpPortal()
    fun respondToDonationResult(id: String?, error: String?)
    fun donationReceivedNotification(donation: IdShopDonation)
    fun avatarImageData(data: ByteArray?, length: Int, width: Int, height: Int, avatarString: String?)
    fun friends(friends: Array<IdFriend>?)
    fun friendsFailed()
    /**
     * This must return an array, which may be empty. Unlike the nullable array parameters in this
     * interface, the result is non-null.
     */
    fun getIngameFriends(): Array<IdIngameFriend>
    fun isIngameFriendsEnabled(): Boolean
    fun isPersonalisedOffersEnabled(): Boolean
}
