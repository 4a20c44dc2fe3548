package com.sellerex.id.ui.tokenlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.util.Observer

/**
 * The first page of the flow.
 */
internal fun TokenLoginPageFactory1(): FlowPageFragment = TokenLoginConfirmPageFragment()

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

        getMainActivity()?.registerDialogDismissListener(this)
        loginFlowFragment?.dataChanged?.addObserver(dataChangedObserver)
        updateTitleAndSubtitleTextViews()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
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
        view?.findViewById<TextView>(R.id.subtitleTextView)?.visibility = if (bound) View.VISIBLE else View.GONE
        view?.findViewById<LinearLayout>(R.id.gameAccountContainer)?.visibility = if (bound) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.infoTextView)?.visibility = if (bound) View.GONE else View.VISIBLE
        if (bound) {
            view?.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_load_game_illustration.png")
            view?.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_load_game_heading")
            view?.findViewById<TextView>(R.id.subtitleTextView)?.setTextKey("log_in_load_game_description")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_load_game_btn_cancel")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_load_game_btn_confirm")
        } else {
            val system = system
            val game = system?.game ?: SupercellId.sharedServices.configuration.game
            view?.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_connect_game_illustration.png")
            view?.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_connect_game_heading")
            view?.findViewById<ImageView>(R.id.systemImageView)?.setSrcKey("AppIcon_$game.png")
            view?.findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
            val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = username
            view?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (username.isBlank()) View.GONE else View.VISIBLE
            val progress = system?.progress
            if (!username.isBlank() && progress != null) {
                val values = progress.mapIndexed { index, s -> (index + 1).toString() to s }.toMap()
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey("player_level_info_$game", values)
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.text = null
                view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
            }
            view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email ?: phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
            view?.findViewById<TextView>(R.id.infoTextView)?.setTextKey(
                if (email != null) {
                    "log_in_connect_game_label"
                } else {
                    "log_in_connect_game_label_phone"
                })
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setTextKey("log_in_connect_game_btn_cancel")
            view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setTextKey("log_in_connect_game_btn_confirm")
        }
    }

    private fun tokenLoginConfirm() {
        SupercellId.sharedServices.accountApi.tokenLoginConfirm(scidToken).subscribeUiWith(this,
            { fragment: TokenLoginConfirmPageFragment, connection: IdSystemConnection ->
                if (fragment.bound) {
                    SupercellId.loadAccount(fragment.email, fragment.phone, connection.scidToken, true)
                    SupercellId.dismiss()
                } else {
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

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
