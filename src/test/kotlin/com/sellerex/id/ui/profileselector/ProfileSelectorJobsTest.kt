/*
 * Exercises the profile selector end to end: each test registers accounts, opens the selector and
 * finds rows by matching the adapter's Row data rather than by view position. The row helpers wait
 * for that data, scroll the wanted position into view and then wait for its view holder, because a
 * RecyclerView binds only rows near the visible area. The @Before hook empties the stored accounts
 * first, so every row a test finds comes from accounts that test created.
 */
package com.sellerex.id.ui.profileselector

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.PanelJobsBase
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.tokenlogin.TokenLoginFlowFragment
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The profile selector's stored, expired and shared accounts and its login and register rows. */
class ProfileSelectorJobsTest : PanelJobsBase() {

    private fun openSelector(): ProfileSelectorFragment {
        openPanel(PresentationInfo.ProfileSelector)
        return await()
    }

    /** Scrolls the list to the first row that matches and returns its view. */
    private fun row(what: String, match: (Row) -> Boolean): View {
        val list = await<ProfileSelectorFragment>().requireView().findViewById<RecyclerView>(R.id.profileList)
        // The wait comes first because indexOfFirst returns -1 when no row matches, and the list
        // would then be scrolled to a position that cannot exist.
        eventually(what) { (list.adapter as RowAdapter).data.any(match) }
        val position = (list.adapter as RowAdapter).data.indexOfFirst(match)
        list.scrollToPosition(position)
        // Scrolling only requests a layout, so the view holder stays null until the row is bound;
        // the !! below relies on this wait.
        eventually("$what shown") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Rows are matched by account id; the email only names the wait.
     */
    private fun profileRow(account: IdAccount) =
        row("the row of ${account.email}") { it is ProfileSelectorFragment.ProfileRow && it.profile.account.supercellId == account.supercellId }

    /**
     * Reads the adapter data without waiting, so callers poll it through eventually to see a row
     * vanish after a delete.
     */
    private fun hasRow(account: IdAccount): Boolean {
        val list = await<ProfileSelectorFragment>().requireView().findViewById<RecyclerView>(R.id.profileList)
        return (list.adapter as RowAdapter).data.any { it is ProfileSelectorFragment.ProfileRow && it.profile.account.supercellId == account.supercellId }
    }

    /** The login or register row, told apart by the tag its binding sets. */
    private fun buttonRow(tagId: Int): View {
        val list = await<ProfileSelectorFragment>().requireView().findViewById<RecyclerView>(R.id.profileList)
        eventually("the button rows") { (list.adapter as RowAdapter).data.isNotEmpty() }
        // Only children attached to the list are scanned, so the list is first scrolled to its
        // last position, where this helper expects the login and register rows.
        list.scrollToPosition((list.adapter as RowAdapter).data.lastIndex)
        lateinit var found: View
        eventually("the button row") {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<View>(R.id.buttonView)?.getTag(tagId) != null }?.also { found = it } != null
        }
        return found
    }

    @Before
    fun noStoredAccounts() {
        // Removes each stored account by id and email, so no profile row is left over from an
        // earlier test.
        SupercellId.accounts.forEach { SupercellId.forgetAccount(it.supercellId, it.email) }
    }

    @Test
    fun storedAccountsAreForgottenLoggedOutAndSwitchedTo() {
        val ann = registerWithProfile("Ann")
        val bob = registerWithProfile("Bob")
        val cid = registerWithProfile("Cid")
        openSelector()
        // Each row shows its name beside its delete button.
        mapOf(ann to "Ann", bob to "Bob", cid to "Cid").forEach { (account, name) ->
            val label = profileRow(account).findViewById<TextView>(R.id.profileName)
            // The name is the failure message; a label squeezed to zero width beside the delete
            // button fails on width > 0.
            assertTrue(name, label.text.toString() == name && label.isShown && label.width > 0)
        }

        // Deleting asks for confirmation, so the row and the stored account are expected gone only
        // after confirmPopup.
        tap(profileRow(ann).findViewById(R.id.deleteAccountButton))
        confirmPopup()
        eventually("Ann forgotten") { !hasRow(ann) }
        assertFalse(SupercellId.accounts.any { it.supercellId == ann.supercellId })

        tap(profileRow(cid).findViewById(R.id.deleteAccountButton))
        confirmPopup()
        eventually("Cid logged out") { !hasRow(cid) }
        assertFalse(SupercellId.accounts.any { it.supercellId == cid.supercellId })

        // The account area, not the delete button, switches profiles: the game is asked to load
        // Bob's account and he becomes current.
        tap(profileRow(bob).findViewById(R.id.profileAccountView))
        assertTrue(game.has("loadAccount ${bob.email}"))
        assertEquals(bob.supercellId, SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun expiredLoginOpensAPrefilledLogin() {
        val ann = registerWithProfile("Ann")
        // Reports an invalid-token login failure, after which picking Ann is expected to open the
        // login flow.
        SupercellId.loginFailed("login_error_invalid_token")
        openSelector()

        click(profileRow(ann).findViewById(R.id.profileAccountView))
        eventually("the login flow") { top is LoginFlowFragment.BackStackEntry }
        assertEquals(ann.email, (top as LoginFlowFragment.BackStackEntry).loginDetails?.email)
        // The error shown is the expired-login key, not the failure code passed above.
        assertEquals("api_error_login_expired_description", errorShown())
    }

    @Test
    fun sharedAccountsLeadToTokenLogin() {
        // A player of this game, so the shared profile is bound to it.
        val other = login(registerWithProfile("Dan").email!!)
        SupercellId.forgetAccount(other.supercellId, other.email)
        registerWithProfile("Eve")
        // Another game of this device shares its account.
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(listOf(other))
        remoteConfiguration("""{"ssoLogin": true}""")
        SupercellId.sharedServices.loadSharedAccounts()
        // The profiles of the shared accounts are fetched once their load has asked for it.
        eventually("the shared profiles") { await(SupercellId.sharedServices.sharedAccountProfiles).isNotEmpty() }
        openSelector()

        click(profileRow(other).findViewById(R.id.profileAccountView))
        eventually("the token login") { top is TokenLoginFlowFragment.BackStackEntry }
        assertEquals(other.email, (top as TokenLoginFlowFragment.BackStackEntry).email)
    }

    @Test
    fun loginAndRegisterRowsOpenTheirFlows() {
        registerWithProfile("Ann")
        SupercellId.logout()
        openSelector()

        // Each label stands beside its icon, and a touch on it opens its flow.
        fun label(row: View): View {
            // Gives the view's x in the window and its width; an icon at x 16 and 24 wide means
            // the label must start at x 40 or later.
            fun left(id: Int) = row.findViewById<View>(id).let { IntArray(2).apply { it.getLocationInWindow(this) }[0] to it.width }
            assertTrue(left(R.id.labelView).first >= left(R.id.iconView).let { it.first + it.second })
            return row.findViewById(R.id.labelView)
        }
        tap(label(buttonRow(R.id.loginButton)))
        eventually("the login flow") { top is LoginFlowFragment.BackStackEntry }
        // Goes back to the selector and lets the main thread settle before the register row is
        // looked up.
        panel.backAction()
        idle()
        tap(label(buttonRow(R.id.register)))
        eventually("the register flow") { top is RegisterFlowFragment.BackStackEntry }
    }
}
