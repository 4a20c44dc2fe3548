/*
 * Offers three mute lengths, each a button that hands its length in seconds to the shared
 * notification queue and then closes the dialog. Cancel, or a tap outside the box, closes it
 * without muting. The dialog copies the game activity's fullscreen state so it can be shown over
 * the game in the same mode.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setTextKey

/**
 * Over the game: mutes the invite-to-play notifications for a chosen time.
 */
class MuteInvitesDialog(activity: Activity) : BaseDialog(activity, R.style.SupercellIdTheme) {
    /**
     * The activity's fullscreen state is read once, when the dialog is constructed. onCreate uses
     * it to decide whether the dialog window also gets FLAG_FULLSCREEN.
     */
    private val fullscreen = activity.isFullscreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (fullscreen) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mute_invites, null, false)
        setContentView(contentView)

        findViewById<TextView>(R.id.muteInvitesTitleTextView).setTextKey("mute_invites_heading")
        // The durations are 3600, 8 * 3600 = 28800 and 24 * 3600 = 86400 seconds. Click handlers
        // are attached here and labels further down, so a new option needs its id in both places.
        listOf(
            R.id.muteInvitesOneHourButton to ONE_HOUR,
            R.id.muteInvitesEightHoursButton to 8 * ONE_HOUR,
            R.id.muteInvitesOneDayButton to 24 * ONE_HOUR
        ).forEach { (id, seconds) ->
            findViewById<TextView>(id).setOnClickListener {
                SupercellId.sharedServices.notificationQueue.mute(seconds)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.muteInvitesOneHourButton).setTextKey("mute_invites_btn_1h")
        findViewById<TextView>(R.id.muteInvitesEightHoursButton).setTextKey("mute_invites_btn_8h")
        findViewById<TextView>(R.id.muteInvitesOneDayButton).setTextKey("mute_invites_btn_24h")
        findViewById<TextView>(R.id.muteInvitesCancelButton).apply {
            setTextKey("mute_invites_btn_cancel")
            setOnClickListener { cancel() }
        }

        // The box consumes its own taps, so only taps on the dimmed area around it cancel.
        findViewById<View>(R.id.muteInvitesContainer).isClickable = true
        contentView.setOnClickListener { cancel() }
    }

    companion object {
        /**
         * The value is in seconds and is passed to mute unchanged, so it must not be converted to
         * milliseconds.
         */
        private const val ONE_HOUR = 3600L
    }
}
