package kotlinx.android.synthetic.main.fragment_profile_v1_settings.view

import com.sellerex.id.R
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.ViewAnimator
import com.sellerex.id.view.WidthAdjustingMultilineButton

/*
 * Accessors for the views of res/layout/fragment_profile_v1_settings.xml, looked up on the view they are read from. Each
 * lookup returns what findViewById returns, so a view missing from a layout variant reads as null.
 * res/layout/fragment_settings_subscriptions_page.xml uses the same ids for its subscription views and is read through
 * these accessors too.
 */

val View.settingsEmailView get() = findViewById<TextView>(R.id.settingsEmailView)
val View.profileSubscriptionsView get() = findViewById<LinearLayout>(R.id.profileSubscriptionsView)
val View.generalSubscribeSwitch get() = findViewById<Switch>(R.id.generalSubscribeSwitch)
val View.profileSubscriptionsViewAnimator get() = findViewById<ViewAnimator>(R.id.profileSubscriptionsViewAnimator)
val View.profileSubscriptionsContainer get() = findViewById<LinearLayout>(R.id.profileSubscriptionsContainer)
val View.profileSubscriptionsErrorTextView get() = findViewById<TextView>(R.id.profileSubscriptionsErrorTextView)
val View.profileSubscriptionsLoadingContainer get() = findViewById<FrameLayout>(R.id.profileSubscriptionsLoadingContainer)
val View.infoButtonSupercellId get() = findViewById<FrameLayout>(R.id.infoButtonSupercellId)
val View.infoButtonFaq get() = findViewById<FrameLayout>(R.id.infoButtonFaq)
val View.infoButtonTutorial get() = findViewById<FrameLayout>(R.id.infoButtonTutorial)
val View.infoButtonHelp get() = findViewById<FrameLayout>(R.id.infoButtonHelp)
val View.infoButtonTermsOfService get() = findViewById<FrameLayout>(R.id.infoButtonTermsOfService)
val View.infoButtonPrivacyPolicy get() = findViewById<FrameLayout>(R.id.infoButtonPrivacyPolicy)
val View.infoSpacerHelp get() = findViewById<View>(R.id.infoSpacerHelp)
val View.logoutButton get() = findViewById<WidthAdjustingMultilineButton>(R.id.logoutButton)
val View.versionLabel get() = findViewById<TextView>(R.id.versionLabel)
