/*
 * Acts as the single entry point that a host app sets up once with a context, a delegate and an
 * optional account storage, and through which it then opens screens, requests data and reports
 * account events. On first use it builds one IdServices from the weakly held application context,
 * and later calls push the current config and account into it with updateSharedServices before
 * they act. A remote Configuration is cached in memory and in SharedPreferences; setting it
 * completes any waiting promise, notifies weakly held listeners and updates cache lifetimes.
 * Asynchronous results go back through the delegate, and most are dropped if the signed-in account
 * token changed while the request was running. setupWithDelegate must run before anything reads
 * sharedServices, or the lazy initializer throws.
 */
package com.sellerex.id

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.UrlQuerySanitizer
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdImage
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.ingame.error.ErrorDialog
import com.sellerex.id.ui.ingame.muteinvites.MuteInvitesDialog
import com.sellerex.id.ui.remoteassets.RemoteResourcesInterceptor
import com.sellerex.id.util.ArabicTextFixingInterceptor
import com.sellerex.id.util.Configuration
import com.sellerex.id.util.IdServices
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.OneDp
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.ViewInterceptor
import com.sellerex.id.util.failUi
import com.sellerex.id.util.successUi
import com.sellerex.id.util.task
import com.sellerex.id.util.storage.ClientStateStorage
import com.sellerex.id.util.storage.ProfileStorage

import io.github.inflationx.viewpump.ViewPump

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.WeakHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import org.json.JSONException
import org.json.JSONObject

object SupercellId {

    /**
     * Builds the services on the first read of sharedServices from the config and account present
     * at that moment. Later changes reach them through updateSharedServices, not by rebuilding. If
     * the context is missing, the initializer throws IllegalStateException; Kotlin's lazy keeps no
     * value then and retries on the next read. It reads externalAccountStorage directly, because
     * the accountStorage getter falls back to sharedServices and would re-enter this initializer.
     */
    private val sharedServicesLazy = lazy {
        weakContext?.get()?.let {
            val config = delegate?.getConfig() ?: IdConfiguration.NONE
            val clientAccount = externalAccountStorage?.getCurrentAccount()?.copyWithEmptyStringsAsNulls()
            IdServices(it, config, clientAccount)
        } ?: throw IllegalStateException("No context available")
    }
    /**
     * Weak keys let a listener be collected without being removed first. The Int value is only a
     * placeholder (always 0). Every access locks on the map itself.
     */
    private val configurationListeners = WeakHashMap<ConfigurationListener, Int>()

    internal val sharedServices: IdServices
        get() = sharedServicesLazy.value

    private var delegate: SupercellIdDelegate? = null

    private var externalAccountStorage: SupercellIdAccountStorage? = null

    /**
     * Uses the host's storage when one was given to setupWithDelegate, and otherwise the
     * persistent storage inside the shared services.
     */
    private val accountStorage: SupercellIdAccountStorage
        get() = externalAccountStorage ?: sharedServices.persistentAccountStorage

    /**
     * If the current configuration already has values, returns a new deferred that is already
     * completed. Otherwise every caller gets the same pending deferred, created on first need,
     * until the remoteConfiguration setter completes and clears it.
     */
    internal val remoteConfigurationPromise: Deferred<Configuration>
        get() {
            val config = remoteConfiguration
            return if (config.hasValues()) {
                CompletableDeferred(config)
            } else {
                m_remoteConfigurationPromise ?: CompletableDeferred<Configuration>().also {
                    m_remoteConfigurationPromise = it
                }
            }
        }

    private var m_remoteConfiguration: Configuration? = null

    private var m_remoteConfigurationPromise: CompletableDeferred<Configuration>? = null

    /**
     * Only one account binding can be pending at a time: bindAccount replaces this, and each
     * completing method clears it, so a second completion call does nothing.
     */
    private var deferredBindAccount: CompletableDeferred<String>? = null

