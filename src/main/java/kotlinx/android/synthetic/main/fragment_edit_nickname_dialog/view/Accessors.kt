package kotlinx.android.synthetic.main.fragment_edit_nickname_dialog.view

import com.sellerex.id.R
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

/*
 * Accessors for the views of res/layout/fragment_edit_nickname_dialog.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.dialog_container get() = findViewById<LinearLayout>(R.id.dialog_container)
val View.nickname_edit_text get() = findViewById<EditText>(R.id.nickname_edit_text)
val View.cancel_button get() = findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button)
val View.continue_button get() = findViewById<WidthAdjustingMultilineButton>(R.id.continue_button)
