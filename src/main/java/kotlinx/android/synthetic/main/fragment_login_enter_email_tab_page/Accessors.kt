/*
 * Extension properties that look up views inside a fragment's root view, anew on every read.
 * Optional.ofNullable(view) turns a fragment whose view has not been created yet, or has been
 * destroyed, into an empty Optional, and orElse(null) hands null back.
 */
package kotlinx.android.synthetic.main.fragment_login_enter_email_tab_page

import com.sellerex.id.R
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Optional

/*
 * Accessors for the views of res/layout/fragment_login_enter_email_tab_page.xml, looked up on the fragment they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val Fragment.emailEditText get() = Optional.ofNullable(view).map { it.findViewById<EditText>(R.id.emailEditText) }.orElse(null)
/**
 * map also gives an empty Optional when findViewById returns null, so an id missing from the
 * layout reads as null instead of throwing.
 */
val Fragment.validImageView get() = Optional.ofNullable(view).map { it.findViewById<ImageView>(R.id.validImageView) }.orElse(null)
val Fragment.rememberCheckBox get() = Optional.ofNullable(view).map { it.findViewById<Checkbox>(R.id.rememberCheckBox) }.orElse(null)
val Fragment.rememberCheckBoxRow get() = Optional.ofNullable(view).map { it.findViewById<LinearLayout>(R.id.rememberCheckBoxRow) }.orElse(null)
val Fragment.rememberInfoButton get() = Optional.ofNullable(view).map { it.findViewById<ImageButton>(R.id.rememberInfoButton) }.orElse(null)
/**
 * The inferred type is a platform type, so callers can dereference it without a null check and get
 * a NullPointerException when there is no view.
 */
val Fragment.okButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.okButton) }.orElse(null)
val Fragment.cancelButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton) }.orElse(null)
