package kotlinx.android.synthetic.main.fragment_profile_list_item_friend.view

import com.sellerex.id.R
import android.view.View
import android.widget.TextView

/*
 * Accessors for the views of res/layout/fragment_profile_list_item_friend.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.friendStatusLabel get() = findViewById<TextView>(R.id.friendStatusLabel)
