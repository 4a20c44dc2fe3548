/*
 * Single-button popup whose title, text and button labels come from string keys that newInstance,
 * or a subclass's factory, stores in its arguments. Only the text takes a replacement pair. The
 * button disables itself on tap and fades the popup out. The box springs from 80% to full size
 * when the view is created.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Popup with a title, a text and one button that closes it.
 */
open class InfoTextAndButtonDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments ?: Bundle()
        // Applied to the text only. For example, key "name" with no stored value becomes name →
        // "".
        val replacements = arguments.getString(REPLACEMENT_KEY)?.let { key ->
            mapOf<String, CharSequence>(key to (arguments.getString(REPLACEMENT_VALUE) ?: ""))
        } ?: emptyMap()

        view.findViewById<ImageView>(R.id.logoImageView).setSrcKey("AccountIconBig.png")
        view.findViewById<TextView>(R.id.errorTitleTextView).setTextKey(arguments.getString(TITLE_KEY) ?: "")
        view.findViewById<TextView>(R.id.errorTextTextView).setTextKey(arguments.getString(TEXT_KEY) ?: "", replacements)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton).apply {
            setTextKey(arguments.getString(BUTTON_KEY) ?: "")
            setOnClickListener {
                // Disabled at once, so the button takes no further taps while the popup fades.
                isEnabled = false
                dismissWithAnimation()
            }
        }

        // Starts at 0.8 scale and springs to 1 on both axes. A damping ratio of 0.3 is well below
        // 1, so the box overshoots and bounces before it settles.
        view.findViewById<LinearLayout>(R.id.errorContainer).apply {
            scaleX = 0.8f
            scaleY = 0.8f

            SpringAnimation(this, SpringAnimation.SCALE_X, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }

            SpringAnimation(this, SpringAnimation.SCALE_Y, 1f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }
    }

    companion object {
        const val TITLE_KEY = "titleKey"
        const val TEXT_KEY = "textKey"
        const val BUTTON_KEY = "buttonKey"
        const val REPLACEMENT_KEY = "replacementKey"
        const val REPLACEMENT_VALUE = "replacementValue"

        /**
         * Stores no replacement pair, so the text is set with an empty replacement map.
         */
        @JvmStatic
        fun newInstance(titleKey: String, textKey: String, buttonKey: String) =
            InfoTextAndButtonDialogFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putString(TITLE_KEY, titleKey)
                    putString(TEXT_KEY, textKey)
                    putString(BUTTON_KEY, buttonKey)
                }
            }
    }
}
