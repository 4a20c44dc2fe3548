/*
 * On logout confirmation, logs the event, then removes the shared profile for the account id, and
 * finally forgets the saved account by id and email, in that order.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LogoutConfirmDialogFragment

private class ProfileSelectorFragmentShowLogoutDialogPopup1(private val account: IdAccount) : (LogoutConfirmDialogFragment) -> Unit  {
    override fun invoke(dialog: LogoutConfirmDialogFragment) {
        SupercellId.sharedServices.analytics.trackEvent("Saved Credentials", "click", "Confirm logout", null, true)

        SupercellId.sharedServices.removeSharedAccountProfile(account.supercellId)
        SupercellId.forgetAccount(account.supercellId, account.email)
    }
}
