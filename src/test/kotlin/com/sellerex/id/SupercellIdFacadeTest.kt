package com.sellerex.id

import android.app.Activity
import android.content.Context
import com.sellerex.id.api.ApiError
import com.sellerex.id.unity.AvatarImageData
import com.sellerex.id.util.RemoteConfiguration
import com.unity3d.player.UnityPlayer
import java.util.Base64
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import com.sellerex.id.unity.SupercellId as GameFacade

/** The SDK's facade as the game calls it: the Java facade in unity/ and the object it forwards to. */
@RunWith(RobolectricTestRunner::class)
class SupercellIdFacadeTest {
    private val events = mutableListOf<String>()
    private var avatar: AvatarImageData? = null
    private lateinit var activity: Activity
    private lateinit var facade: GameFacade

    private val gameConfig = IdConfiguration(
        _gameAccountToken = "game-token", gameAccountNickname = "Nick", gameSeasonName = "", gameSeasonStart = 0,
        gameSeasonEnd = 0, gameSeasonPassActive = false, _isYoungPlayer = false, language = "EN", game = "game",
        environment = "test", playerRegion = null, gameHelpLink = null, sfxEnabled = false, _socialFeatureEnabled = false,
        gameShowsDonationReceivedNotification = false, versionSuffix = "", productionScidEnabled = false
    )

    private val listener = object : GameFacade.SupercellIdListener {
        override fun getConfig(): IdConfiguration = gameConfig
        override fun windowDidDismiss() { events += "windowDidDismiss" }
        override fun bindAccount(preferredGame: String?, preferredPlatform: String?, scidGlobalId: String?, accountEmail: String?, supportAccountSelected: Boolean) {
            events += "bindAccount"
        }
        override fun loadAccount(accountGlobalId: String, accountEmail: String, accountPhoneNumberE164: String, accountConnected: Boolean) {}
        override fun logOut() { events += "logOut" }
        override fun getIngameFriends(): Array<IdIngameFriend>? = null
        override fun isSelfHelpPortalAvailable() = false
        override fun openSelfHelpPortal() {}
        override fun avatarImageData(avatarImageData: AvatarImageData) { avatar = avatarImageData }
        override fun friends(friends: Array<IdFriend>?) {}
        override fun friendsChanged(friends: Array<IdFriend>?) {}
        override fun friendsFailed() {}
        override fun setNotificationBadge(showBadge: Boolean, badgeCount: Int) {}
        override fun isIngameFriendsEnabled() = false
        override fun isPersonalisedOffersEnabled() = false
    }

