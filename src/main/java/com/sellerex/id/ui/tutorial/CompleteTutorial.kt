package com.sellerex.id.ui.tutorial

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity

/**
 * Marks the tutorial as seen. Opened over another screen it goes back to it; opened as the first
 * screen the panel is rebuilt, which now leads past the tutorial.
 */
internal fun completeTutorial(mainActivity: MainActivity) {
    SupercellId.setTutorialComplete()

    if (mainActivity.backStackSize > 1) {
        mainActivity.backAction()
    } else {
        mainActivity.reset(false)
    }
}
