package kotlinx.android.synthetic.main.fragment_public_profile.view

import com.sellerex.id.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.view.SubPageTabLayout

/*
 * Accessors for the views of res/layout/fragment_public_profile.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.toolbar_wrapper get() = findViewById<View>(R.id.toolbar_wrapper)
val View.toolbar_container get() = findViewById<View>(R.id.toolbar_container)
val View.tab_pager get() = findViewById<ViewPager>(R.id.tab_pager)
val View.tabs get() = findViewById<SubPageTabLayout>(R.id.tabs)
val View.tab_container get() = findViewById<View>(R.id.tab_container)
val View.profile_container get() = findViewById<View>(R.id.profile_container)
val View.profile_container_shadow get() = findViewById<View>(R.id.profile_container_shadow)
val View.profile_container_background get() = findViewById<View>(R.id.profile_container_background)
val View.public_profile_content get() = findViewById<View>(R.id.public_profile_content)
val View.public_profile_progress_bar get() = findViewById<View>(R.id.public_profile_progress_bar)
val View.profile_image_container get() = findViewById<View>(R.id.profile_image_container)
val View.profile_image get() = findViewById<ImageView>(R.id.profile_image)
val View.online_status_indicator get() = findViewById<ImageView>(R.id.online_status_indicator)
val View.online_status_text get() = findViewById<TextView>(R.id.online_status_text)
val View.profile_name get() = findViewById<TextView>(R.id.profile_name)
val View.profile_tag get() = findViewById<TextView>(R.id.profile_tag)
val View.profile_status_button get() = findViewById<View>(R.id.profile_status_button)
val View.profile_status_indicator get() = findViewById<ImageView>(R.id.profile_status_indicator)
val View.profile_status_image get() = findViewById<ImageView>(R.id.profile_status_image)
val View.profile_status_text get() = findViewById<TextView>(R.id.profile_status_text)
