/*
 * Shows the final confirmation step of a young player login in one of two modes chosen by the
 * inherited `bound` flag: loading a game already linked to the account, or connecting the current
 * game to it. Images and texts are set from remote asset keys when the view is created and again
 * whenever the tab is about to be selected. Confirming calls loginConfirm on the account API. On
 * success a bound account is loaded directly, otherwise the game is bound first, and either path
 * ends by dismissing. The buttons are disabled while an action runs and re-enabled on an error or
 * when a dialog is dismissed.
 */
package com.sellerex.id.ui.youngplayer.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.login.LoginFlowPageFragment
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyBoldReplacements
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

class YoungPlayerLoginConfirmPageFragment : LoginFlowPageFragment(), DialogDismissListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater
            .inflate(R.layout.fragment_login_confirm_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets dialogDismissed re-enable the buttons after an error popup closes; paired with the
        // unregister in onDestroyView.
        getMainActivity()?.registerDialogDismissListener(this)

        updateTitleAndSubtitleTextViews()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.setOnClickListener {
            // Both buttons are disabled before acting, so a second tap cannot trigger cancel or
            // confirm while the pending login is cleared and the page goes back.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = false
            SupercellId.clearPendingLogin()
            getMainActivity()?.backAction()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.setOnClickListener {
            // The buttons stay disabled until the request fails or a dialog is dismissed, which
            // prevents duplicate loginConfirm calls.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = false
            loginConfirm()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getMainActivity()?.unregisterDialogDismissListener(this)
    }

    /**
     * Rebuilds the texts each time the tab is about to show, so the page reflects the current
     * bound, system and email values.
     */
    override fun onTabWillBecomeSelected() {
        updateTitleAndSubtitleTextViews()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Young Player Log In Progress Step 3")
    }

    private fun updateTitleAndSubtitleTextViews() {
        // With bound set, the subtitle shows and the game account box and info text hide. Without
        // it, the reverse holds.
        getView()?.findViewById<TextView>(R.id.subtitleTextView)?.visibility = if (bound) View.VISIBLE else View.GONE
        getView()?.findViewById<LinearLayout>(R.id.gameAccountContainer)?.visibility = if (bound) View.GONE else View.VISIBLE
        getView()?.findViewById<TextView>(R.id.infoTextView)?.visibility = if (bound) View.GONE else View.VISIBLE
        if (bound) {
            getView()?.findViewById<ImageView>(R.id.illustrationImageView)?.let { view ->
                view.setSrcKey("login_confirm_load_game_illustration.png")
            }

            getView()?.findViewById<TextView>(R.id.titleTextView)?.let { view ->
                view.setTextKey("young_player_log_in_load_game_heading")
            }

            getView()?.findViewById<TextView>(R.id.subtitleTextView)?.let { view ->
                view.setTextKey("young_player_log_in_load_game_description")
            }

            getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let { button ->
                button.setTextKey("young_player_log_in_load_game_btn_cancel")
            }

            getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let { button ->
                button.setTextKey("young_player_log_in_load_game_btn_confirm")
            }
        } else {
            // Falls back to the configured game and nickname when there is no system. The `game`
            // value also forms the icon key and the level-info key below.
            val game = system?.game ?: SupercellId.sharedServices.configuration.game
            val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname

            getView()?.findViewById<ImageView>(R.id.illustrationImageView)?.let { view ->
                view.setSrcKey("login_confirm_connect_game_illustration.png")
            }

            getView()?.findViewById<TextView>(R.id.titleTextView)?.let { view ->
                view.setTextKey("young_player_log_in_connect_game_heading")
            }

            getView()?.findViewById<ImageView>(R.id.systemImageView)?.let { view ->
                view.setSrcKey("AppIcon_$game.png")
            }

            getView()?.findViewById<TextView>(R.id.systemNameLabel)?.let { view ->
                view.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
            }

            getView()?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = username

            // A blank nickname hides its label, and it also suppresses the level line below.
            getView()?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (username.isBlank()) View.GONE else View.VISIBLE

            val progress = system?.progress
            // The level is shown only with a non-blank nickname and a progress list. For example,
            // progress [a, b] becomes the replacements {"1" to a, "2" to b} for
            // player_level_info_<game>.
            if (username.isNotBlank() && progress != null) {
                // Progress values keyed by their 1-based position
                val replacements = progress.mapIndexed { i, value -> "${i + 1}" to value }.toMap()

                getView()?.findViewById<TextView>(R.id.systemLevelLabel)?.let { label ->
                    label.setTextKey("player_level_info_$game", replacements)
                }

                getView()?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
            } else {
                // Drops any pending key and the text itself, so a level from an earlier refresh
                // cannot remain on the hidden label.
                getView()?.findViewById<TextView>(R.id.systemLevelLabel)?.let { label ->
                    label.clearPendingTextKey()
                }
                getView()?.findViewById<TextView>(R.id.systemLevelLabel)?.text = null

                getView()?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
            }

            getView()?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email

            getView()?.findViewById<TextView>(R.id.infoTextView)?.let { label ->
                label.setTextKeyBoldReplacements("young_player_log_in_connect_game_label")
            }

            getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.let { button ->
                button.setTextKey("young_player_log_in_connect_game_btn_cancel")
            }

            getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.let { button ->
                button.setTextKey("young_player_log_in_connect_game_btn_confirm")
            }
        }
    }

    private fun loginConfirm() {
        // Reads email and pin into locals once, so the request uses the values present at the
        // moment of confirming.
        val email = email
        val pin = pin
        SupercellId.sharedServices.accountApi.loginConfirm(email, null, pin, forcedLogin)
            .subscribeUiWith(this, { fragment, result ->
                if (fragment.bound) {
                    fragment.loadAccount(result.scidToken)
                } else {
                    fragment.bindAccount(result.token, result.scidToken)
                }
            }, { fragment, error ->
                fragment.getMainActivity()?.showErrorMessagePopup(error)
                // Re-enables both buttons so the user can retry or cancel after the error popup.
                fragment.getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
                fragment.getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
            })
    }

    internal fun loadAccount(scidToken: String) {
        // Loads the account with the given token and the remember flag, then dismisses right away
        // without waiting on any result.
        SupercellId.loadAccount(email, null, scidToken, remember)
        SupercellId.dismiss()
    }

    internal fun bindAccount(token: String, scidToken: String) {
        // Unlike loadAccount, this dismisses only after the bind succeeds. A failure shows the
        // error and restores both buttons.
        SupercellId.bindAccount(token, scidToken, email, null, remember)
            .subscribeUiWith(this, { _, _ ->
                SupercellId.dismiss()
            }, { fragment, error ->
                fragment.getMainActivity()?.showErrorMessagePopup(error)
                fragment.getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
                fragment.getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
            })
    }

    /**
     * Any dismissed dialog re-enables both buttons, whichever dialog it was.
     */
    override fun dialogDismissed(dialog: BaseDialogFragment) {
        getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)?.isEnabled = true
        getView()?.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)?.isEnabled = true
    }
}
