package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.View
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.PanelFlowsBase
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TokenLoginFlowTest : PanelFlowsBase() {

    /** Opens the panel on a device that has the account only as one another game shared: its row in the selector. */
    private fun sharedAccountRow(account: IdAccount, rowId: Int): View {
        clearDevice()
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(listOf(account))
        SupercellId.sharedServices.loadSharedAccounts()
        waitFor("the shared account") { SupercellId.sharedServices.sharedAccounts.isNotEmpty() }

        openPanel(clear = false)
        val selector = page<ProfileSelectorFragment>()
        var row: View? = null
        waitFor("the shared account's row") { row = selector.requireView().findViewById(rowId); row != null }
        return row!!
    }

    @Test
    fun aSharedAccountLogsInWithItsTokenAndConnectsTheGame() {
        smsLogin()
        val email = newEmail()
        val row = sharedAccountRow(register(email, elsewhere()), R.id.sharedProfileAccountView)
        // A row of its own, its name in view below the head: a touch on the name opens the token login.
        assertTrue(row.height < (row.parent as View).height)
        tap(row.findViewById(R.id.sharedProfileName))
        page<TokenLoginConfirmPageFragment>().click(R.id.okButton)
        waitFor("the game-connected page") { flowPage == 1 }
        assertTrue(game.events.toString(), game.has("bindAccount $email"))

        page<TokenLoginGameConnectedPageFragment>().click(R.id.okButton)
        waitFor("the profile") { panel.backStackEntries.none { it is TokenLoginFlowFragment.BackStackEntry } }
        assertEquals(backend.scidOf(email), SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun aTokenLoginRestoredFromItsSavedStateKeepsTheValidatedSystem() {
        smsLogin()
        // A player of this game, so the validation answers the game's system.
        tap(sharedAccountRow(login(register(newEmail(), elsewhere()).email!!), R.id.profileAccountView))
        waitFor("the validated system") { page<TokenLoginFlowFragment>().system != null }
        val system = page<TokenLoginFlowFragment>().system

        // The system ends the process in the background; the panel comes back from its saved state.
        val state = Bundle()
        panelController.saveInstanceState(state).pause().stop()
        panel = Robolectric.buildActivity(MainActivity::class.java, panel.intent).setup(state).get()
        assertEquals(system, page<TokenLoginFlowFragment>().system)
    }
}
