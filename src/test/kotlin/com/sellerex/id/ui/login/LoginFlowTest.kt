/*
 * Drives the panel's login flows for email and phone contact details by clicking and typing on
 * real views, with the test backend answering. Each test first creates accounts on the server
 * side, then opens the panel from the game. It steps through the flow pager (page 1 is the PIN
 * page, page 2 the confirm page) and checks three things: the pending login the facade keeps, the
 * events the game example heard, and which account is current. Some tests render with native
 * graphics to check text layout and drawn icons. One test takes a freshly logged-in account back
 * into the game example and watches friends and live notifications arrive.
 */
package com.sellerex.id.ui.login

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.SocialApiClient
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.RegionListDialogFragment
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.notification.NotificationDialog
import com.sellerex.id.view.Checkbox
import game.GameExample
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class LoginFlowTest : PanelFlowsBase() {

    /** An account the server knows and this device doesn't; connected to the game when asked. */
    private fun serverAccount(email: String?, phone: String?, connected: Boolean = false) {
        val accounts = elsewhere()
        await(accounts.create(email, phone, false))
        // The backend's PIN is keyed by whichever contact detail is given; at least one of email
        // and phone must be non-null, or phone!! throws.
        await(accounts.createConfirm(email, phone, backend.pin(email ?: phone!!)))
        // A completed login connects the account to the game, so a later panel login loads the
        // account instead of binding it.
        if (connected) {
            await(accounts.login(email, phone, true, false))
            await(accounts.loginConfirm(email, phone, backend.pin(email ?: phone!!), false))
        }
    }

    private fun openLogin(sms: Boolean = false): MainActivity {
        // With SMS login off, the flow opens on the email-only page; with it on, it opens on the
        // tabbed contact page.
        smsLogin(sms)
        openPanel()
        page<AuthenticationFragment>().click(R.id.loginButton)
        return panel
    }

    @Test
    fun loginByEmailRefusesABadAddressTakesThePinAndConnectsTheGame() {
        val email = newEmail()
        serverAccount(email, null)
        openLogin()
        val emailPage = page<LoginEnterEmailPageFragment>()

        // An address with no domain suffix is refused with the invalid-address error key.
        emailPage.type(R.id.emailEditText, "player@nowhere")
        emailPage.click(R.id.okButton)
        assertEquals("api_error_invalid_email_address_description", errorShown)
        dismissError()

        emailPage.type(R.id.emailEditText, email)
        emailPage.click(R.id.okButton)
        waitFor("the PIN page") { flowPage == 1 }
        assertEquals(email, SupercellId.pendingLogin?.email)
        val pin = backend.pin(email)!!
        val pinPage = page<LoginEnterPinPageFragment>()
        // Picks a six-digit PIN that surely differs from the real one: 111111 if the real one is
        // 000000, and 000000 otherwise.
        pinPage.type(R.id.pinEditText, if (pin == "000000") "111111" else "000000")
        pinPage.click(R.id.okButton)
        waitFor("the server's error") { errorShown == "api_error_invalid_pin_description" }
        dismissError()

        pinPage.type(R.id.pinEditText, pin)
        pinPage.click(R.id.okButton)
        waitFor("the confirm page") { flowPage == 2 }
        // The pending login is cleared once the PIN is accepted, before the confirm page.
        assertNull(SupercellId.pendingLogin)
        // The sentence comes first, then the email it introduces.
        page<LoginConfirmPageFragment>().requireView().let { assertTrue(it.findViewById<View>(R.id.infoTextView).bottom <= it.findViewById<View>(R.id.contactDetailLabel).top) }
        page<LoginConfirmPageFragment>().click(R.id.okButton)
        waitFor("the panel to close") { panel.isFinishing && game.has("windowDidDismiss") }
        // The account was never connected to this game, so the game binds it rather than loading
        // it.
        assertTrue(game.has("bindAccount $email"))
        assertEquals(backend.scidOf(email), SupercellId.currentAccount?.supercellId)
        // Neither the PIN, the address nor the session the server returned reaches the system log.
        val secrets = listOf(pin, email, SupercellId.currentAccount!!.scidToken)
        // Collects every log message that contains any secret; an empty list passes, and a failure
        // prints the offending messages.
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg }.filter { msg -> secrets.any { msg.contains(it) } })
    }

    @Test
    fun loginByPhoneSendsTheE164NumberOfThePickedRegionAndLoadsTheAccount() {
        val phone = "+358401234567"
        serverAccount(null, phone, connected = true)
        openLogin(sms = true)
        val phoneTab = page<LoginEnterContactDetailsPageFragment>().let {
            // Item 1 of the tab pager is the phone tab; idling lets its fragment attach before
            // page() looks for it.
            it.requireView().findViewById<androidx.viewpager.widget.FlowPager>(R.id.tab_pager).currentItem = 1
            idle()
            page<LoginEnterPhoneTabPageFragment>()
        }

        phoneTab.click(R.id.phoneRegionButton)
        val regions = page<RegionListDialogFragment>()
        val list = regions.requireView().findViewById<android.widget.ListView>(R.id.regionList)
        // Picks the first row whose label ends with the code in parentheses.
        val finland = (0 until list.count).first { (list.getItemAtPosition(it) as String).endsWith("(+358)") }
        list.performItemClick(null, finland, 0)
        idle()
        assertEquals("+358", phoneTab.requireView().findViewById<TextView>(R.id.region_code).text.toString())

        phoneTab.type(R.id.phoneEditText, "0401234567")
        // The field formats the number as typed: the leading 0 is dropped and the rest grouped, so
        // 0401234567 becomes 40 1234567.
        assertEquals("40 1234567", phoneTab.requireView().findViewById<EditText>(R.id.phoneEditText).text.toString())
        phoneTab.click(R.id.okButton)
        waitFor("the PIN page") { flowPage == 1 }
        // The pending login holds the number in E.164 form: +358 followed by 401234567, the
        // national number without its leading 0.
        assertEquals(phone, SupercellId.pendingLogin?.phone)

        val pinPage = page<LoginEnterPinPageFragment>()
        pinPage.type(R.id.pinEditText, backend.pin(phone)!!)
        pinPage.click(R.id.okButton)
        waitFor("the confirm page") { flowPage == 2 }
        page<LoginConfirmPageFragment>().click(R.id.okButton)
        waitFor("the panel to close") { panel.isFinishing && game.has("windowDidDismiss") }
        // serverAccount connected this account, so the game loads it; some event must also end
        // with the phone number.
        assertTrue(game.events.toString(), game.has("loadAccount") && game.events.any { it.endsWith(phone) })
        assertEquals(backend.scidOf(phone), SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun rememberMeBoxTogglesOnATapAndItsInfoButtonShowsItsPopup() {
        openLogin()
        val box = page<LoginEnterEmailPageFragment>().requireView().findViewById<Checkbox>(R.id.rememberCheckBox)
        // The page ticks a remembered box 500 ms after it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Read after the delayed tick, so the toggle below is compared against a settled state.
        val remembered = box.isChecked
        // The box has its own size, beside its label; a tap on it reaches its row, which toggles it.
        assertTrue((box.parent as ViewGroup).getChildAt(1).width > 0)
        tap(box)
        assertEquals(!remembered, box.isChecked)
        page<LoginEnterEmailPageFragment>().click(R.id.rememberInfoButton)
        assertNotNull(page<InfoDialogFragment>())
    }

    /**
     * In landscape the contact page opens with its tabs in view, each title on one line
     * (real text metrics); the region button has a word and opens the regions.
     */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapePhoneTabTakesATouchAndItsRegionButtonOpensTheRegions() {
        openLogin(sms = true)
        val contact = page<LoginEnterContactDetailsPageFragment>().requireView()
        val tabs = contact.findViewById<TabLayout>(R.id.tabs)
        // Each tab's custom view holds its title as child 1.
        val titles = (0..1).map { (tabs.getTabAt(it)!!.customView as ViewGroup).getChildAt(1) as TextView }
        // layout stays null until the text is laid out, and lineCount means nothing before that.
        waitFor("the tab titles") { titles.all { it.text.isNotEmpty() && it.layout != null } }
        titles.forEach { assertEquals(it.text.toString(), 1, it.lineCount) }
        tap(tabs.getTabAt(1)!!.view)
        // A touch on tab 1 moves the tab pager to the phone page.
        waitFor("the phone tab") { contact.findViewById<androidx.viewpager.widget.FlowPager>(R.id.tab_pager).currentItem == 1 }
        val region = page<LoginEnterPhoneTabPageFragment>().requireView().findViewById<TextView>(R.id.phoneRegionButton)
        assertTrue(region.text.isNotBlank())
        tap(region)
        // page() fails after its wait if the region list never appears, so this line is the
        // assertion.
        page<RegionListDialogFragment>()
    }

    /** With the stand-in's default configuration the region button lists regions; each one picked shows its code and flag. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun phoneRegionButtonListsRegionsAndEachPickedOneShowsItsCodeAndFlag() {
        openPanel()
        // There is no smsLogin call here, so the default remote configuration must already offer
        // the phone tab.
        tap(page<AuthenticationFragment>().requireView().findViewById(R.id.loginButton))
        tap(page<LoginEnterContactDetailsPageFragment>().requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view)
        val phone = page<LoginEnterPhoneTabPageFragment>().requireView()
        // Pairs the current region code text with an image of the flag view.
        fun shown() = phone.findViewById<TextView>(R.id.region_code).text.toString() to picture(phone.findViewById(R.id.region_flag))
        var before = shown()
        // Picks row 1 and then row 2; each pick must change both the code and the flag from what
        // was shown before.
        for (row in 1..2) {
            tap(phone.findViewById(R.id.phoneRegionButton))
            val list = page<RegionListDialogFragment>().requireView().findViewById<android.widget.ListView>(R.id.regionList)
            // Waits until the list has laid out at least row + 1 rows.
            waitFor("the regions") { list.childCount > row }
            tap(list.getChildAt(row))
            // The list counts as closed when no RegionListDialogFragment that has a view is added
            // in any fragment manager.
            waitFor("the list to close") { find(panel.supportFragmentManager, RegionListDialogFragment::class.java) == null }
            val now = shown()
            assertTrue("${before.first} then ${now.first}", now.first != before.first && now.second.width > 0 && !now.second.sameAs(before.second))
            before = now
        }
    }

    /** The Email and Phone tabs show two different icons; the remember row's info button shows its "i". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loginTabsShowTheirIconsAndTheInfoButtonItsI() {
        openLogin(sms = true)
        val tabs = page<LoginEnterContactDetailsPageFragment>().requireView().findViewById<TabLayout>(R.id.tabs)
        // The icons are found by their "icon" tag inside each tab's custom view.
        val icons = (0..1).map { tabs.getTabAt(it)!!.customView!!.findViewWithTag<ImageView>("icon") }
        waitFor("the tab icons") { icons.all { it.drawable != null && it.width > 0 } }
        assertFalse(picture(icons[0]).sameAs(picture(icons[1])))
        val info = picture(page<LoginEnterEmailTabPageFragment>().requireView().findViewById(R.id.rememberInfoButton))
        // The i's stem is drawn, the ground beside it is not.
        assertTrue(Color.alpha(info.getPixel(info.width / 2, info.height * 14 / 24)) > 0)
        // The ground is checked at a quarter of the width and half the height; on a 48 by 48 px
        // image that is (12, 24), against the stem at (24, 28).
        assertEquals(0, Color.alpha(info.getPixel(info.width / 4, info.height / 2)))
    }

    /** After a log in through the panel, the game example goes on with the account. */
    @Test
    fun afterALoginTheGameExampleGetsTheAccountsFriendsAndLiveNotifications() {
        remoteConfiguration("""{"webSocket":true,"webSocketNotifications":true}""")
        val email = newEmail()
        register(email)
        // Registers three accounts, named Di, Bo and Cy; Di becomes the friend.
        val (friend, bo, cy) = listOf("Di", "Bo", "Cy").map { name -> register().also { await(SupercellId.sharedServices.profile.setProfile(name = name)) } }
        switchTo(friend)
        // Di asks the account of email to be friends.
        await(SupercellId.sharedServices.friends.createRequest(backend.scidOf(email)))
        // A log in connects the account to this game, so the next one loads it.
        val me = login(email)
        // Accepted from the account of email, which makes Di its only friend.
        await(SupercellId.sharedServices.friends.acceptRequest(friend.supercellId))
        // Empties the device, so the game example starts logged out and logs in through the panel.
        clearDevice()
        SupercellId.setTutorialComplete()
        // The facade is one per process: an earlier test's stays, so the game sets it up again with this activity.
        SupercellId.setupWithDelegate(activity, com.sellerex.id.unity.SupercellId.getInstance(), null)
        val example = GameExample("gameA", "prod", "player-1")
        example.play()
        // The panel opens from the intent the game example started when it began playing.
        panel = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

        page<AuthenticationFragment>().click(R.id.loginButton)
        page<LoginEnterEmailPageFragment>().type(R.id.emailEditText, email)
        page<LoginEnterEmailPageFragment>().click(R.id.okButton)
        waitFor("the PIN page") { flowPage == 1 }
        page<LoginEnterPinPageFragment>().type(R.id.pinEditText, backend.pin(email)!!)
        page<LoginEnterPinPageFragment>().click(R.id.okButton)
        waitFor("the confirm page") { flowPage == 2 }
        page<LoginConfirmPageFragment>().click(R.id.okButton)
        // The game example's friend list must be exactly Di; Bo and Cy only send their requests
        // later.
        waitFor("the panel to close and my friends") { panel.isFinishing && example.friends.map { it.supercellId } == listOf(friend.supercellId) }
        waitFor("me online") { backend.online(me.supercellId) }

        // Bo and Cy send requests with their own tokens while me stays current.
        listOf(bo, cy).forEach { await(SocialApiClient(SupercellId.sharedServices.apiUrls.socialApiUrl, it.scidToken).createFriendRequest(listOf(me.supercellId), emptyList(), null)) }
        waitFor("two friend request cards") {
            val stack = (ShadowDialog.getLatestDialog() as? NotificationDialog)?.findViewById<ViewGroup>(R.id.root)
            // Counts the friend request cards in the stack; both requests must show, as two cards.
            stack != null && (0 until stack.childCount).count { stack.getChildAt(it).findViewById<View>(R.id.friendImageView) != null } == 2
        }
    }

    @Test
    fun aPendingLoginReopensThePanelOnThePinPage() {
        val email = newEmail()
        serverAccount(email, null)
        clearDevice()
        // Starts a login on the server and records it as pending on the device, leaving the state
        // an interrupted flow would leave.
        await(SupercellId.sharedServices.accountApi.login(email, null, true, false))
        SupercellId.setPendingLoginWithEmail(email, true)
        smsLogin(false)
        // clear = false keeps that pending login, so the panel opens straight on the PIN page.
        openPanel(clear = false)

        waitFor("the PIN page") { flowPage == 1 }
        val pinPage = page<LoginEnterPinPageFragment>()
        // The PIN page shows the pending email.
        assertEquals(email, pinPage.requireView().findViewById<TextView>(R.id.contactDetailLabel).text.toString())
        pinPage.type(R.id.pinEditText, backend.pin(email)!!)
        pinPage.click(R.id.okButton)
        waitFor("the confirm page") { flowPage == 2 }
    }

    @Test
    fun cancelOnThePinPageClearsThePendingLogin() {
        val email = newEmail()
        serverAccount(email, null)
        openLogin()
        val emailPage = page<LoginEnterEmailPageFragment>()
        emailPage.type(R.id.emailEditText, email)
        emailPage.click(R.id.okButton)
        waitFor("the PIN page") { flowPage == 1 }

        // Cancel clears the pending login and returns to the authentication page, which is the
        // last back stack entry.
        page<LoginEnterPinPageFragment>().click(R.id.cancelButton)
        assertNull(SupercellId.pendingLogin)
        assertTrue(panel.backStackEntries.last() is AuthenticationFragment.BackStackEntry)
    }
}
