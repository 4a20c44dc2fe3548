package kotlinx.android.synthetic.main.fragment_body_tabs.view

import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.view.SubPageTabLayout

/*
 * Accessors for the views of res/layout/fragment_body_tabs.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.toolbar_wrapper get() = findViewById<FrameLayout>(R.id.toolbar_wrapper)
val View.toolbar_container get() = findViewById<FrameLayout>(R.id.toolbar_container)
val View.toolbar_tabs get() = findViewById<SubPageTabLayout>(R.id.toolbar_tabs)
val View.tab_pager get() = findViewById<FlowPager>(R.id.tab_pager)