    /**
     * Can be called again to replace the delegate and storage, but services that were already
     * built keep their original context and are not rebuilt. It also installs ViewPump's
     * interceptors globally and sets up OneDp from the app's resources.
     */
    fun setupWithDelegate(
        context: Context,
        delegate: SupercellIdDelegate,
        accountStorage: SupercellIdAccountStorage? = null
    ) {
        Log.d("SupercellId", "setupWithDelegate $delegate $accountStorage")
        // The application context is kept rather than the given one, so the reference is not tied
        // to an activity's lifetime.
        weakContext = WeakReference(context.applicationContext)
        this.delegate = delegate
        this.externalAccountStorage = accountStorage

        ViewPump.init(ViewPump.builder()
            .addInterceptor(RemoteResourcesInterceptor())
            .addInterceptor(ArabicTextFixingInterceptor)
            .addInterceptor(ViewInterceptor())
            .build())

        // Init DP conversions
        OneDp.init(context.applicationContext.resources)
    }

    internal val isInitialized: Boolean
        get() = weakContext != null && delegate != null

    private var weakContext: WeakReference<Context>? = null

    /**
     * The last value passed to setOnline. It is read when the remote configuration becomes
     * available, so the latest call wins.
     */
    private var m_online = false
    /**
     * The getter loads the stored copy once and then serves it from memory. If there is no context
     * yet, an empty Configuration is cached and kept until the setter or clearRemoteConfiguration
     * replaces it.
     */
    internal var remoteConfiguration: Configuration
        get() {
            if (m_remoteConfiguration == null) {
                m_remoteConfiguration = loadRemoteConfiguration()
            }
            return m_remoteConfiguration ?: Configuration(null)
        }
        set(value) {
            // Order in the setter: store the value, complete the waiting promise, notify
            // listeners, set the shop and friends cache lifetimes, then persist. Touching
            // sharedServices here means the setter throws if no context was ever set.
            m_remoteConfiguration = value
            // Notify promise
            m_remoteConfigurationPromise?.complete(value)
            // Cleared so that, if a later value has no entries, the promise getter creates a fresh
            // pending deferred instead of returning this completed one.
            m_remoteConfigurationPromise = null
            // Notify listeners
            synchronized(configurationListeners) {
                for ((listener) in configurationListeners) {
                    listener.onMaintenanceMode(value.getBoolean(RemoteConfiguration.MAINTENANCE))
                    listener.onForceDisableSocialFeature(value.getBoolean(RemoteConfiguration.DISABLE_SOCIAL_FEATURE))
                }
            }
            // Update caches
            sharedServices.shop.localCacheLifetimeInMillis = value.getLong(RemoteConfiguration.SHOP_ITEMS_CACHE_LIFETIME)
            sharedServices.friends.localCacheLifetimeInMillis = value.getLong(RemoteConfiguration.FRIENDS_CACHE_LIFETIME)
            saveRemoteConfiguration()
        }

