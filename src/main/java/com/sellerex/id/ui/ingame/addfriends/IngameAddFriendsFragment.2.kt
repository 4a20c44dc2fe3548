package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.getFrameOnScreen

/**
 * Anchors the info dialog to the tapped view's on-screen frame and passes the mobile-landscape
 * flag.
 */
fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    showPopupDialog(
        InfoDialogFragment.newInstance(
            getFrameOnScreen(view),
            R.layout.my_code_info_dialog_content,
            resources.isMobileLandscape
        )
    )
}
