package com.sellerex.id.ui.login

import android.view.View
import android.widget.EditText

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

/**
 * The login request succeeded: the pending login is stored and the flow moves on to the PIN page.
 */
internal class LoginSuccessCallback(private val email: String, private val remember: Boolean) : (LoginEnterEmailPageFragment, Boolean) -> Unit {
    override fun invoke(fragment: LoginEnterEmailPageFragment, result: Boolean) {
        SupercellId.setPendingLoginWithEmail(email, remember)
        SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection", if (remember) "true" else "false")

        fragment.email = email
        fragment.remember = remember
        fragment.loginFlowFragment?.moveToNext()
    }
}

internal object LoginFailureCallback : (LoginEnterEmailPageFragment, Exception) -> Unit {
    override fun invoke(fragment: LoginEnterEmailPageFragment, error: Exception) {
        fragment.mainActivity?.showErrorMessagePopup(error)
    }
}

/**
 * When the email field loses focus the keyboard is hidden, unless another text field took it.
 */
internal class EmailFocusChangeListener(private val fragment: LoginEnterEmailPageFragment) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            v.post {
                fragment.loginFlowFragment?.hideKeyboardUnless { it is EditText }
            }
        }
    }
}
