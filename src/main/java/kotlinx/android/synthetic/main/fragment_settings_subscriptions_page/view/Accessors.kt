package kotlinx.android.synthetic.main.fragment_settings_subscriptions_page.view

import com.sellerex.id.R
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewAnimator

/*
 * Accessors for the views of res/layout/fragment_settings_subscriptions_page.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.profileSubscriptionsView get() = findViewById<LinearLayout>(R.id.profileSubscriptionsView)
val View.generalSubscribeSwitch get() = findViewById<Switch>(R.id.generalSubscribeSwitch)
val View.profileSubscriptionsViewAnimator get() = findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator)
val View.profileSubscriptionsContainer get() = findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
val View.profileSubscriptionsErrorTextView get() = findViewById<TextView>(R.id.profileSubscriptionsErrorTextView)
val View.profileSubscriptionsLoadingContainer get() = findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer)
