/*
 * Confirms a token login. The title and subtitle come from the flow's bound, system, email and
 * phone, and they are refreshed when the flow's dataChanged fires or the page is about to be
 * selected. OK sends scidToken to tokenLoginConfirm. On success, a bound account is loaded and the
 * SDK dismissed; otherwise the account is bound and then the flow moves on. A tap disables both
 * buttons, and they are enabled again when any dialog is dismissed, such as the error dialog shown
 * on failure. The observer and the dialog listener are added in onViewCreated and removed in
 * onDestroyView.
 */
package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.login.LoginConfirmPageUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Observer

/**
 * The first page of the flow.
 */
internal fun TokenLoginConfirmPageFactory(): FlowPageFragment = TokenLoginConfirmPageFragment()

/**
 * Confirms the login with the shared account's token: an account bound to this game is loaded,
 * otherwise the game is asked to bind it and the flow moves on to the game connected page.
 */
internal class TokenLoginConfirmPageFragment : TokenLoginFlowPageFragment(), DialogDismissListener {
    // The validation result may arrive after the view exists.
    private val dataChangedObserver = Observer { _, _ -> updateTitleAndSubtitleTextViews() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView; without it, the buttons would stay disabled
        // after an error dialog closes.
        getMainActivity()?.registerDialogDismissListener(this)
        // The same observer instance must reach deleteObserver later, which is why it is held in a
        // field.
        loginFlowFragment?.dataChanged?.addObserver(dataChangedObserver)
        updateTitleAndSubtitleTextViews()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            // Both buttons are disabled before going back, so that neither can start another
            // action while the page leaves.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            // Disabling OK at once keeps a second tap from sending a second confirm request.
            it.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            tokenLoginConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loginFlowFragment?.dataChanged?.deleteObserver(dataChangedObserver)
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Token Log In Progress Step 1")
    }

    private fun updateTitleAndSubtitleTextViews() {
        LoginConfirmPageUtil.updateTitleAndSubtitleTextViews(view, bound, system, email, phone)
    }

    private fun tokenLoginConfirm() {
        // bound decides the outcome: a bound account is loaded directly, and any other account is
        // bound first. Both callbacks act on the fragment that subscribeUiWith hands in, not on
        // this.
        SupercellId.sharedServices.accountApi.tokenLoginConfirm(scidToken).subscribeUiWith(this,
            { fragment: TokenLoginConfirmPageFragment, connection: IdSystemConnection ->
                if (fragment.bound) {
                    // The scidToken loaded here is the one from the server's answer, not the one
                    // sent in the request.
                    SupercellId.loadAccount(fragment.email, fragment.phone, connection.scidToken, true)
                    SupercellId.dismiss()
                } else {
                    // Binding uses the connection's token and scidToken; the flow moves on only
                    // after the bind succeeds.
                    fragment.bindAccount(connection.token, connection.scidToken)
                }
            },
            { fragment: TokenLoginConfirmPageFragment, error: Exception -> fragment.getMainActivity()?.showErrorMessageDialog(error) })
    }

    private fun bindAccount(token: String, scidToken: String) {
        SupercellId.bindAccount(token, scidToken, email, phone, true).subscribeUiWith(this,
            { fragment: TokenLoginConfirmPageFragment, _: Any? -> fragment.loginFlowFragment?.moveToNext() },
            { fragment: TokenLoginConfirmPageFragment, error: Exception -> fragment.getMainActivity()?.showErrorMessageDialog(error) })
    }

    // Any dismissed dialog enables both buttons again. The lookups use view? because a dialog can
    // close after the view is gone.
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
