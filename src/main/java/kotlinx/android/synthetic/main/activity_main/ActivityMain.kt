package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

// The views of R.layout.activity_main, looked up on the activity. Like the accessors the Gradle
// plugin made, they give null before setContentView instead of throwing.

@Suppress("UNCHECKED_CAST")
private fun <T : View> Activity.view(id: Int): T = findViewById<View>(id) as T

val Activity.root_layout: RootFrameLayout get() = view(R.id.root_layout)
val Activity.dimmer: View get() = view(R.id.dimmer)
val Activity.close_panel: View get() = view(R.id.close_panel)
val Activity.panel: RelativeLayout get() = view(R.id.panel)
val Activity.body: FrameLayout get() = view(R.id.body)
val Activity.body_dimmer: View get() = view(R.id.body_dimmer)
val Activity.head_background: View get() = view(R.id.head_background)
val Activity.head: FrameLayout get() = view(R.id.head)
val Activity.navigation: FrameLayout get() = view(R.id.navigation)
val Activity.envTextView: TextView get() = view(R.id.envTextView)