    /**
     * Example: default locale country "US", SIM country "gb", and no playerRegion in the
     * configuration gives "GB". With the same locale and SIM, a configured playerRegion "fi" gives
     * "FI".
     */
    internal val currentRegion: String
        get() {
            // To retrieve the region...
            // - try the region from phone settings (SIM card or locale)
            // - see if there's an override from Configuration request
            // - or fallback to DEFAULT

            // Try phone settings
            var region = Locale.getDefault().country
            weakContext?.get()?.let { context ->
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && weakContext?.get()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) == true) {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val simCountry = tm.simCountryIso
                    if (!simCountry.isNullOrEmpty()) {
                        region = simCountry
                    }
                }
            }

            // Override if config has it
            sharedServices.configuration.playerRegion?.takeIf { !it.isNullOrEmpty() }?.let {
                region = it
            }

            // Fallback
            val finalRegion = region ?: "DEFAULT"

            // Uppercasing makes SIM codes and locale codes come out in the same case, whichever
            // source won.
            return finalRegion.toUpperCase()
        }

    /**
     * A missing key or text that doesn't parse as JSON both give Configuration(null), so a corrupt
     * stored copy just acts as empty.
     */
    private fun loadRemoteConfiguration(): Configuration {
        val context = weakContext?.get() ?: return Configuration(null)
        var jsonObject: JSONObject? = null
        val settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val jsonString = settings.getString("storedConfiguration", null)
        if (jsonString != null) {
            try {
                jsonObject = JSONObject(jsonString)
            } catch (ignored: JSONException) {
            }

        }
        return Configuration(jsonObject)
    }

    /**
     * Stores whatever Configuration.toString returns. loadRemoteConfiguration reads it back as
     * JSON. apply() writes asynchronously.
     */
    private fun saveRemoteConfiguration() {
        val context = weakContext?.get() ?: return
        val settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("storedConfiguration", m_remoteConfiguration?.toString())
        editor.apply()
    }

    /**
     * Dropping the in-memory copy makes the next getter read reload from preferences, which now
     * have no entry and so give an empty configuration. It neither completes the promise nor
     * notifies listeners. Without a context it does nothing at all, leaving the memory copy in
     * place.
     */
    fun clearRemoteConfiguration() {
        val context = weakContext?.get() ?: return
        m_remoteConfiguration = null
        val settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        settings.edit().remove("storedConfiguration").apply()
    }

    internal val useInternalAccountStorage: Boolean
        get() {
            return externalAccountStorage == null
        }

    /**
     * Null whenever the host supplies its own storage, even if that storage holds an account.
     */
    val currentAccount: IdAccount?
        get() {
            return if (useInternalAccountStorage) {
                sharedServices.persistentAccountStorage.getCurrentAccount()
            } else {
                null
            }
        }

    fun loginFailed(error: String?) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.loginFailed(error)
        }
    }

    /**
     * Records the binding in internal storage if that is in use, then completes any pending
     * bindAccount deferred with the token.
     */
    fun accountBound(token: String, scidToken: String, email: String?, phone: String?, remember: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.accountBound(scidToken, email, phone, remember)
        }
        accountBound(token)
    }

    /**
     * Window closing and storage clearing happen only with internal storage; the delegate is told
     * to log out in both cases.
     */
    fun logout() {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.logout()
            closeAllWindows()
        }
        delegate?.logOut()
    }

    /**
     * The work runs inside task, so the call returns before the disk is cleared.
     */
    fun clearAssetsFromDisk() {
        task {
            sharedServices.localAssets.clearAssetsFromDisk()
        }
    }

    fun clearImageAssetsFromMemoryCache() {
        task {
            sharedServices.localAssets.clearAssetsFromMemoryCache()
            NetworkUtil.clearBitmapCache()
        }
    }

    /**
     * Unlike clearImageAssetsFromMemoryCache, this also empties the audio player's cache.
     */
    fun clearAssetsFromMemoryCache() {
        task {
            sharedServices.localAssets.clearAssetsFromMemoryCache()
            sharedServices.audioPlayer.clearAudioAssetsFromMemoryCache()
            NetworkUtil.clearBitmapCache()
        }
    }

    /**
     * Only empties the local asset and bitmap memory caches, leaving the audio cache alone; it
     * loads nothing itself.
     */
    fun reloadAssetsToMemoryCache() {
        task {
            sharedServices.localAssets.clearAssetsFromMemoryCache()
            NetworkUtil.clearBitmapCache()
        }
    }

    /**
     * Without a context nothing is cleared, neither in memory nor on disk.
     */
    fun clearCaches() {
        val context = weakContext?.get() ?: return
        sharedServices.clearMemoryCaches()
        ClientStateStorage.clearPersistentStorage(context)
        ProfileStorage.clearPersistentStorage(context)
        SharedDataWhitelist.clearPersistentStorage(context)
    }

    /**
     * A non-empty forcedView wins over a deeplink. An unrecognised forcedView maps to null and
     * opens the default screen, without looking at the deeplink.
     */
    fun present(activity: Activity, forcedView: String?, deeplink: String?) {
        if (!forcedView.isNullOrEmpty()) {
            present(activity, parseForcedView(forcedView))
        } else if (!deeplink.isNullOrEmpty()){
            handleDeeplink(activity, deeplink)
        } else {
            present(activity, null)
        }
    }

    private fun parseForcedView(forcedView: String?): PresentationInfo? {
        return when (forcedView) {
            PresentationInfo.Login.forcedView -> PresentationInfo.Login
            PresentationInfo.AddFriends.forcedView -> PresentationInfo.AddFriends
            PresentationInfo.ProfileSelector.forcedView -> PresentationInfo.ProfileSelector
            else -> null
        }
    }

    /**
     * Accepts any parameter name. For example, a link ending in "?p=abc" opens a public profile
     * built from "abc" and the full link; a link without p opens the default screen.
     */
    private fun handleDeeplink(activity: Activity, deeplink: String){
        val parser = UrlQuerySanitizer()
        parser.allowUnregisteredParamaters = true
        parser.parseUrl(deeplink)

        // p parameter for public profile
        val p = parser.getValue("p")
        if (p != null) {
            present(activity, PresentationInfo.PublicProfile(p, null, null, IdImage.EMPTY, deeplink))
        } else {
            // Without parameters, just open the app as normal
            present(activity, null)
        }
    }

    fun presentPublicProfile(activity: Activity, scid: String) {
        present(activity, PresentationInfo.PublicProfile(null, scid, null, IdImage.EMPTY, null))
    }

    fun presentInviteToPlay(activity: Activity, type: String, payload: String){
        present(activity, PresentationInfo.InviteToPlay(type, payload))
    }

    /**
     * Every route into the main screen runs preload first, so services are updated and an asset
     * check is started before the activity launches.
     */
    internal fun present(activity: Activity, presentationInfo: PresentationInfo?) {
        preload()
        activity.startActivity(MainActivity.getIntent(activity, presentationInfo))
    }

    /**
     * Does nothing if there is no context, or if both the web socket and its notification flag are
     * enabled in the remote configuration. Otherwise the notification queue handles it.
     */
    fun handleNotification(activity: Activity, notificationToken: String) {
        weakContext?.get() ?: return
        // Do nothing if notifications are delivered through the web socket
        if (remoteConfiguration.getBoolean(RemoteConfiguration.WEB_SOCKET_ENABLED) && remoteConfiguration.getBoolean(RemoteConfiguration.WEB_SOCKET_NOTIFICATIONS_ENABLED)) {
            return
        }
        updateSharedServices()
        sharedServices.notificationQueue.handleNotification(activity, notificationToken)
    }

    val presentingActivity: Activity?
        get() = delegate?.presentingActivity()

    /**
     * False when there is no context, without touching the shared services.
     */
    val notificationsAllowed: Boolean
        get() {
            return weakContext?.get()?.let {
                sharedServices.notificationQueue.notificationsAllowed
            } ?: false
        }

    fun setNotificationsAllowed(activity: Activity, notificationsAllowed: Boolean) {
        weakContext?.get()?.let {
            sharedServices.notificationQueue.setNotificationsAllowed(activity, notificationsAllowed)
        }
    }

    fun showMuteInvites(activity: Activity) {
        preload()
        val muteInvitesDialog = MuteInvitesDialog(activity)
        muteInvitesDialog.show()
    }

    /**
     * The web socket goes online only once a remote configuration is available, and only if the
     * flag is on and the configuration enables the socket. Example: setOnline(true) then
     * setOnline(false) before the configuration arrives makes both callbacks set it offline.
     */
    fun setOnline(online: Boolean) {
        m_online = online
        weakContext?.get()?.let {
            remoteConfigurationPromise successUi {
                updateSharedServices()
                sharedServices.webSocket.online = m_online && it.getBoolean(RemoteConfiguration.WEB_SOCKET_ENABLED)
            }
        }
    }

    /**
     * Counts window clients that have started and not yet stopped. Calls must be paired, because
     * the memory caches follow the changes between zero and one.
     */
    private var runningWindowClients: Int = 0

    internal fun onWindowClientStart() {
        if (runningWindowClients == 0) {
            // The memory caches are cleared when the last window client stops
            reloadAssetsToMemoryCache()
        }
        runningWindowClients++
    }

    internal fun onWindowClientStop() {
        runningWindowClients--
        if (runningWindowClients == 0) {
            clearAssetsFromMemoryCache()
        }
    }

    // Passes the current configuration and account to the shared services.
     internal fun updateSharedServices() {
         // The account comes from accountStorage, so with no host storage it is the persistent
         // one. Empty strings become null, as in the lazy initializer.
         sharedServices.update(
             delegate?.getConfig() ?: IdConfiguration.NONE, accountStorage.getCurrentAccount()?.copyWithEmptyStringsAsNulls()
         )
    }

    /**
     * Pushes fresh config and account before resetting the activity, so the reset reads the
     * current account.
     */
    internal fun enterProfileState(mainActivity: MainActivity) {
        updateSharedServices()
        mainActivity.reset(true)
    }

    internal fun setNotificationBadge(important: Boolean, count: Int) {
        delegate?.setNotificationBadge(important, count)
    }

    internal fun setProfile(name: String?, avatarImage: String?, supportTier: Int) {
        delegate?.setProfile(name, avatarImage, supportTier)
    }

    /**
     * The delegate takes arrays, so each list is copied into one.
     */
    internal fun setShopItems(inventory: List<IdShopProduct>, donations: List<IdShopDonation>, claims: List<IdShopClaimInProgress>) {
        delegate?.setShopItems(inventory.toTypedArray(), donations.toTypedArray(), claims.toTypedArray())
    }

    internal fun resetPresences(presences: List<IdPresence>) {
        delegate?.resetPresences(presences.toTypedArray())
    }

    internal fun updatePresences(presences: List<IdPresence>) {
        delegate?.updatePresences(presences.toTypedArray())
    }

    internal fun donationReceivedNotifition(donation: IdShopDonation) {
        delegate?.donationReceivedNotification(donation)
    }

    internal fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>) {
        delegate?.purchasesReceivedNotification(shopProducts)
    }

    /**
     * Debug build types get " debug" appended to the fixed string.
     */
    val versionString: String = "4325-A" + if (BuildConfig.BUILD_TYPE == "debug") " debug" else ""

    /**
     * Without a context this does nothing. Otherwise it asks the asset API whether a fetch is
     * wanted. If so, it downloads only when some local asset is missing, and loads shared accounts
     * either way. If not, it just logs the failure.
     */
    fun preload() {
        weakContext?.get() ?: return
        Log.d("SCID", "preload")
        updateSharedServices()

        sharedServices.assetApi.shouldFetchAssets { fetch ->
            if (fetch) {
                if (sharedServices.localAssets.missingLocalAssets.isNotEmpty()) {
                    sharedServices.assetApi.fetchAssets { fetchSuccess: Boolean ->
                        Log.d(SupercellId::class.java.name, "Remote asset update " + if (fetchSuccess) "OK" else "FAILED")
                    }
                }

                sharedServices.loadSharedAccounts()

            } else {
                Log.e(SupercellId::class.java.name, "Remote asset check FAILED")
            }
        } // Cache miss local assets, if any
    }

    /**
     * The token is captured before the request, and each callback compares it to the current one.
     * A result that arrives after a logout or account switch is dropped rather than reported for
     * the wrong account. The first lambda may deliver a fresher list through friendsChanged; the
     * promise result goes to friends.
     */
    fun requestFriends() {
        weakContext?.get() ?: return
        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken
        if (scidToken.isNullOrEmpty()) {
            delegate?.friendsFailed()
            return
        }

        sharedServices.friends.getIdFriends { friends ->
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.friendsChanged(friends.toTypedArray()) // Inform caller about a fresher version
            }
        } successUi { friends ->
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.friends(friends.toTypedArray()) // Return friends
            }
        } failUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.friendsFailed()
            }
        }
    }

    /**
     * Same token guard as requestFriends. Without a token it fails at once with no network call.
     */
    fun requestConnectedGames() {
        weakContext?.get() ?: return
        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken
        if (scidToken.isNullOrEmpty()) {
            delegate?.connectedGamesFailed()
            return
        }

        sharedServices.settingsApi.getInfo() successUi { info ->
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.connectedGames(info.connectedGames.toTypedArray())
            }
        } failUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.connectedGamesFailed()
            }
        }
    }

    /**
     * Without a token the result carries "not_logged_in". Failures are reported with the in-game
     * key of the normalized error, and success with the claim token.
     */
    fun claimShopItem(productId: String) {
        weakContext?.get() ?: return
        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken
        if (scidToken.isNullOrEmpty()) {
            delegate?.claimShopItemResult(productId, null, "not_logged_in")
            return
        }

        sharedServices.shop.claim(productId) successUi { claimToken ->
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.claimShopItemResult(productId, claimToken, null)
            }
        } failUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.claimShopItemResult(productId, null, NormalizedError.from(it).ingameKey)
            }
        }
    }

    /**
     * Mirrors claimShopItem: a null error key means the claim completed.
     */
    fun completeClaimShopItem(claimToken: String) {
        weakContext?.get() ?: return
        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken
        if (scidToken.isNullOrEmpty()) {
            delegate?.completeClaimShopItemResult(claimToken, "not_logged_in")
            return
        }

        sharedServices.shop.completeClaim(claimToken) successUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.completeClaimShopItemResult(claimToken, null)
            }
        } failUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.completeClaimShopItemResult(claimToken, NormalizedError.from(it).ingameKey)
            }
        }
    }

    /**
     * The donation must already be among the received donations in the cached shop state. If it is
     * missing, the user sees an error popup and the delegate gets the same key, without any
     * request. A failed accept or reject also shows a popup, but only while the token still
     * matches.
     */
    fun respondToDonation(activity: Activity, id: String, accept: Boolean) {
        weakContext?.get() ?: return
        updateSharedServices()

        val scidToken = sharedServices.currentAccount?.scidToken
        if (scidToken.isNullOrEmpty()) {
            delegate?.respondToDonationResult(id, "not_logged_in")
            return
        }

        val item = sharedServices.shop.state?.shopItems?.left?.donationsReceived?.firstOrNull { it -> it.id == id } ?: run {
            val error = NormalizedError.parse("shop_item_not_found")
            showErrorPopup(activity, error.ingameKey)
            delegate?.respondToDonationResult(id, error.ingameKey)
            return
        }

        val promise = if (accept) sharedServices.shop.acceptDonation(item) else sharedServices.shop.rejectDonation(item)
        promise successUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                delegate?.respondToDonationResult(id, null)
            }
        } failUi {
            if (scidToken == sharedServices.currentAccount?.scidToken) {
                val error = NormalizedError.from(it)
                showErrorPopup(activity, error.ingameKey)
                delegate?.respondToDonationResult(id, error.ingameKey)
            }
        }
    }

    internal fun invitedToPlay(scids: Array<String>) {
        delegate?.invitedToPlay(scids)
    }

    internal fun inviteToPlayFailed(scids: Array<String>) {
        delegate?.inviteToPlayFailed(scids)
    }

    internal fun inviteToPlayDeclined(scid: String) {
        delegate?.inviteToPlayRejected(scid)
    }

    /**
     * Turns the in-game error key back into a NormalizedError for the dialog, after preloading
     * services.
     */
    fun showErrorPopup(activity: Activity, error: String) {
        preload()
        val popup = ErrorDialog(activity, NormalizedError.fromIngameKey(error))
        popup.show()
    }

    fun closeNotifications() {
        sharedServices.notificationQueue.clear()
    }

    /**
     * Closes the error dialog, clears queued notifications, then dismisses the main screen.
     */
    fun closeAllWindows() {
        ErrorDialog.currentInstance?.dismiss()
        closeNotifications()
        dismiss()
    }

    /**
     * Only when a main activity instance exists is the delegate told about the dismissal and the
     * activity finished.
     */
    fun dismiss() {
        MainActivity.currentInstance?.let {
            prepareForDismiss()
            it.finishWithAnimation()
        }
    }

    /**
     * The delegate is called only after setup; isInitialized also requires the context to have
     * been set.
     */
    internal fun prepareForDismiss() {
        if (isInitialized) {
            delegate?.windowDidDismiss()
        }
    }

    internal fun dismissWithoutAnimation(activity: Activity) {
        prepareForDismiss()
        activity.finish()
    }

    /**
     * Completing and then clearing means only the most recent bindAccount call gets the token.
     */
    fun accountBound(token: String) {
        deferredBindAccount?.complete(token)
        deferredBindAccount = null
    }

    fun accountBindingFailed() {
        deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountBindingFailed"))
        deferredBindAccount = null
    }

    fun accountAlreadyBound() {
        deferredBindAccount?.completeExceptionally(ApiError("gameclient_error_accountAlreadyBound"))
        deferredBindAccount = null
    }

    /**
     * Each stored account is copied with empty strings turned into nulls.
     */
    val accounts: Array<IdAccount>
        get() {
            return accountStorage.getAccounts().map { it.copyWithEmptyStringsAsNulls() }.toTypedArray()
        }

    val isIngameFriendsEnabled: Boolean
        get() {
            return delegate?.isIngameFriendsEnabled() ?: false
        }

    /**
     * Example: friends with ids "a" and null and no SHOW_NOT_CONNECTED_INGAME_FRIENDS flag give
     * only "a"; with the flag set, both are returned. If the feature is disabled or there is no
     * delegate, the result is empty.
     */
    val ingameFriends: Array<IdIngameFriend>
        get() {
            if (!isIngameFriendsEnabled) {
                return emptyArray()
            }
            val returningUnconnected = remoteConfiguration.getBoolean(RemoteConfiguration.SHOW_NOT_CONNECTED_INGAME_FRIENDS)
            return delegate?.getIngameFriends()?.mapNotNull { it ->
                val friend = it.copyWithEmptyStringsAsNulls()
                if (returningUnconnected || friend.supercellId != null) {
                    return@mapNotNull friend
                } else {
                    return@mapNotNull null
                }
            }?.toTypedArray() ?: emptyArray()
        }

    /**
     * Missing length, width or height are passed to the delegate as 0.
     */
    fun requestImageDataForAvatarString(avatarString: String?) {
        ProfileUtil.avatarByteArray(avatarString) { imageData, length, width, height ->
            delegate?.avatarImageData(imageData, length ?: 0, width ?: 0, height ?: 0, avatarString)
        }
    }

    /**
     * The deferred is stored before the delegate is called, because the delegate may call
     * accountBound or a failure method at once. If internal storage refuses the binding, the
     * deferred returned is already failed. With no delegate, it stays pending until a later bind
     * replaces it.
     */
    internal fun bindAccount(token: String, scidToken: String, email: String?, phone: String?, remember: Boolean): Deferred<String> {
        val deferred = CompletableDeferred<String>()
        deferredBindAccount = deferred

        if (useInternalAccountStorage && !sharedServices.persistentAccountStorage.canBindAccount(token, scidToken, email, phone)) {
            accountBindingFailed()
        } else {
            delegate?.bindAccount(token, scidToken, email, phone, remember)
        }
        return deferred
    }

    /**
     * Both branches notify the delegate. With internal storage the account is saved first, and all
     * windows are closed afterwards.
     */
    internal fun loadAccount(email: String?, phone: String?, scidToken: String, remember: Boolean) {
        if (useInternalAccountStorage) {
            sharedServices.persistentAccountStorage.loadAccount(email, phone, scidToken, remember)
            delegate?.loadAccount(email, phone, scidToken, remember)
            closeAllWindows()
        } else {
            delegate?.loadAccount(email, phone, scidToken, remember)
        }
    }

    /**
     * Saves to shared storage the remembered accounts except those matching by supercellId or by
     * the same non-null email. Example: A(id1, e@x, remembered), B(id2, no email, remembered),
     * C(id3, not remembered); forgetting id1 saves only B. The active storage then forgets the
     * account as well.
     */
    internal fun forgetAccount(supercellId: String, email: String? = null) {
        sharedServices.sharedAccountStorage.saveAccounts(this.accounts.filter { it.rememberMe && !(it.supercellId == supercellId || it.email != null && it.email == email) })
        accountStorage.forgetAccount(supercellId, email)
    }

    /**
     * Empty email or phone values come back as null, so callers need only check for null.
     */
    internal val pendingLogin: IdLoginDetails?
        get() {
            return accountStorage.getPendingLogin()?.run {
                copy(email = nullIfEmpty(email), phone = nullIfEmpty(phone))
            }
        }

    internal fun setPendingLoginWithEmail(email: String, remember: Boolean) {
        accountStorage.setPendingLoginWithEmail(email, remember)
    }

    internal fun setPendingLoginWithPhone(phone: String, remember: Boolean) {
        accountStorage.setPendingLoginWithPhone(phone, remember)
    }

    internal fun clearPendingLogin() {
        accountStorage.clearPendingLogin()
    }

    internal val pendingRegistration: IdPendingRegistration?
        get() {
            return accountStorage.getPendingRegistration()?.run {
                copy(email = nullIfEmpty(email), phone = nullIfEmpty(phone))
            }
        }

    internal fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean) {
        accountStorage.setPendingRegistrationWithEmail(email, acceptMarketing)
    }

    internal fun setPendingRegistrationWithPhone(phone: String) {
        accountStorage.setPendingRegistrationWithPhone(phone)
    }

    internal fun clearPendingRegistration() {
        accountStorage.clearPendingRegistration()
    }

    internal val isTutorialComplete: Boolean
        get() {
            return accountStorage.isTutorialComplete()
        }

    internal fun setTutorialComplete() {
        accountStorage.setTutorialComplete()
    }

    fun clearTutorialComplete() {
        // Always clears the persistent storage, also when an external storage is in use
        sharedServices.persistentAccountStorage.clearTutorialComplete()
    }

    internal val isSelfHelpPortalAvailable: Boolean
        get() {
            return delegate?.isSelfHelpPortalAvailable() ?: false
        }

    internal fun openSelfHelpPortal() {
        delegate?.openSelfHelpPortal()
    }

    internal fun consumeLink(url: String): Boolean {
        return delegate?.consumeLink(url) ?: false
    }

    internal val isPersonalisedOffersEnabled: Boolean
        get() {
            return delegate?.isPersonalisedOffersEnabled() ?: false
        }

    /**
     * Receives the maintenance and social-feature flags when registered and after every new remote
     * configuration.
     */
    internal interface ConfigurationListener {
        fun onMaintenanceMode(maintenanceMode: Boolean)
        fun onForceDisableSocialFeature(forceDisableSocialFeature: Boolean)
    }

    /**
     * The listener is called at once with the current flags, under the lock, so it does not wait
     * for the next change.
     */
    internal fun addConfigurationListener(listener: ConfigurationListener) {
        synchronized(configurationListeners) {
            configurationListeners[listener] = 0
            listener.onMaintenanceMode(remoteConfiguration.getBoolean(RemoteConfiguration.MAINTENANCE))
            listener.onForceDisableSocialFeature(remoteConfiguration.getBoolean(RemoteConfiguration.DISABLE_SOCIAL_FEATURE))
        }
    }

    /**
     * Returns the stored placeholder 0 if the listener was registered, or null if it was not.
     */
    internal fun removeConfigurationListener(listener: ConfigurationListener): Int? {
        synchronized(configurationListeners) {
            return configurationListeners.remove(listener)
        }
    }

}
