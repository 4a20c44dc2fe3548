/*
 * Keeps the account's shop items in a Storage, loading them from the inventory API and applying
 * local changes from claims, donations and purchases. getShopItems serves the held list while it
 * is younger than localCacheLifetimeInMillis; otherwise it goes through a PromiseCache whose
 * request stores the result, or the error, as a new state. The claim, donate and donation methods
 * call the API and, on success, patch the held list through Put, Remove or SetStatus actions. Most
 * single-item patches are followed by a notification to the weakly held ShopItemChangedListeners
 * on the main thread.
 */
package com.sellerex.id.util.storage

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.PromiseCache
import com.sellerex.id.util.fail
import com.sellerex.id.util.runInMainThread
import com.sellerex.id.util.success
import com.sellerex.id.util.then
import java.util.WeakHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The shop items of the account (Left) or the last load error (Right).
 */
data class ShopData(val shopItems: Either<IdShopItems, NormalizedError>) {

    /**
     * Season passes of [game] in the inventory that can still be donated.
     */
    fun passesToDonate(game: String): Int {
        // An error state, a missing inventory or no matching pass gives 0.
        return shopItems.left?.inventory?.count {
            it.type == IdShopItem.Type.SEASON_PASS && it.canDonate && it.applications.contains(game)
        } ?: 0
    }

    fun canDonate(game: String): Boolean = passesToDonate(game) > 0
}

/**
 * Holds the shop items. A null state means nothing is loaded yet.
 */
internal class ShopStorage : Storage<ShopData>() {

    private sealed class Action : Actionable<ShopData> {
        data class ResetTo(val items: IdShopItems) : Action() {
            override fun invoke(currentState: ShopData?): ShopData {
                // ResetTo and SetError both replace the whole state, so an error discards any
                // items loaded before it.
                return ShopData(Either.Left(items))
            }
        }

        data class SetError(val error: NormalizedError) : Action() {
            override fun invoke(currentState: ShopData?): ShopData {
                return ShopData(Either.Right(error))
            }
        }

