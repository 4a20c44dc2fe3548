package com.sellerex.id.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
import com.sellerex.id.server.ServerJobsBase
import game.GameExample
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in and the SDK as in ServerJobsBase, plus the panel opened as the game opens it and
 * taps on its real views.
 */
abstract class PanelJobsBase : ServerJobsBase() {
    protected lateinit var panel: MainActivity

    /** A registered account with a name and a picture, so no onboarding stands in the way. */
    protected fun registerWithProfile(name: String = "Ann") = register().also {
        await(SupercellId.sharedServices.profile.setProfile(name = name, avatarImage = "0,archer,#FF0000,#00FF00"))
    }

    /** Sets the SDK up again as a game with another configuration (and in-game friends) would. */
    protected fun setupGame(ingameFriends: Array<IdIngameFriend> = emptyArray(), change: (IdConfiguration) -> IdConfiguration = { it }) {
        val config = change(GameExample("gameA", "prod", "player-1").config)
        SupercellId.setupWithDelegate(activity, object : SupercellIdDelegate by game {
            override fun getConfig() = config
            override fun getIngameFriends() = ingameFriends
        }, null)
        SupercellId.updateSharedServices()
    }

    /** Opens the panel; [created] runs once it is created, before its screens are. */
    protected fun openPanel(info: PresentationInfo? = null, created: (MainActivity) -> Unit = {}): MainActivity {
        SupercellId.present(activity, info)
        idle()
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).create()
        panel = controller.get()
        created(panel)
        controller.start().postCreate(null).resume().visible()
        idle()
        return panel
    }

    protected fun push(entry: BackStack.Entry) {
        panel.push(entry)
        idle()
    }

    protected val top: BackStack.Entry get() = panel.backStackEntries.last()

    /** The fragment of the given class shown anywhere in the panel (nested ones too). */
    protected inline fun <reified T : Fragment> fragment(): T? = find(T::class.java, panel.supportFragmentManager.fragments)

    protected fun <T : Fragment> find(type: Class<T>, fragments: List<Fragment>): T? =
        fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(type, it.childFragmentManager.fragments) }

    protected inline fun <reified T : Fragment> await(): T {
        eventually(T::class.java.simpleName) { fragment<T>()?.view != null }
        return fragment<T>()!!
    }

    protected fun click(view: View?) {
        assertNotNull("the view to tap", view)
        view!!.performClick()
        idle()
    }

    protected fun Fragment.click(id: Int) = click(requireView().findViewById<View>(id))

    /** The popup dialog (confirm, decision) on show. */
    protected fun popup(): BaseDialogFragment? = panel.supportFragmentManager.findFragmentByTag("popupDialog") as? BaseDialogFragment

    protected fun confirmPopup() {
        eventually("the popup") { popup()?.view != null }
        popup()!!.click(R.id.confirm_button)
    }

    /** The text key of the error popup on show, e.g. api_error_profile_name_too_short_description. */
    protected fun errorShown(): String? = panel.supportFragmentManager.findFragmentByTag("errorDialog")?.arguments?.let { args ->
        args.keySet().mapNotNull { args.get(it) as? String }.firstOrNull { it.endsWith("_description") }
    }

    /** Lets debounced requests (500 ms) go and waits for the condition. */
    protected fun afterDebounce(what: String, condition: () -> Boolean) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        eventually(what, condition)
    }
}
