package kotlinx.android.synthetic.main.fragment_young_player_register_enter_email_page

import com.sellerex.id.R
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Optional

/*
 * Accessors for the views of res/layout/fragment_young_player_register_enter_email_page.xml, looked up on the fragment they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val Fragment.titleTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.titleTextView) }.orElse(null)
val Fragment.emailEditText get() = Optional.ofNullable(view).map { it.findViewById<EditText>(R.id.emailEditText) }.orElse(null)
val Fragment.confirmEditText get() = Optional.ofNullable(view).map { it.findViewById<EditText>(R.id.confirmEditText) }.orElse(null)
val Fragment.validImageView get() = Optional.ofNullable(view).map { it.findViewById<ImageView>(R.id.validImageView) }.orElse(null)
val Fragment.confirmValidImageView get() = Optional.ofNullable(view).map { it.findViewById<ImageView>(R.id.confirmValidImageView) }.orElse(null)
val Fragment.termsTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.termsTextView) }.orElse(null)
val Fragment.privacyTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.privacyTextView) }.orElse(null)
val Fragment.trustedAdultInfoTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.trustedAdultInfoTextView) }.orElse(null)
val Fragment.okButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.okButton) }.orElse(null)
val Fragment.cancelButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton) }.orElse(null)
