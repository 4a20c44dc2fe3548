/*
 * Handles Report Name in the profile actions drop-down. It tracks the click, dismisses the
 * drop-down and opens a confirm dialog whose title takes the name. Confirming tracks again and
 * sends reportName with the scid and name, and a failure is passed to the main activity captured
 * before the dismissal.
 */
package com.sellerex.id.ui.publicprofile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.failUiWith

/**
 * Report name in the profile actions: closes the menu and, once the player confirms, reports the
 * profile's name. A failure is shown as an error popup.
 */
internal class ReportNameOnClickListener(
    private val fragment: ProfileActionsDropDownFragment,
    private val scid: String?,
    private val name: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent(
            category = "Public Profile - Profile Actions Drop Down",
            action = "click",
            label = "Report Name"
        )
        // Without a main activity the method returns before dismissing, so the drop-down stays
        // open.
        val mainActivity = fragment.getMainActivity() ?: return
        fragment.dismissWithAnimation()
        // The menu closes in any case, but without a scid or name no dialog opens.
        if (scid == null || name == null) return
        val dialog = ConfirmDialogFragment.Builder(
            "account_friend_profile_dialog_report_heading",
            "account_friend_profile_dialog_report_ok",
            "account_friend_profile_dialog_report_cancel"
        ).titleReplacement("name" to name).build().apply {
            setOnConfirmListener {
                SupercellId.sharedServices.analytics.trackEvent("Public Profile - Report Name Dialog", "click", "Report")
                // Success has no handler here, so only a failure produces a response.
                failUiWith(SupercellId.sharedServices.socialApi.reportName(scid, name), mainActivity) { activity, error ->
                    activity.showErrorMessagePopup(error)
                }
            }
        }
        mainActivity.showPopupDialog(dialog)
    }
}
