package kotlinx.android.synthetic.main.fragment_register_enter_phone_tab_page

import com.sellerex.id.R
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Optional

/*
 * Accessors for the views of res/layout/fragment_register_enter_phone_tab_page.xml, looked up on the fragment they are
 * read from. Each lookup returns what findViewById returns, so a missing view reads as null.
 */

val Fragment.phoneEditText get() = Optional.ofNullable(view).map { it.findViewById<EditText>(R.id.phoneEditText) }.orElse(null)
val Fragment.phoneRegionButton get() = Optional.ofNullable(view).map { it.findViewById<Button>(R.id.phoneRegionButton) }.orElse(null)
val Fragment.region_code get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.region_code) }.orElse(null)
val Fragment.region_flag get() = Optional.ofNullable(view).map { it.findViewById<ImageView>(R.id.region_flag) }.orElse(null)
val Fragment.validImageView get() = Optional.ofNullable(view).map { it.findViewById<ImageView>(R.id.validImageView) }.orElse(null)
val Fragment.termsTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.termsTextView) }.orElse(null)
val Fragment.privacyTextView get() = Optional.ofNullable(view).map { it.findViewById<TextView>(R.id.privacyTextView) }.orElse(null)
val Fragment.okButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.okButton) }.orElse(null)
val Fragment.cancelButton get() = Optional.ofNullable(view).map { it.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton) }.orElse(null)
