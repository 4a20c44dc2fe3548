package com.sellerex.id.ui

import android.app.Activity
import android.os.Looper
import com.sellerex.id.ui.ingame.error.ErrorDialog
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.unity3d.player.UnityPlayer
import game.GameExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.IdServer
import com.sellerex.id.SupercellId as Sdk
import com.sellerex.id.unity.SupercellId as Facade

/**
 * The panel as the game opens it through the Java facade (issue 7's jobs).
 */
@RunWith(RobolectricTestRunner::class)
class PanelTest {
    private val server = IdServer()
    private lateinit var game: Activity
    private var dismissals = 0

    @Before
    fun setUp() {
        server.start(0)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = game
        val example = GameExample("gameA", "prod", "player-1")
        Facade.getInstance().setListener(object : Facade.SupercellIdListener by example {
            override fun windowDidDismiss() {
                dismissals++
            }
        })
        Sdk.setupWithDelegate(game, Facade.getInstance(), null)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun openPanel(forcedView: String? = null, deeplink: String? = null): MainActivity {
        Facade.getInstance().openWindow(forcedView, deeplink)
        idle()
        val intent = shadowOf(game).nextStartedActivity
        val panel = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        return panel
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun notLoggedInOpensOnTheTutorialAndBackAtTheRootClosesIt() {
        val panel = openPanel()
        assertTrue(panel.backStackEntries.last() is TutorialFragment.BackStackEntry)

        panel.onBackPressed()
        idle()
        assertEquals(1, dismissals)
    }

    @Test
    fun maintenanceModeSwapsInItsScreen() {
        val panel = openPanel()
        // What the SDK tells its configuration listeners when the remote configuration turns maintenance on.
        panel.onMaintenanceMode(true)
        idle()
        assertTrue(panel.backStackEntries.single() is MaintenanceModeFragment.BackStackEntry)
    }

    @Test
    fun errorPopupShowsOverTheGame() {
        Sdk.showErrorPopup(game, "generic")
        idle()
        assertTrue(ErrorDialog.currentInstance?.isShowing == true)
    }
}
