/*
 * Shows the last login step, where the user confirms either loading the account already bound to
 * this game or connecting the game's account to it. The OK button calls the login-confirm API,
 * then loads or binds the account, and the flow closes after success. Errors appear in dialogs.
 * Both buttons disable themselves on tap and are re-enabled whenever a dialog is dismissed, which
 * allows another try after an error. The page's texts are filled by LoginConfirmPageUtil from the
 * bound flag, the system and the contact details.
 */
package com.sellerex.id.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSystemConnection
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.remoteassets.clearPendingTextKey
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.PhoneNumberUtil
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginConfirmPageFragment: LoginFlowPageFragment(), DialogDismissListener {
	//region Lifecycle
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_login_confirm_page, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Registered here and removed in onDestroyView, so dialogDismissed reaches this fragment
		// only while its view exists.
		getMainActivity()?.registerDialogDismissListener(this)
		// Filled now, and again in onTabWillBecomeSelected.
		updateTitleAndSubtitleTextViews()

		view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
			// Both buttons are disabled before the pending login is cleared and the page goes
			// back, so neither can be tapped twice.
			requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
			requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
			SupercellId.clearPendingLogin()
			getMainActivity()?.backAction()
		}

		view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
			// Both stay disabled until a dialog dismissal re-enables them.
			it.isEnabled = false
			requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false
			loginConfirm()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		getMainActivity()?.unregisterDialogDismissListener(this)
	}
	//endregion

	//region LoginFlowPageFragment
	override fun onTabWillBecomeSelected() {
		updateTitleAndSubtitleTextViews()
	}

	override fun onTabSelected() {
		SupercellId.sharedServices.analytics.trackView("Log In Progress Step 3")
	}
	//endregion

	//region private
	private fun updateTitleAndSubtitleTextViews() {
		LoginConfirmPageUtil.updateTitleAndSubtitleTextViews(view, bound, system, email, phone)
	}

	private fun loginConfirm() {
		val email = email
		val phone = phone
		val pin = pin
		// On success an account bound to this game is loaded and the flow closes; otherwise the
		// game is asked to bind it. On failure an error dialog is shown.
		SupercellId.sharedServices.accountApi.loginConfirm(email, phone, pin, forcedLogin).subscribeUiWith(
				this@LoginConfirmPageFragment,
				{ fragment: LoginConfirmPageFragment, connection: IdSystemConnection ->
					if (fragment.bound) {
						// Already bound: only the scid token is needed, and the connection token
						// is unused.
						fragment.loadAccount(connection.scidToken)
					} else {
						fragment.bindAccount(connection.token, connection.scidToken)
					}
				},
				{ fragment: LoginConfirmPageFragment, error: Exception -> fragment.getMainActivity()?.showErrorMessageDialog(error) })
	}

	internal fun loadAccount(scidToken: String) {
		// Loads the account with the flow's remember setting, then closes the flow.
		SupercellId.loadAccount(email, phone, scidToken, remember)
		SupercellId.dismiss()
	}

	internal fun bindAccount(token: String, scidToken: String) {
		// The flow closes only after binding succeeds. A failure shows an error dialog and leaves
		// the page open.
		SupercellId.bindAccount(token, scidToken, email, phone, remember).subscribeUiWith(
				this,
				{ _: LoginConfirmPageFragment, _: Any? -> SupercellId.dismiss() },
				{ fragment: LoginConfirmPageFragment, error: Exception -> fragment.getMainActivity()?.showErrorMessageDialog(error) })
	}
	//endregion

	//region DialogDismissListener
	override fun dialogDismissed(dialog: BaseDialogFragment) {
		// Runs for any dismissed dialog, not only this page's error dialog, and re-enables both
		// buttons.
		requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
		requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
	}
	//endregion
}

/**
 * The confirm page's texts: loading the bound account, or connecting the game shown with its
 * account. The login and token login confirm pages both show them.
 */
internal object LoginConfirmPageUtil {
	/**
	 * The bound flag decides the layout. True shows the load-game texts with a subtitle and hides
	 * the game account box and the info text. False hides the subtitle and fills the connect-game
	 * box.
	 */
	fun updateTitleAndSubtitleTextViews(view: View?, bound: Boolean, system: IdConnectedSystem?, email: String?, phone: String?) {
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
			// The system's game and username take precedence; without a system, the configured
			// game and nickname are used.
			val game = system?.game ?: SupercellId.sharedServices.configuration.game
			view?.findViewById<ImageView>(R.id.illustrationImageView)?.setSrcKey("login_confirm_connect_game_illustration.png")
			view?.findViewById<TextView>(R.id.titleTextView)?.setTextKey("log_in_connect_game_heading")
			view?.findViewById<ImageView>(R.id.systemImageView)?.setSrcKey("AppIcon_$game.png")
			view?.findViewById<TextView>(R.id.systemNameLabel)?.setTextKey(SupercellId.sharedServices.configuration.gameLocalizedNameKey)
			val username = system?.username ?: SupercellId.sharedServices.configuration.gameAccountNickname
			view?.findViewById<TextView>(R.id.systemNicknameLabel)?.text = username
			// A blank nickname hides its label and also the level line.
			view?.findViewById<TextView>(R.id.systemNicknameLabel)?.visibility = if (username.isBlank()) View.GONE else View.VISIBLE
			val progress = system?.progress
			if (!username.isBlank() && progress != null) {
				// Progress values are keyed "1", "2", ... for the localized level text
				val values = progress.mapIndexed { index, s -> (index + 1).toString() to s }.toMap()
				view?.findViewById<TextView>(R.id.systemLevelLabel)?.setTextKey("player_level_info_$game", values)
				view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.VISIBLE
			} else {
				// The pending text key is cleared before the text is set to null and the label
				// hidden.
				view?.findViewById<TextView>(R.id.systemLevelLabel)?.clearPendingTextKey()
				view?.findViewById<TextView>(R.id.systemLevelLabel)?.text = null
				view?.findViewById<TextView>(R.id.systemLevelLabel)?.visibility = View.GONE
			}
			// Email takes precedence over phone, and the phone is formatted for display. With
			// neither, the label is empty.
			view?.findViewById<TextView>(R.id.contactDetailLabel)?.text = email ?: phone?.let { PhoneNumberUtil.formatPhoneNumber(it) }
			// A missing email selects the phone wording, even if the phone is null too.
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
}
