package kotlinx.android.synthetic.main.dialog_notification_promotion.view

import com.sellerex.id.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

/*
 * Accessors for the views of res/layout/dialog_notification_promotion.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.dialogContainer get() = findViewById<ConstraintLayout>(R.id.dialogContainer)
val View.gameIconView get() = findViewById<ImageView>(R.id.gameIconView)
val View.logoImageView get() = findViewById<ImageView>(R.id.logoImageView)
val View.messageTextView get() = findViewById<TextView>(R.id.messageTextView)
val View.timestampTextView get() = findViewById<TextView>(R.id.timestampTextView)
val View.rejectButton get() = findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)
val View.acceptButton get() = findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)
