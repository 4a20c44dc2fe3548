/*
 * Drives the register flow page by page, waiting on flowPage: 1 is the contact page, 2 the
 * get-code page and 3 the code input. Each test reaches the get-code page by its own route, by
 * email, by phone or by a pending registration restored on opening, then finishes through
 * enterCodeAndBind, which enters the code the backend holds for that contact and checks the game
 * was bound to the new account.
 */
package com.sellerex.id.ui.register

import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.login.PanelFlowsBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RegisterFlowTest : PanelFlowsBase() {

    private fun openRegister(sms: Boolean) {
        // The SMS setting picks the contact page: the email page without it, the tabbed contact
        // page with it.
        smsLogin(sms)
        openPanel()
        panel.push(panel.registerFlowBackStackEntry())
        page<RegisterIntroPageFragment>().click(R.id.okButton)
        waitFor("the contact page") { flowPage == 1 }
    }

    /** From the get-code page: the code the server sent, then the game is asked to bind. */
    private fun enterCodeAndBind(contact: String) {
        page<RegisterGetCodePageFragment>().click(R.id.okButton)
        waitFor("the code page") { flowPage == 3 }
        val codePage = page<RegisterCodeInputPageFragment>()
        // The backend must hold a code for this exact contact string, so callers pass the phone in
        // its stored form.
        codePage.type(R.id.pinEditText, backend.pin(contact)!!)
        codePage.click(R.id.okButton)
        waitFor("the panel to close") { panel.isFinishing && game.has("windowDidDismiss") }
        // The whole event list is the message, so a failure shows what the game was told instead.
        assertTrue(game.events.toString(), game.events.any { it.startsWith("bindAccount") && it.endsWith(contact) })
        assertNull(SupercellId.pendingRegistration)
        assertEquals(backend.scidOf(contact), SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun registerByEmailSendsACodeThatConfirmsAndBindsTheGame() {
        val email = newEmail()
        openRegister(sms = false)
        val emailPage = page<RegisterEnterEmailPageFragment>()
        emailPage.type(R.id.emailEditText, email)
        emailPage.type(R.id.confirmEditText, email)
        emailPage.click(R.id.okButton)
        waitFor("the get-code page") { flowPage == 2 }
        assertEquals(email, SupercellId.pendingRegistration?.email)
        enterCodeAndBind(email)
    }

    @Test
    fun registerByPhoneSendsTheE164Number() {
        val phone = "+358401234599"
        openRegister(sms = true)
        page<RegisterEnterContactDetailsPageFragment>().requireView().findViewById<FlowPager>(R.id.tab_pager).currentItem = 1
        val phoneTab = page<RegisterEnterPhoneTabPageFragment>()
        // Typed with spaces; the assertion below expects the pending registration to hold
        // +358401234599.
        phoneTab.type(R.id.phoneEditText, "+358 40 123 4599")
        phoneTab.click(R.id.okButton)
        waitFor("the get-code page") { flowPage == 2 }
        assertEquals(phone, SupercellId.pendingRegistration?.phone)
        enterCodeAndBind(phone)
    }

    @Test
    fun aPendingRegistrationReopensThePanelOnTheGetCodePage() {
        val email = newEmail()
        clearDevice()
        await(SupercellId.sharedServices.accountApi.create(email, null, false))
        // The account is created and marked pending before the panel opens, and clear = false
        // keeps that state, so the panel should open straight on the get-code page.
        SupercellId.setPendingRegistrationWithEmail(email, false)
        smsLogin(false)
        openPanel(clear = false)

        waitFor("the get-code page") { flowPage == 2 }
        enterCodeAndBind(email)
    }

    @Test
    fun cancelOnTheCodePageClearsThePendingRegistration() {
        val email = newEmail()
        openRegister(sms = false)
        val emailPage = page<RegisterEnterEmailPageFragment>()
        emailPage.type(R.id.emailEditText, email)
        emailPage.type(R.id.confirmEditText, email)
        emailPage.click(R.id.okButton)
        waitFor("the get-code page") { flowPage == 2 }
        page<RegisterGetCodePageFragment>().click(R.id.okButton)
        waitFor("the code page") { flowPage == 3 }

        page<RegisterCodeInputPageFragment>().click(R.id.cancelButton)
        assertNull(SupercellId.pendingRegistration)
        // Cancelling also takes the register flow off the top of the panel's back stack.
        assertTrue(panel.backStackEntries.last() !is RegisterFlowFragment.BackStackEntry)
    }
}
