package kotlinx.android.synthetic.main.fragment_profile_friends.view

import com.sellerex.id.R
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/*
 * Accessors for the views of res/layout/fragment_profile_friends.xml, looked up on the view they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val View.friendsList get() = findViewById<RecyclerView>(R.id.friendsList)
val View.progressBar get() = findViewById<View>(R.id.progressBar)
