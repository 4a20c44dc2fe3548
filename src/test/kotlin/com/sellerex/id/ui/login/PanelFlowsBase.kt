package com.sellerex.id.ui.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.server.ServerJobsBase
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The panel as the game opens it (present), driven by clicks on its real views, with the server
 * stand-in answering.
 */
abstract class PanelFlowsBase : ServerJobsBase() {
    lateinit var panel: MainActivity
    lateinit var panelController: ActivityController<MainActivity>

    /** The SDK's state outlives a test: a device with no accounts and nothing pending. */
    protected fun clearDevice() {
        SupercellId.logout()
        SupercellId.accounts.forEach { SupercellId.forgetAccount(it.supercellId, it.email) }
        SupercellId.clearPendingLogin()
        SupercellId.clearPendingRegistration()
    }

    protected fun openPanel(clear: Boolean = true): MainActivity {
        if (clear) clearDevice()
        game.events.clear()
        SupercellId.setTutorialComplete()
        SupercellId.present(activity, null, null)
        idle()
        panelController = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        panel = panelController.get()
        idle()
        return panel
    }

    /** The added fragment of this type, searched through every nested fragment manager. */
    protected inline fun <reified T : Fragment> page(): T {
        var found: T? = null
        waitFor(T::class.java.simpleName) { found = find(panel.supportFragmentManager, T::class.java); found != null }
        return found!!
    }

    /** Runs the main looper, its clock moving on (animations, delayed posts), until the condition holds. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; the game heard ${game.events}; the panel shows ${if (::panel.isInitialized) panel.backStackEntries else null}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun <T> find(manager: FragmentManager, type: Class<T>): T? {
        for (fragment in manager.fragments) {
            if (type.isInstance(fragment) && fragment.isAdded && fragment.view != null) return type.cast(fragment)
            find(fragment.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    protected fun Fragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        idle()
    }

    protected fun Fragment.type(id: Int, text: String) {
        requireView().findViewById<EditText>(id).setText(text)
        idle()
    }

    /** The position of the flow's pager (the page on screen). */
    protected val flowPage: Int get() = panel.findViewById<FlowPager>(R.id.flowPager).currentItem

    /** The text key of the error popup on screen, or null. */
    protected val errorShown: String?
        get() = panel.supportFragmentManager.findFragmentByTag("errorDialog")?.arguments?.getString("textKey")

    protected fun dismissError() {
        (panel.supportFragmentManager.findFragmentByTag("errorDialog") as? androidx.fragment.app.DialogFragment)?.dismiss()
        idle()
    }

    protected fun smsLogin(enabled: Boolean = true) =
        remoteConfiguration("""{"smsLogin":$enabled,"ssoLogin":true,"smsRegions":["FI","US","GB"]}""")
}
