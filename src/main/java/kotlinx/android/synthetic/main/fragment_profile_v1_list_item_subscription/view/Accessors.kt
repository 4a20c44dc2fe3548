package kotlinx.android.synthetic.main.fragment_profile_v1_list_item_subscription.view

import com.sellerex.id.R
import android.view.View
import android.widget.TextView
import com.sellerex.id.view.Checkbox

/*
 * Accessors for the views of res/layout/fragment_profile_v1_list_item_subscription.xml, looked up on the view they are read from. Each
 * lookup returns what findViewById returns, so a view missing from a layout variant reads as null.
 */

val View.titleTextView get() = findViewById<TextView>(R.id.titleTextView)
val View.consentCheckBox get() = findViewById<Checkbox>(R.id.consentCheckBox)
