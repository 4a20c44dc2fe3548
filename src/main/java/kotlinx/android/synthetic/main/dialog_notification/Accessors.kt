package kotlinx.android.synthetic.main.dialog_notification

import com.sellerex.id.R
import android.app.Dialog
import android.widget.FrameLayout

/*
 * Accessors for the views of res/layout/dialog_notification.xml, looked up on the dialog they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val Dialog.root get() = findViewById<FrameLayout>(R.id.root)
