package kotlinx.android.synthetic.main.fragment_faq_item.view

import com.sellerex.id.R
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.view.ExpandableFrameLayout

/*
 * Accessors for the views of res/layout/fragment_faq_item.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.rowSeparator get() = findViewById<View>(R.id.rowSeparator)
val View.titleRow get() = findViewById<LinearLayout>(R.id.titleRow)
val View.titleTextView get() = findViewById<TextView>(R.id.titleTextView)
val View.titleArrow get() = findViewById<ImageView>(R.id.titleArrow)
val View.descriptionContainer get() = findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)
val View.descriptionTextView get() = findViewById<TextView>(R.id.descriptionTextView)
