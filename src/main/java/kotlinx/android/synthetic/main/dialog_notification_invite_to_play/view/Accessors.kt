package kotlinx.android.synthetic.main.dialog_notification_invite_to_play.view

import com.sellerex.id.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

/*
 * Accessors for the views of res/layout/dialog_notification_invite_to_play.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.dialogContainer get() = findViewById<ConstraintLayout>(R.id.dialogContainer)
val View.gameIconView get() = findViewById<ImageView>(R.id.gameIconView)
val View.friendImageView get() = findViewById<ImageView>(R.id.friendImageView)
val View.messageTextView get() = findViewById<TextView>(R.id.messageTextView)
val View.snoozeButton get() = findViewById<ImageView>(R.id.snoozeButton)
val View.button get() = findViewById<WidthAdjustingMultilineButton>(R.id.button)
