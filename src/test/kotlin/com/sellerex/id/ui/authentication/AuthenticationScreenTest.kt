/*
 * Checks the authentication screen's buttons and, in landscape, the close button's placement and
 * visibility, using the panel from PanelFlowsBase. Taps go through page and click, and back goes
 * through backAction. waitFor polls because the back stack and span-bearing text change after
 * posted work. Visibility is measured by rendering the window twice, once with the close button
 * shown and once hidden, and counting pixels that differ. This needs the native graphics mode,
 * which the landscape test enables.
 */
package com.sellerex.id.ui.authentication

import android.graphics.Rect
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.login.PanelFlowsBase
import com.sellerex.id.ui.register.RegisterFlowFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
            // The register text may get its clickable span later, so the spans are read again on
            // each poll.
            links = (register.text as? Spanned)?.getSpans(0, register.text.length, ClickableSpan::class.java) ?: emptyArray()
            links.isNotEmpty()
        }
        // single also asserts that the text holds exactly one link.
        links.single().onClick(register)
        idle()
        assertTrue(panel.backStackEntries.last() is RegisterFlowFragment.BackStackEntry)
        panel.backAction()
        waitFor("the authentication screen") { panel.backStackEntries.last() is AuthenticationFragment.BackStackEntry }

        page<AuthenticationFragment.NavigationFragment>().click(R.id.faqButton)
        // The FAQ entry is checked by its enclosing class, since the back stack holds
        // FaqFragment's nested entry type.
        assertEquals(FaqFragment::class.java, panel.backStackEntries.last().javaClass.enclosingClass)
    }

    private fun frame(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    /** How many of the close button's pixels differ from the ground it hides. */
    private fun closeButtonPixelsShown(): Int {
        // Animations and posted work run first, so the button is captured at rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val close = panel.findViewById<View>(R.id.navigation_close_button)
        val root = panel.window.decorView
        val box = frame(close)
        // Only the button's global rectangle is copied from a fresh rendering of the whole window,
        // one row of box width at a time.
        fun pixels() = IntArray(box.width() * box.height()).also {
            picture(root).getPixels(it, 0, box.width(), box.left, box.top, box.width(), box.height())
        }
        val shown = pixels()
        // The same region is rendered with the button hidden to get the ground beneath it;
        // visibility is restored before anything else reads the view.
        close.visibility = View.INVISIBLE
        val ground = pixels()
        close.visibility = View.VISIBLE
        // The result is 0 when the button draws nothing distinguishable from its ground.
        return shown.indices.count { shown[it] != ground[it] }
    }

    /** In landscape the close button shows beside the body, off the FAQ button, and on maintenance. */
    @Test
    @Config(qualifiers = "w851dp-h393dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun landscapeCloseButtonShowsAndLeavesTheFaqButtonFree() {
        openPanel()
        val faq = page<AuthenticationFragment>().requireView().findViewById<View>(R.id.toolbar_faq_button)
        // The close button must change more than 400 pixels of its ground to count as shown.
        assertTrue(closeButtonPixelsShown() > 400)
        // The close button's rectangle must not overlap the FAQ button's, so a tap on FAQ cannot
        // hit close.
        assertFalse(Rect.intersects(frame(panel.findViewById(R.id.navigation_close_button)), frame(faq)))
        tap(faq)
        assertEquals(FaqFragment::class.java, panel.backStackEntries.last().javaClass.enclosingClass)

        // Maintenance is switched off in finally, so a failed check still leaves the remote
        // configuration clear.
        try {
            remoteConfiguration("""{"maintenance": true}""")
            waitFor("the maintenance screen") { panel.backStackEntries.last() is com.sellerex.id.ui.MaintenanceModeFragment.BackStackEntry }
            // The maintenance screen must show the close button as clearly as authentication does.
            assertTrue(closeButtonPixelsShown() > 400)
        } finally {
            remoteConfiguration("""{"maintenance": false}""")
        }
    }
}
