/*
 * Shows a popup where the user types a new nickname, and reports the result through one listener
 * callback. The current name comes in through the fragment arguments. It fills the field, places
 * the cursor at the end, and becomes the baseline that the continue button compares against. The
 * button stays dimmed while the trimmed text equals that baseline or fails profile-name
 * validation. Cancel reports a negative decision with no name. Continue validates again, then
 * either shows an error popup or reports a positive decision with the trimmed name. The listener
 * is read only when a button is clicked, so it can be attached after the dialog is shown.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.setDimmed
import kotlinx.android.synthetic.main.fragment_edit_nickname_dialog.view.*

class EditNicknameDialogFragment: BaseDialogFragment() {
    companion object {
        private val CURRENT_NICKNAME_KEY = "currentNicknameKey"

        @JvmStatic
        fun newInstance(currentNickname: String?): EditNicknameDialogFragment {
            // A null nickname leaves the arguments unset, so the field starts empty and
            // initialName stays null.
            return EditNicknameDialogFragment().apply {
                currentNickname?.let {
                    val args = Bundle()
                    args.putString(CURRENT_NICKNAME_KEY, it)
                    arguments = args
                }
            }
        }
    }

    // Receives the dialog, the decision and, only for a positive decision, the trimmed name. While
    // this is null, button decisions are dropped, but the dialog still dismisses.
    private var onDismissListener: ((EditNicknameDialogFragment, Decision, String?) -> Unit)? = null

    fun setOnDismissListener(onDismissListener: ((EditNicknameDialogFragment, Decision, String?) -> Unit)?) {
        this.onDismissListener = onDismissListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The length filter is appended to any filters the layout already sets. If no maximum
        // length is available, input length is not limited here.
        ProfileUtil.getProfileNameMaxLength()?.let {
            view.nickname_edit_text.apply {
                filters += InputFilter.LengthFilter(it)
            }
        }

        var initialName: String? = null
        arguments?.let {
            initialName = it.getString(CURRENT_NICKNAME_KEY)?.apply {
                view.nickname_edit_text.setText(this)
                view.nickname_edit_text.setSelection(this.length)
            }
        }

        view.cancel_button.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Cancel")

            // Disabling the button first stops another tap during the dismiss animation from
            // calling the listener a second time.
            view.cancel_button.isEnabled = false
            onDismissListener?.invoke(this@EditNicknameDialogFragment, Decision.NEGATIVE, null)
            dismissWithAnimation()
        }

        // This sets the initial dimmed state from the prefilled text. A prefilled name equals
        // initialName, so the button starts dimmed.
        val newName = view.nickname_edit_text.text.toString()
        view.continue_button.setDimmed(newName == initialName || ProfileUtil.validationErrorForProfileName(newName) != null)
        view.continue_button.setOnClickListener {
            val continueNewName = view.nickname_edit_text.text.toString().trim()
            // The comparison uses trimmed text. For example, with initialName "Bob", typing " Bob
            // " trims to "Bob", so a tap does nothing, and no analytics event is sent.
            if (continueNewName != initialName) {
                SupercellId.sharedServices.analytics.trackEvent("Change nickname popup", "click", "Continue")

                // A non-null result is the error to show, and the dialog stays open so the user
                // can edit the name.
                val error = ProfileUtil.validationErrorForProfileName(continueNewName)
                if (error != null) {
                    getMainActivity(this@EditNicknameDialogFragment)?.showErrorMessagePopup(error)
                }
                else {
                    view.continue_button.isEnabled = false
                    onDismissListener?.invoke(this@EditNicknameDialogFragment, Decision.POSITIVE, continueNewName)
                    dismissWithAnimation()
                }
            }
        }

        view.nickname_edit_text.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val continueNewName = editable?.toString()?.trim()
                // A null editable counts as invalid. The rule matches the continue click, so a
                // dimmed button means that tapping it will not report a name.
                view.continue_button.setDimmed(continueNewName == null || continueNewName == initialName || ProfileUtil.validationErrorForProfileName(continueNewName) != null)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The card starts at 80% scale, and two independent springs bring each axis to 1. A
        // damping ratio of 0.3 is underdamped, so the card overshoots past full size and bounces
        // before it settles.
        view.dialog_container.apply {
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
}
