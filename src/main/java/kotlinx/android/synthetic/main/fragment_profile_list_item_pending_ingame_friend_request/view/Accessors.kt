package kotlinx.android.synthetic.main.fragment_profile_list_item_pending_ingame_friend_request.view

import com.sellerex.id.R
import android.view.View
import android.widget.TextView

/*
 * Accessors for the views of res/layout/fragment_profile_list_item_pending_ingame_friend_request.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.friendNameLabel get() = findViewById<TextView>(R.id.friendNameLabel)
