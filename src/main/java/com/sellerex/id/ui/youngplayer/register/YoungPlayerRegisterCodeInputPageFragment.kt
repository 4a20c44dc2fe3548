package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.register.RegisterCodeInputPageFragment

/**
 * Takes the code sent to the email and confirms the registration; the game is then
 * asked to bind the new account. The young player's flow has no phone, so the code is confirmed
 * and bound with the email only. The code page is the flow's second step.
 */
class YoungPlayerRegisterCodeInputPageFragment : RegisterCodeInputPageFragment() {
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Register Progress Step 2")
    }
}
