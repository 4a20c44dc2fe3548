package com.sellerex.id.server

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdConnectedGame
import com.sellerex.id.IdFriend
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.IdPresence
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.api.AccountApiClient
import com.unity3d.player.UnityPlayer
import game.GameExample
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.IdBackend
import standin.IdServer

/**
 * Starts the server stand-in and sets the SDK up with a game delegate that records what the SDK
 * tells the game; binds accounts as a game does (accountBound at once).
 */
@RunWith(RobolectricTestRunner::class)
abstract class ServerJobsBase {
    protected val server = IdServer()
    protected val backend: IdBackend get() = server.backend()
    protected lateinit var activity: Activity
    protected val game = Game(GameExample("gameA", "prod", "player-1").config)

    @Before
    fun startServer() {
        // A spring an earlier test left running keeps the per-thread animation handler waiting on
        // the Choreographer that Robolectric has since reset, so no later spring would move.
        (Class.forName("androidx.dynamicanimation.animation.AnimationHandler").getField("sAnimatorHandler").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
        server.start(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        SupercellId.setupWithDelegate(activity, game, null)
        // Nor the remote configuration an earlier test set.
        SupercellId.clearRemoteConfiguration()
        SupercellId.logout()
        // Nor the accounts and profiles another game shared in an earlier test.
        SupercellId.sharedServices.sharedAccountStorage.let { it.saveAccounts(emptyList()); await(it.loadSharedAccounts()) }
        SupercellId.sharedServices.javaClass.getDeclaredField("_sharedAccountProfiles").apply { isAccessible = true }.set(SupercellId.sharedServices, emptyList<Any>())
        game.events.clear()
    }

    @After
    fun stopServer() {
        SupercellId.sharedServices.webSocket.online = false
        // The SDK object outlives the test: leave no account signed in and no notification dialog
        // (with its queue) for the next one.
        SupercellId.setNotificationsAllowed(activity, false)
        SupercellId.logout()
        idle()
        server.stop()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A finger's tap at the centre of the view's place on the screen: the event enters at its
     * window's root, so whatever lies on top there takes it (the view, or what covers it).
     */
    protected fun tap(view: View) {
        val at = IntArray(2)
        val root = view.rootView
        fun onScreen(): Boolean {
            view.getLocationInWindow(at)
            at[0] += view.width / 2
            at[1] += view.height / 2
            return view.isShown && view.width > 0 && view.height > 0 && at[0] in 0 until root.width && at[1] in 0 until root.height
        }
        // As a player waits for the screen to settle (a page sliding in): the frames are drawn, as
        // a pager scrolls only while it is drawn.
        val frame by lazy { android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)) }
        // The panel takes no touches while its screens change.
        val panelStack = generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }.filterIsInstance<com.sellerex.id.ui.MainActivity>().firstOrNull()?.let { panel ->
            com.sellerex.id.ui.MainActivity::class.java.getDeclaredField("backStack").apply { isAccessible = true }.get(panel) as com.sellerex.id.ui.BackStack
        }
        for (i in 0 until 40) {
            if (onScreen() && panelStack?.transitionInProgress != true) break
            root.draw(frame)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue("${view.width}x${view.height} at ${at[0]},${at[1]} in ${root.width}x${root.height}", onScreen())
        val (x, y) = at[0].toFloat() to at[1].toFloat()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(0, 0, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
    }

    /** The view as drawn (real pixels under the NATIVE graphics mode). */
    protected fun picture(view: View): android.graphics.Bitmap =
        android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }

    /** Runs the main looper until the condition holds (the SDK's callbacks arrive on it). */
    protected fun eventually(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    protected fun <T> await(deferred: Deferred<T>): T {
        eventually("a server answer") { deferred.isCompleted }
        deferred.getCompletionExceptionOrNull()?.let { throw it }
        return deferred.getCompleted()
    }

    protected fun awaitError(deferred: Deferred<*>): Throwable {
        eventually("a server answer") { deferred.isCompleted }
        @OptIn(ExperimentalCoroutinesApi::class)
        return deferred.getCompletionExceptionOrNull() ?: throw AssertionError("expected a failure")
    }

    protected fun newEmail() = "player${counter.incrementAndGet()}-${System.nanoTime() % 100000}@example.com"

    /** The account API as another game calls it, without this game's token: its accounts aren't connected here. */
    internal fun elsewhere() = AccountApiClient(SupercellId.sharedServices.apiUrls.accountApiUrl, null)

    /** Registers by email as the register flow does: create, the PIN from the mail, confirm, bind. */
    internal fun register(email: String = newEmail(), accounts: AccountApiClient = SupercellId.sharedServices.accountApi): IdAccount {
        await(accounts.create(email, null, false))
        val connection = await(accounts.createConfirm(email, null, backend.pin(email)))
        await(SupercellId.bindAccount(connection.token, connection.scidToken, email, null, true))
        // The panel closes; the game's next call passes the bound account to the services.
        SupercellId.updateSharedServices()
        return SupercellId.currentAccount!!
    }

    /** Logs in by email as the login flow does: login, the PIN, confirm, then the account is loaded. */
    protected fun login(email: String): IdAccount {
        val services = SupercellId.sharedServices
        await(services.accountApi.login(email, null, true, false))
        val connection = await(services.accountApi.loginConfirm(email, null, backend.pin(email), false))
        SupercellId.loadAccount(email, null, connection.scidToken, true)
        SupercellId.updateSharedServices()
        return SupercellId.currentAccount!!
    }

    /** Switches to a stored account as the profile selector does. */
    protected fun switchTo(account: IdAccount) {
        SupercellId.loadAccount(account.email, account.phone, account.scidToken, true)
        SupercellId.updateSharedServices()
        idle()
    }

    protected fun remoteConfiguration(json: String) {
        backend.setRemoteConfiguration(JSONObject(json))
        SupercellId.clearRemoteConfiguration()
        SupercellId.preload()
        eventually("the remote configuration") { SupercellId.remoteConfiguration.hasValues() }
    }

    /** The game's side of the delegate: records each call, binds accounts at once. */
    class Game(private val config: IdConfiguration) : SupercellIdDelegate {
        val events = CopyOnWriteArrayList<String>()
        var friends: Array<IdFriend>? = null
        var presences = CopyOnWriteArrayList<IdPresence>()
        var connectedGames: Array<IdConnectedGame>? = null
        var inventory: Array<IdShopProduct> = emptyArray()
        var donations: Array<IdShopDonation> = emptyArray()
        var claimToken: String? = null

        fun has(event: String) = events.any { it == event || it.startsWith("$event ") }

        override fun presentingActivity(): Activity? = UnityPlayer.currentActivity
        override fun windowDidDismiss() { events += "windowDidDismiss" }
        override fun logOut() { events += "logOut" }
        override fun setProfile(name: String?, avatarImage: String?, supportTier: Int) { events += "setProfile $name $avatarImage" }
        override fun setNotificationBadge(important: Boolean, notificationBadge: Int) { events += "badge $notificationBadge" }
        override fun loadAccount(email: String?, phone: String?, scidToken: String?, remember: Boolean) { events += "loadAccount ${email ?: phone}" }
        override fun bindAccount(token: String?, scidToken: String, email: String?, phone: String?, remember: Boolean) {
            events += "bindAccount ${email ?: phone}"
            SupercellId.accountBound(token ?: "", scidToken, email, phone, remember)
        }
        override fun consumeLink(url: String) = false
        override fun purchasesReceivedNotification(shopProducts: Array<IdShopProduct>?) { events += "purchases ${shopProducts?.toList()}" }
        override fun setShopItems(inventory: Array<IdShopProduct>?, donations: Array<IdShopDonation>?, claims: Array<IdShopClaimInProgress>?) {
            this.inventory = inventory ?: emptyArray()
            this.donations = donations ?: emptyArray()
            events += "setShopItems ${inventory?.size} ${donations?.size} ${claims?.size}"
        }
        override fun claimShopItemResult(productId: String?, claimToken: String?, error: String?) {
            this.claimToken = claimToken
            events += "claimShopItemResult $productId $error"
        }
        override fun completeClaimShopItemResult(claimToken: String?, error: String?) { events += "completeClaimShopItemResult $error" }
        override fun getConfig(): IdConfiguration = config
        override fun invitedToPlay(scids: Array<String>?) { events += "invitedToPlay ${scids?.toList()}" }
        override fun resetPresences(presences: Array<IdPresence>?) {
            this.presences = CopyOnWriteArrayList(presences.orEmpty().toList())
            events += "resetPresences"
        }
        override fun updatePresences(presences: Array<IdPresence>?) {
            this.presences.addAll(presences.orEmpty())
            events += "updatePresences"
        }
        override fun friendsChanged(friends: Array<IdFriend>?) { events += "friendsChanged ${friends?.size}" }
        override fun inviteToPlayRejected(scid: String?) { events += "inviteToPlayRejected $scid" }
        override fun inviteToPlayFailed(scids: Array<String>?) { events += "inviteToPlayFailed" }
        override fun connectedGames(connectedGames: Array<IdConnectedGame>?) {
            this.connectedGames = connectedGames
            events += "connectedGames"
        }
        override fun connectedGamesFailed() { events += "connectedGamesFailed" }
        override fun isSelfHelpPortalAvailable() = false
        override fun openSelfHelpPortal() {}
        override fun respondToDonationResult(id: String?, error: String?) { events += "respondToDonationResult $error" }
        override fun donationReceivedNotification(donation: IdShopDonation) { events += "donationReceived ${donation.fromScid}" }
        override fun avatarImageData(data: ByteArray?, length: Int, width: Int, height: Int, avatarString: String?) {}
        override fun friends(friends: Array<IdFriend>?) {
            this.friends = friends
            events += "friends ${friends?.size}"
        }
        override fun friendsFailed() { events += "friendsFailed" }
        override fun getIngameFriends(): Array<IdIngameFriend> = emptyArray()
        override fun isIngameFriendsEnabled() = true
        var personalisedOffers = false
        override fun isPersonalisedOffersEnabled() = personalisedOffers
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
