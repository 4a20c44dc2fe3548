/*
 * Builds and holds the API clients, the in-memory state storages and the account storages, and
 * keeps them in step with the current configuration and account. The constructor creates the
 * clients with the starting tokens, wipes the connected games preferences, creates the storages,
 * then runs update and loadSharedAccounts in that order. update hands fresh tokens to every client
 * on each call, but rebuilds the storages only when the account's supercellId changes.
 * createStateStorages wires each new storage to callbacks on SupercellId. Shared-account profiles
 * are fetched from the social API only while a reload flag is set and are otherwise served from a
 * cached list.
 */
package com.sellerex.id.util

import android.content.Context
import android.os.Build
import android.util.Log
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdPresence
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics
import com.sellerex.id.api.AccountApiClient
import com.sellerex.id.api.EventApiClient
import com.sellerex.id.api.InventoryApiClient
import com.sellerex.id.api.SettingsApiClient
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.api.WebSocketClient
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.model.IdPresenceStatus
import com.sellerex.id.model.IdShopItemStatus
import com.sellerex.id.model.IdSharedAccountProfile
import com.sellerex.id.ui.remoteassets.LocalAssets
import com.sellerex.id.ui.remoteassets.RemoteAssetClient
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.FriendsStorage
import com.sellerex.id.util.storage.GlobalStateStorage
import com.sellerex.id.util.storage.NotificationBadgeData
import com.sellerex.id.util.storage.NotificationBadgeStorage
import com.sellerex.id.util.storage.PresenceStorage
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ProfileStorage
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.util.storage.ShopStorage
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal class IdServices(context: Context, config: IdConfiguration, account: IdAccount?) {
    val context: Context
    var configuration: IdConfiguration
        private set
    val apiUrls: ApiUrls
    var currentAccount: IdAccount?
        private set

    val analytics: Analytics
    val settingsApi: SettingsApiClient
    val socialApi: SocialApiClient
    val eventApi: EventApiClient
    val accountApi: AccountApiClient
    val inventoryApi: InventoryApiClient
    val localAssets: LocalAssets
    val assetApi: RemoteAssetClient
    val webSocket: WebSocketClient
    val audioPlayer: AudioPlayer
    val notificationQueue: NotificationQueue

    lateinit var profile: ProfileStorage
        private set
    lateinit var shop: ShopStorage
        private set
    lateinit var friends: FriendsStorage
        private set
    lateinit var presences: PresenceStorage
        private set
    lateinit var clientState: ClientStateStorage
        private set
    lateinit var notificationBadge: NotificationBadgeStorage
        private set
    lateinit var globalState: GlobalStateStorage
        private set

    lateinit var sharedAccountStorage: SharedAccountStorage
        private set
    lateinit var persistentAccountStorage: PersistentAccountStorage
        private set

    private var _sharedAccountProfiles: List<IdSharedAccountProfile>

    /**
     * Holds the last trimmed nickname with its validation result, so reading
     * validatedGameAccountNickname again with the same nickname reuses that Deferred instead of
     * validating again.
     */
    private var validatedGameAccountNicknameCache: Pair<String, Deferred<String>>? = null
    /**
     * Starts true so the first read of sharedAccountProfiles fetches. Each read clears it through
     * getAndSet, and loadSharedAccounts sets it again when the device accounts change.
     */
    private var sharedProfilesShouldReload: AtomicBoolean

    /**
     * Reassigned on every createStateStorages call, together with the storages they observe.
     */
    private lateinit var profileListener: (ProfileData?) -> Unit
    private lateinit var shopListener: (ShopData?) -> Unit
    private lateinit var notificationBadgeListener: (NotificationBadgeData?) -> Unit
    private lateinit var presencesListener: (Map<String, IdPresenceStatus>?) -> Unit

    init {
        this.context = context
        this.configuration = config
        // Chosen once from productionScidEnabled, because apiUrls is a val. update reuses these
        // URLs, so a later change of that flag does not move the clients to other hosts.
        this.apiUrls = ApiUrls(config.productionScidEnabled)
        this.currentAccount = account
        this.analytics = Analytics()
        this.settingsApi = SettingsApiClient(apiUrls.settingsApiUrl, account?.scidToken)
        this.socialApi = SocialApiClient(apiUrls.socialApiUrl, account?.scidToken)
        this.eventApi = EventApiClient(apiUrls.eventApiUrl, account?.scidToken)
        this.accountApi = AccountApiClient(apiUrls.accountApiUrl, config.gameAccountToken)
        this.inventoryApi = InventoryApiClient(apiUrls.inventoryApiUrl, config.gameAccountToken)
        this.localAssets = LocalAssets(this.context)
        this.assetApi = RemoteAssetClient(apiUrls.assetsUrl, config.productionScidEnabled)
        this.webSocket = WebSocketClient(
            url = this.apiUrls.webSocketUrl,
            token = account?.scidToken.takeUnless { it.isNullOrEmpty() } ?: config.gameAccountToken.takeIf { it.isNotEmpty() }
        )
        this.audioPlayer = AudioPlayer()
        this.notificationQueue = NotificationQueue(this.context)
        this._sharedAccountProfiles = emptyList()
        this.sharedProfilesShouldReload = AtomicBoolean(true)

        // Runs before any storage is created, so every start begins without the cached connected
        // games preferences.
        clearConnectedGamesCache()

        // currentAccount was already set above, so update sees no supercellId change and will not
        // build the storages. They are therefore created here explicitly. update must also run
        // before loadSharedAccounts, because it initialises sharedAccountStorage, which is
        // lateinit.
        createStateStorages(config, account)
        update(config, account)
        loadSharedAccounts()

        // Dimension 2 carries the version string; update sets dimension 1 on every call.
        analytics.setDimension(2, SupercellId.versionString)
    }

    /**
     * Replaces every in-memory storage with a new, empty one for the same configuration and
     * account. It also clears the notification queue and registers the listeners on the new
     * storages.
     */
    fun clearMemoryCaches() {
        createStateStorages(config = configuration, account = currentAccount)
    }

    private fun createStateStorages(config: IdConfiguration, account: IdAccount?) {
        val accountId = account?.supercellId
        Log.d("IdServices", "create memory caches $accountId")
        // profile and clientState are keyed by the account's supercellId, which is null when there
        // is no account.
        profile = ProfileStorage(context, accountId)

        shop = ShopStorage().apply {
            // Cache lifetimes are read from the remote configuration each time the storages are
            // rebuilt, so a changed value takes effect at the next rebuild.
            localCacheLifetimeInMillis =
                SupercellId.remoteConfiguration.getLong(RemoteConfiguration.SHOP_ITEMS_CACHE_LIFETIME)
        }

        friends = FriendsStorage().apply {
            localCacheLifetimeInMillis =
                SupercellId.remoteConfiguration.getLong(RemoteConfiguration.FRIENDS_CACHE_LIFETIME)
        }

        presences = PresenceStorage()

        clientState = ClientStateStorage(context, accountId)
        globalState = GlobalStateStorage(context)

        notificationBadge = NotificationBadgeStorage()
        // Missing badge data is reported as not important with a count of 0.
        notificationBadgeListener = { it -> SupercellId.setNotificationBadge(important = it?.important ?: false, count = it?.count ?: 0) }
        notificationBadge.onNextUi(notificationBadgeListener)

        // The queue is emptied and then subscribed to the new friends and shop storages, so it
        // only follows the storages of the current account.
        notificationQueue.clear()
        friends.addPublicProfileChangedListener(notificationQueue)
        shop.addShopItemChangedListener(notificationQueue)

        // The avatar prefers imageURL over avatarImage, and supportTier defaults to 0 when there
        // is no profile.
        profileListener = { it ->
            SupercellId.setProfile(
                name = it?.profile?.name,
                avatarImage = it?.profile?.imageURL ?: it?.profile?.avatarImage,
                supportTier = it?.profile?.supportTier ?: 0
            )
        }
        profile.onNextUi(profileListener)

        // Captured in a local so this listener keeps writing to the badge storage made in the same
        // call, even after notificationBadge is reassigned by a later rebuild.
        val badgeStorage = notificationBadge
        // Keeps only items whose applications include the game from the config passed into this
        // call. Inventory is grouped by productId into counts: three items of "a" and one of "b"
        // give ("a",3) and ("b",1). The badge count uses all received donations, before the game
        // filter.
        shopListener = {
            val shopProducts =
                (it?.shopItems?.left?.inventory?.filter { it.applications.contains(config.game) }
                    ?.groupBy { it.productId }
                    ?.map { IdShopProduct(it.key, it.value.size) }) ?: emptyList()
            val shopDonations =
                (it?.shopItems?.left?.donationsReceived?.filter { it.applications.contains(config.game) }
                    ?.mapNotNull {
                        // Items whose status is not DonationReceived are dropped rather than
                        // reported.
                        val status =
                            it.status as? IdShopItemStatus.DonationReceived ?: return@mapNotNull null
                        IdShopDonation(
                            id = it.id,
                            productId = it.productId,
                            fromScid = status.fromScid,
                            fromName = status.name,
                            fromImage = status.image
                        )
                    }) ?: emptyList()
            val claimsInProgress =
                (it?.shopItems?.left?.claimsInProgress?.filter { it.applications.contains(config.game) }
                    ?.mapNotNull {
                        // Likewise, only ClaimInProgress statuses produce a claim entry carrying
                        // the claim token.
                        val status =
                            it.status as? IdShopItemStatus.ClaimInProgress ?: return@mapNotNull null
                        IdShopClaimInProgress(
                            id = it.id,
                            productId = it.productId,
                            claimToken = status.claimToken
                        )
                    }) ?: emptyList()
            SupercellId.setShopItems(
                inventory = shopProducts,
                donations = shopDonations,
                claims = claimsInProgress
            )
            badgeStorage.setReceivedDonationsTo(it?.shopItems?.left?.donationsReceived?.size ?: 0)
        }
        shop.onNextUi(shopListener)

        // The first update resets all presences, later ones report only changed and removed entries
        var previousPresenceData: Map<String, IdPresenceStatus>? = null
        presencesListener = { presenceData ->
            val previous = previousPresenceData
            previousPresenceData = presenceData
            if (previous != null) {
                // Values are compared by equality. With previous {a:X, b:Y} and new {a:X2, c:Z},
                // changed is a and c and removed is b, giving updates a, c and b with a null
                // system. A null update removes every previous entry.
                val changed = presenceData?.filter { previous[it.key] != it.value } ?: emptyMap()
                val removed = previous.filter { presenceData?.get(it.key) == null }
                val updates = changed.map { IdPresence(it.key, it.value.system) } +
                        removed.map { IdPresence(it.key, null) }
                if (updates.isNotEmpty()) {
                    SupercellId.updatePresences(updates)
                }
            } else {
                // Both a null and an empty first update reset presences to an empty list.
                SupercellId.resetPresences((presenceData ?: emptyMap()).map { IdPresence(it.key, it.value.system) })
            }
        }
        presences.onNextUi(presencesListener)
    }

    private fun clearConnectedGamesCache() {
        // Removes the cached connected games preferences
        val spName = "SupercellIdSystems"
        // deleteSharedPreferences exists from API 24. Older versions clear every key through an
        // editor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(spName)
        } else {
            val prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            val editor = prefs?.edit()
            editor?.clear()
            editor?.apply()
        }
    }

    /**
     * Does nothing when no cached profile holds this supercellId. Otherwise the matching profiles
     * are dropped and the id is recorded as hidden in the global state, which the sharedAccounts
     * getter then filters out.
     */
    fun removeSharedAccountProfile(supercellId: String) {
        val hasSharedAccounts = _sharedAccountProfiles.any { it.accounts.any { it.supercellId == supercellId } }
        if (!hasSharedAccounts) {
            return
        }
        _sharedAccountProfiles = _sharedAccountProfiles.filterNot { it.accounts.any { it.supercellId == supercellId } }
        globalState.action(GlobalStateStorage.Action.HidSharedAccount(supercellId))
    }

    fun update(config: IdConfiguration, account: IdAccount?) {
        val previousScid = currentAccount?.supercellId
        // The old and new supercellId are compared, so going from no account to no account counts
        // as unchanged.
        val scidChanged = (previousScid != account?.supercellId)

        configuration = config
        currentAccount = account

        // Recreated on first use or when the environment changes. When the internal account
        // storage is not in use, the remembered accounts are written into the new storage straight
        // away.
        if (!this::sharedAccountStorage.isInitialized || config.environment != sharedAccountStorage.environment) {
            sharedAccountStorage = SharedAccountStorage(context, config.environment)
            if (!SupercellId.useInternalAccountStorage) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.filter { it.rememberMe })
            }
        }

        // Recreated under the same condition, but it loads accounts only when the internal account
        // storage is in use.
        if (!this::persistentAccountStorage.isInitialized || config.environment != persistentAccountStorage.environment) {
            persistentAccountStorage = PersistentAccountStorage(context, config.environment)
            if (SupercellId.useInternalAccountStorage) {
                persistentAccountStorage.loadAccounts()
            }
        }

        // After an account switch, the remembered accounts are saved again and every in-memory
        // storage is rebuilt for the new account.
        if (scidChanged) {
            if (!SupercellId.useInternalAccountStorage) {
                sharedAccountStorage.saveAccounts(SupercellId.accounts.filter { it.rememberMe })
            }

            createStateStorages(config, account)
        }

        analytics.setDimension(1, if (config.socialFeatureEnabled) "true" else "false")
        // Tokens are pushed to every client on each call, whether or not they changed.
        settingsApi.update(apiUrls.settingsApiUrl, account?.scidToken)
        eventApi.update(apiUrls.eventApiUrl, account?.scidToken)
        socialApi.update(apiUrls.socialApiUrl, account?.scidToken)
        inventoryApi.update(apiUrls.inventoryApiUrl, account?.scidToken)
        accountApi.update(apiUrls.accountApiUrl, config.gameAccountToken)
        assetApi.update(apiUrls.assetsUrl, config.productionScidEnabled)
        webSocket.update(
            url = apiUrls.webSocketUrl,
            token = account?.scidToken.takeUnless { it.isNullOrEmpty() } ?: config.gameAccountToken.takeIf { it.isNotEmpty() }
        )
        // Lowercasing with the English locale avoids locale-specific case rules, such as the
        // Turkish dotless i.
        localAssets.languageUpdated(config.language.toLowerCase(Locale.ENGLISH))
    }

    fun loadSharedAccounts() {
        if (configuration.socialFeatureEnabled && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.REMOTE_CONF_KEY_SSO_ENABLED)) {
            // Captured before loading so the loaded set can be compared; a change of the device
            // accounts asks for a reload, and an unchanged set leaves a pending reload in place.
            val deviceSccids = sharedAccountStorage.sharedAccounts.map { it.supercellId }.toSet()
            successUi(sharedAccountStorage.loadSharedAccounts()) {
                val receivedScids = it.map { it.supercellId }.toSet()
                if (deviceSccids != receivedScids) sharedProfilesShouldReload.set(true)
            }
        }
    }

    /**
     * Empty unless the social feature and the SSO remote flag are both on. Otherwise it drops
     * accounts already among SupercellId.accounts and those hidden through
     * removeSharedAccountProfile.
     */
    val sharedAccounts: List<IdAccount> get() {
        val accounts = sharedAccountStorage.sharedAccounts
        return if (configuration.socialFeatureEnabled && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.REMOTE_CONF_KEY_SSO_ENABLED)) {
            val mainAccountScids = SupercellId.accounts.map { it.supercellId }.toHashSet()
            val hiddenSharedAccounts = globalState.state?.hiddenSharedAccounts ?: emptySet<String>()
            accounts.filter { !mainAccountScids.contains(it.supercellId) && !hiddenSharedAccounts.contains(it.supercellId) }
        } else emptyList()
    }

    val sharedAccountProfiles: Deferred<List<IdSharedAccountProfile>> get() {
        // The flag is cleared on every read, even when there are no shared accounts. A read made
        // while the list is empty therefore uses up a pending reload, and later reads get the
        // cached list until loadSharedAccounts sets the flag again.
        val shouldReload = sharedProfilesShouldReload.getAndSet(false)
        return if (shouldReload && sharedAccounts.isNotEmpty()) {
            success(socialApi.getSharedAccountProfiles()) {
                // The cache is replaced only when the request succeeds.
                _sharedAccountProfiles = it
            }
        } else {
            // Returns an already-completed Deferred holding the cached list, which is empty until
            // the first successful fetch.
            CompletableDeferred(_sharedAccountProfiles)
        }
    }

    @get:JvmName("getIsLoggedIn")
    val isLoggedIn: Boolean
        get() = configuration.hasGameAccountToken && currentAccount?.canShowProfile == true

    val emailOrPhoneNumber: String?
        get() = currentAccount?.emailOrPhoneNumber()

    val validatedGameAccountNickname: Deferred<String>
        get() {
            // Trimming makes "  Bob " and "Bob" share one cache entry.
            val nickname = configuration.gameAccountNickname.trim()

            val validated = validatedGameAccountNicknameCache
            // A cache hit returns the same Deferred, including one that already failed.
            if (validated?.first == nickname) {
                return validated.second
            }

            // A local validation error yields an already-failed Deferred with no network call.
            // Only names that pass are sent to the social API of SupercellId.sharedServices.
            val error = ProfileUtil.validationErrorForProfileName(nickname)
            val deferred = if (error != null) {
                CompletableDeferred<String>().apply { completeExceptionally(error) }
            } else SupercellId.sharedServices.socialApi.validateProfile(nickname)

            validatedGameAccountNicknameCache = nickname to deferred
            return deferred
        }

    val unseenInGameFriendsCount: Int
        get() {
            val sharedServices = SupercellId.sharedServices
            // Returns 0 while either the friends list or the client state has not been loaded yet.
            val friends = sharedServices.friends.state?.left ?: return 0
            val clientState = sharedServices.clientState.state ?: return 0
            // An in-game friend counts as unseen unless one of three things holds: its appAccount
            // was marked seen, its supercellId is already a friend or has a sent invite, or a sent
            // in-game request for this app targets its appAccount.
            val unseen = SupercellId.ingameFriends.filterNot {
                clientState.seenInGameFriends.contains(it.appAccount) ||
                        it.supercellId?.let {
                            friends.friends.any { friend -> friend.scid == it } ||
                                    friends.sentInvites.any { invite -> invite.scid == it }
                        } == true ||
                        friends.sentInGameFriendRequests
                            .filter { it.app == this.configuration.app }
                            .any { gameRequest -> gameRequest.appAccount == it.appAccount }
            }

            return unseen.size
        }
}