        /**
         * Replaces the items with the same ids and adds the others; a loaded list is needed.
         */
        data class Put(val items: List<IdShopItem>) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                // Only a loaded list is patched; a null or error state is returned unchanged.
                // Replaced items move to the end: [A, B] with Put [A', C] gives [B, A', C].
                return currentState?.shopItems?.left?.let { shopItems ->
                    val ids = items.map { it.id }.toHashSet()
                    ShopData(Either.Left(IdShopItems(shopItems.all.filter { it.id !in ids } + items)))
                } ?: currentState
            }
        }

        data class Remove(val id: String) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                return currentState?.shopItems?.left?.let { shopItems ->
                    ShopData(Either.Left(IdShopItems(shopItems.all.filter { it.id != id })))
                } ?: currentState
            }
        }

        data class SetStatus(val id: String, val status: IdShopItemStatus) : Action() {
            override fun invoke(currentState: ShopData?): ShopData? {
                // Only the matching item is copied with the new status; every other item, and the
                // order, stays the same.
                return currentState?.shopItems?.left?.let { shopItems ->
                    ShopData(Either.Left(IdShopItems(shopItems.all.map { if (it.id == id) it.copy(status = status) else it })))
                } ?: currentState
            }
        }
    }

    interface ShopItemChangedListener {
        fun shopItemChanged(id: String, status: IdShopItemStatus)
    }

    private var lastUpdate: Long = 0
    var localCacheLifetimeInMillis: Long = 10_000

    /**
     * Compares the time since lastUpdate with the lifetime. With the default 10000 ms and
     * lastUpdate at 100000, a call at 105000 gives 95000 > 100000, which is false, so the held
     * items are used. lastUpdate starts at 0, so the first call always goes to the server.
     */
    private val shouldRefreshFromServer: Boolean
        get() = System.currentTimeMillis() - localCacheLifetimeInMillis > lastUpdate

    /**
     * lateinit because the request lambda in init refers to the cache itself in order to clear it.
     */
    private lateinit var getShopItemsCache: PromiseCache<IdShopItems>

    init {
        getShopItemsCache = PromiseCache {
            SupercellId.sharedServices.inventoryApi.getShopItems().also { job ->
                job.success { items ->
                    lastUpdate = System.currentTimeMillis()
                    action(Action.ResetTo(items))
                    // The cache is cleared after each result, success or failure. A later call
                    // past the lifetime then sends a new request instead of getting this finished
                    // one.
                    getShopItemsCache.clear()
                }
                job.fail {
                    action(Action.SetError(NormalizedError.from(it)))
                    getShopItemsCache.clear()
                }
            }
        }
    }

    /**
     * The cached items while they are fresh, else a request; its result also reaches the
     * listeners.
     */
    fun getShopItems(): Deferred<IdShopItems> {
        val items = state?.shopItems?.left
        // An error state has no Left value, so it always leads to a request, whatever lastUpdate
        // says.
        return if (!shouldRefreshFromServer && items != null) CompletableDeferred(items) else getShopItemsCache[""]
    }

    @get:JvmName("shopItemsPromise")
    val shopItems: Deferred<IdShopItems>
        get() = getShopItems()

    /**
     * Items that came with other data, e.g. the profile info.
     */
    fun setShopItems(items: List<IdShopItem>) {
        // Counts as a fresh load, so getShopItems serves these items without a request for the
        // next lifetime.
        lastUpdate = System.currentTimeMillis()
        action(Action.ResetTo(IdShopItems(items)))
    }

    /**
     * Starts a claim; gives the claim token of the item.
     */
    fun claim(productId: String): Deferred<String?> {
        return SupercellId.sharedServices.inventoryApi.claimShopItem(productId).success {
            // The item the server returns is put and listeners are notified before the token is
            // handed on.
            putItem(it)
        }.then { it.claimToken }
    }

    fun completeClaim(claimToken: String): Deferred<Boolean> {
        return SupercellId.sharedServices.inventoryApi.completeClaim(claimToken).success {
            // Removes every in-progress claim with this token; no listener is notified here.
            state?.shopItems?.left?.claimsInProgress?.filter { it.claimToken == claimToken }?.forEach {
                action(Action.Remove(it.id))
            }
        }
    }

    fun donate(game: String, type: IdShopItem.Type, scid: String): Deferred<IdShopItem> {
        return SupercellId.sharedServices.inventoryApi.donateShopItem(game, type, scid).success {
            putItem(it)
        }
    }

    fun acceptDonation(item: IdShopItem): Deferred<IdShopItem> {
        return SupercellId.sharedServices.inventoryApi.acceptDonation(item).success {
            putItem(it)
        }
    }

    fun rejectDonation(item: IdShopItem): Deferred<Boolean> {
        return SupercellId.sharedServices.inventoryApi.rejectDonation(item).success {
            action(Action.Remove(item.id))
            // Listeners are told Available for an item that has just been removed from the list.
            notifyShopItemChanged(item.id, IdShopItemStatus.Available)
        }
    }

    /**
     * A donation this account sent was accepted: the item is no longer ours.
     */
    fun donationAccepted(id: String) {
        action(Action.Remove(id))
        notifyShopItemChanged(id, IdShopItemStatus.DonationAccepted)
    }

    /**
     * A donation this account sent was rejected: the item is ours to give again.
     */
    fun donationRejected(id: String) {
        // The list changes only if one is loaded, but the listeners are notified either way.
        action(Action.SetStatus(id, IdShopItemStatus.Available))
        notifyShopItemChanged(id, IdShopItemStatus.Available)
    }

    fun donationReceived(item: IdShopItem) {
        putItem(item)
    }

    fun purchasesReceived(items: List<IdShopItem>) {
        action(Action.Put(items))
        // One Put covers all items, followed by one notification per item.
        items.forEach { notifyShopItemChanged(it.id, it.status) }
    }

    private fun putItem(item: IdShopItem) {
        action(Action.Put(listOf(item)))
        notifyShopItemChanged(item.id, item.status)
    }

    /**
     * Held weakly, like the public profile listeners of FriendsStorage.
     */
    private val shopItemChangedListeners = WeakHashMap<ShopItemChangedListener, Int>()

    fun addShopItemChangedListener(listener: ShopItemChangedListener) {
        synchronized(shopItemChangedListeners) {
            // The value is unused: the map serves as a weak set. A listener stays only while
            // something else holds it, and there is no remove method.
            shopItemChangedListeners[listener] = 0
        }
    }

    private fun notifyShopItemChanged(id: String, status: IdShopItemStatus) {
        runInMainThread {
            // The keys are copied under the lock and the listeners called outside it, so a
            // listener may add others without blocking or changing the map mid-loop.
            val listeners = synchronized(shopItemChangedListeners) { shopItemChangedListeners.keys.toList() }
            listeners.forEach { it.shopItemChanged(id, status) }
        }
    }
}
