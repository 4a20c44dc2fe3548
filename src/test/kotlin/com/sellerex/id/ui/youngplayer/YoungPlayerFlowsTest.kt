/*
 * Drives the young-player register and login flows against the test backend, using a game whose
 * configuration is flagged as a young player. Before each test, the SDK is set up again with that
 * game, and the panel's register and login entries are then expected to push the young-player
 * flows. Each test types into a page, taps OK, and waits for the next flowPage index. It ends by
 * checking that the panel closed, that the game recorded bindAccount for the email, and that the
 * current account's scid is the backend's scid for that email.
 */
package com.sellerex.id.ui.youngplayer

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.server.ServerJobsBase
import com.sellerex.id.ui.login.PanelFlowsBase
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginConfirmPageFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginEnterEmailPageFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginEnterPinPageFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterCodeInputPageFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterEnterEmailPageFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import game.GameExample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class YoungPlayerFlowsTest : PanelFlowsBase() {
    /**
     * The example game's configuration, copied with _isYoungPlayer set; the Game wrapper records
     * the delegate events that has and events read.
     */
    private val youngGame = ServerJobsBase.Game(GameExample("gameA", "prod", "player-1").config.copy(_isYoungPlayer = true))

    @Before
    fun youngPlayer() {
        // JUnit 4 runs the base class's @Before methods first, so this setup replaces the base's
        // delegate with youngGame before any test body runs.
        SupercellId.setupWithDelegate(activity, youngGame, null)
        SupercellId.updateSharedServices()
    }

    @Test
    fun youngPlayerRegistersByEmailAndTheGameBindsTheAccount() {
        val email = newEmail()
        openPanel()
        // Cleared after openPanel, so that the has checks see only the events caused by the flow.
        youngGame.events.clear()
        panel.push(panel.registerFlowBackStackEntry())
        assertTrue(panel.backStackEntries.last() is YoungPlayerRegisterFlowFragment.BackStackEntry)
        val emailPage = page<YoungPlayerRegisterEnterEmailPageFragment>()
        emailPage.type(R.id.emailEditText, email)
        emailPage.type(R.id.confirmEditText, email)
        emailPage.click(R.id.okButton)
        // flowPage 1 is the flow's second page; pendingRegistration must already hold the email
        // typed on the first.
        waitFor("the code page") { flowPage == 1 }
        assertEquals(email, SupercellId.pendingRegistration?.email)

        val codePage = page<YoungPlayerRegisterCodeInputPageFragment>()
        // backend.pin gives the last PIN the backend sent to this email, in place of reading the
        // mail.
        codePage.type(R.id.pinEditText, backend.pin(email)!!)
        codePage.click(R.id.okButton)
        // Both conditions must hold: the panel finishing and the game told of the dismissal.
        waitFor("the panel to close") { panel.isFinishing && youngGame.has("windowDidDismiss") }
        assertTrue(youngGame.has("bindAccount $email"))
        assertEquals(backend.scidOf(email), SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun youngPlayerLogsInByEmailWithThePin() {
        val email = newEmail()
        val accounts = elsewhere()
        // The account is created and confirmed outside the panel, as a young player, so only the
        // login is driven through the UI.
        await(accounts.createYoungPlayer(email))
        await(accounts.createConfirm(email, null, backend.pin(email)))
        openPanel()
        youngGame.events.clear()
        panel.push(panel.loginFlowBackStackEntry())
        assertTrue(panel.backStackEntries.last() is YoungPlayerLoginFlowFragment.BackStackEntry)
        val emailPage = page<YoungPlayerLoginEnterEmailPageFragment>()
        emailPage.type(R.id.emailEditText, email)
        emailPage.click(R.id.okButton)
        waitFor("the PIN page") { flowPage == 1 }

        val pinPage = page<YoungPlayerLoginEnterPinPageFragment>()
        pinPage.type(R.id.pinEditText, backend.pin(email)!!)
        pinPage.click(R.id.okButton)
        // The login takes three pages: email, PIN, then a confirm page at index 2.
        waitFor("the confirm page") { flowPage == 2 }
        page<YoungPlayerLoginConfirmPageFragment>().click(R.id.okButton)
        waitFor("the panel to close") { panel.isFinishing && youngGame.has("windowDidDismiss") }
        // The recorded events are the assertion message, so a failure shows what the game did
        // receive.
        assertTrue(youngGame.events.toString(), youngGame.has("bindAccount $email"))
        assertEquals(backend.scidOf(email), SupercellId.currentAccount?.supercellId)
    }
}
