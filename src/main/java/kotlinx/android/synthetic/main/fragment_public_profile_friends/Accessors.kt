package kotlinx.android.synthetic.main.fragment_public_profile_friends

import com.sellerex.id.R
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.util.Optional

/*
 * Accessors for the views of res/layout/fragment_public_profile_friends.xml, looked up on the fragment they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val Fragment.friendsList get() = Optional.ofNullable(view).map { it.findViewById<RecyclerView>(R.id.friendsList) }.orElse(null)
val Fragment.progressBar get() = Optional.ofNullable(view).map { it.findViewById<View>(R.id.progressBar) }.orElse(null)
