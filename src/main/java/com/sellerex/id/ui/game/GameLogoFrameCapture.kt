/*
 * Reports the logo view's on-screen rectangle to the GameFragment's deferred when invoked;
 * adapter.fragment must be a GameFragment.
 */
package com.sellerex.id.ui.game

import android.graphics.Rect
import android.widget.ImageView
import com.sellerex.id.util.getFrameOnScreen
import kotlinx.coroutines.CompletableDeferred

internal class GameLogoFrameCapture(private val view: ImageView, private val adapter: GameFragment.GameAdapter):
    () -> Unit {
    override fun invoke() {
        val gameLogoFrameOnScreen: CompletableDeferred<Rect> = (adapter.fragment as GameFragment).gameLogoFrameOnScreen
        // Only the first completion takes effect, and later calls leave the deferred value
        // unchanged.
        gameLogoFrameOnScreen.complete(view.getFrameOnScreen())
    }
}