    /** A token whose body carries the scid, as the server issues them. */
    private fun scidToken(scid: String) = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"scid":"$scid"}""".toByteArray()) + ".s"

    private fun <T> await(deferred: Deferred<T>) {
        repeat(500) { if (!deferred.isActive) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        facade = GameFacade.getInstance()
        facade.setListener(listener)
        // Robolectric makes a new Application per test; the game sets up again with it.
        SupercellId.setupWithDelegate(activity, facade, null)
        // The SDK object outlives a test: accounts other tests left behind are dropped.
        tearDown()
    }

    @After
    fun tearDown() {
        SupercellId.accounts.forEach { SupercellId.forgetAccount(it.supercellId, it.email) }
        SupercellId.clearRemoteConfiguration()
    }

    @Test
    fun setUpMakesOneFacadeThatPresentsFromTheGamesActivity() {
        assertSame(facade, GameFacade.getInstance())
        assertSame(activity, SupercellId.presentingActivity)
        assertTrue(SupercellId.isInitialized)
        assertEquals("4325-A", facade.versionString)
    }

    @Test
    fun aBoundAccountBecomesCurrentAndIsListed() {
        facade.accountBound("bind", scidToken("s1"), "a@example.com", "", true)
        assertEquals("s1", facade.currentAccount?.supercellId)
        assertEquals(1, facade.accountsCount)
        assertEquals("a@example.com", SupercellId.accounts.single().email)
    }

    @Test
    fun forgettingAnAccountDropsItAndTheCurrentAccount() {
        facade.accountBound("bind", scidToken("s2"), "b@example.com", "", true)
        SupercellId.forgetAccount("s2", "b@example.com")
        assertNull(facade.currentAccount)
        assertEquals(0, facade.accountsCount)
    }

    @Test
    fun logOutKeepsARememberedAccountAndTellsTheGame() {
        facade.accountBound("bind", scidToken("s3"), "c@example.com", "", true)
        facade.accountBound("bind", scidToken("s4"), "d@example.com", "", false)
        facade.logOutScid()
        assertNull(facade.currentAccount)
        assertEquals(listOf("s3"), SupercellId.accounts.map { it.supercellId })
        assertTrue("logOut" in events)
    }

    @Test
    fun loginFailedBlanksAnInvalidTokenAndDropsAnUnboundAccount() {
        facade.accountBound("bind", scidToken("s5"), "e@example.com", "", true)
        facade.loginFailed("login_error_invalid_token")
        assertNull(facade.currentAccount)
        val kept = SupercellId.accounts.single()
        assertEquals("", kept.scidToken)
        assertEquals("login_error_invalid_token", kept.error)

        facade.accountBound("bind", scidToken("s6"), "f@example.com", "", true)
        facade.loginFailed("login_error_account_not_bound")
        assertEquals(listOf("s5"), SupercellId.accounts.map { it.supercellId })

        // The game may give no reason: the account is only signed out.
        facade.accountBound("bind", scidToken("s8"), "h@example.com", "", true)
        facade.loginFailed(null)
        assertNull(facade.currentAccount)
        assertEquals(listOf("s5", "s8"), SupercellId.accounts.map { it.supercellId }.sorted())
    }

    @Test
    fun bindAccountSettlesWithTheGamesThreeAnswers() {
        val bound = SupercellId.bindAccount("bind", scidToken("s7"), "g@example.com", null, true)
        assertEquals(listOf("bindAccount"), events)
        facade.accountBound("bind", scidToken("s7"), "g@example.com", "", true)
        assertEquals("bind", bound.getCompleted())

        val already = SupercellId.bindAccount("bind", scidToken("s7"), "g@example.com", null, true)
        facade.accountAlreadyBound()
        assertEquals("gameclient_error_accountAlreadyBound", (already.getCompletionExceptionOrNull() as ApiError).key)

        val failed = SupercellId.bindAccount("bind", scidToken("s7"), "g@example.com", null, true)
        facade.accountBindingFailed()
        assertEquals("gameclient_error_accountBindingFailed", (failed.getCompletionExceptionOrNull() as ApiError).key)
    }

    @Test
    fun aTokenWithoutScidFailsTheBindWithoutAskingTheGame() {
        val deferred = SupercellId.bindAccount("bind", "h.e30.s", "h@example.com", null, true)
        assertEquals("gameclient_error_accountBindingFailed", (deferred.getCompletionExceptionOrNull() as ApiError).key)
        assertTrue(events.isEmpty())
    }

    @Test
    fun remoteConfigurationIsStoredCompletesThePromiseAndIsCleared() {
        SupercellId.clearRemoteConfiguration()
        val promise = SupercellId.remoteConfigurationPromise
        SupercellId.remoteConfiguration = RemoteConfiguration.parseRemoteConfiguration(
            JSONObject("""{"maintenance":false,"maxStoredAccounts":5,"Android":{"maintenance":true},"otherGame":{"maxStoredAccounts":9}}""")
        )
        assertTrue(promise.getCompleted().getBoolean(RemoteConfiguration.MAINTENANCE))
        assertEquals(5L, SupercellId.remoteConfiguration.getLong(RemoteConfiguration.MAX_STORED_ACCOUNTS))
        val prefs = activity.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        assertTrue(prefs.getString("storedConfiguration", null)!!.contains("maintenance"))

        SupercellId.clearRemoteConfiguration()
        assertNull(prefs.getString("storedConfiguration", null))
        assertFalse(SupercellId.remoteConfiguration.hasValues())
    }

    @Test
    fun clearCachesEmptiesTheStoredClientStateAndTheMemoryCaches() {
        val app = activity.applicationContext
        app.getSharedPreferences("ClientState", 0).edit().putString("s8", "{}").commit()
        val shop = SupercellId.sharedServices.shop
        facade.clearCaches()
        repeat(200) { if (app.getSharedPreferences("ClientState", 0).all.isEmpty()) return@repeat; Thread.sleep(10) }
        assertTrue(app.getSharedPreferences("ClientState", 0).all.isEmpty())
        assertTrue(shop !== SupercellId.sharedServices.shop)
    }

    @Test
    fun avatarImageDataReachesTheGameAsRawPixels() {
        SupercellId.remoteConfiguration = RemoteConfiguration.parseRemoteConfiguration(JSONObject("""{"names":["archer","barbarian"]}"""))
        facade.requestImageDataForAvatarString("0,barbarian,#FF0000,#0000FF")
        repeat(500) { if (avatar != null) return@repeat; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        val data = avatar!!
        assertEquals("0,barbarian,#FF0000,#0000FF", data.avatarString)
        assertEquals(90, data.width)
        assertEquals(90, data.height)
        assertEquals(90 * 90 * 4, data.data.size)
    }
}
