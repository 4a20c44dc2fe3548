package com.sellerex.id.ui.authentication

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.login.PanelFlowsBase
import com.sellerex.id.ui.register.RegisterFlowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthenticationScreenTest : PanelFlowsBase() {

    @Test
    fun logInRegisterAndFaqButtonsOpenTheirScreens() {
        openPanel()
        page<AuthenticationFragment>().click(R.id.loginButton)
        assertTrue(panel.backStackEntries.last() is LoginFlowFragment.BackStackEntry)
        panel.backAction()
        waitFor("the authentication screen") { panel.backStackEntries.last() is AuthenticationFragment.BackStackEntry }

        val register = page<AuthenticationFragment>().requireView().findViewById<TextView>(R.id.register)
        var links = emptyArray<ClickableSpan>()
        waitFor("the register link") {
            links = (register.text as? Spanned)?.getSpans(0, register.text.length, ClickableSpan::class.java) ?: emptyArray()
            links.isNotEmpty()
        }
        links.single().onClick(register)
        idle()
        assertTrue(panel.backStackEntries.last() is RegisterFlowFragment.BackStackEntry)
        panel.backAction()
        waitFor("the authentication screen") { panel.backStackEntries.last() is AuthenticationFragment.BackStackEntry }

        page<AuthenticationFragment.NavigationFragment>().click(R.id.faqButton)
        assertEquals(FaqFragment::class.java, panel.backStackEntries.last().javaClass.enclosingClass)
    }
}
