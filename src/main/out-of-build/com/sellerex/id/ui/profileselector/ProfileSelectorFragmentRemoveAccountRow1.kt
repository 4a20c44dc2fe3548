/*
 * Builds the diff for removing one account. Every AccountRow or ProfileRow with an equal account
 * is dropped and all other rows are kept. Null old rows give null new rows. The diff goes into the
 * result together with both lists.
 */
package com.sellerex.id.ui.profileselector

import androidx.recyclerview.widget.DiffUtil

import com.sellerex.id.IdAccount
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffUtilCallback
import com.sellerex.id.util.RowDiffUtilResult

private class ProfileSelectorFragmentRemoveAccountRow1(private val oldRows: List<Row>?, private val account: IdAccount) : (() -> RowDiffUtilResult) {
    override fun invoke(): RowDiffUtilResult {
        var newRows: List<Row>? = null

        // newRows stays null unless oldRows exists.
        oldRows?.let {
            newRows = it.filter {
                when (it) {
                    is ProfileSelectorFragment.AccountRow -> it.account != account
                    is ProfileSelectorFragment.ProfileRow -> it.profile.account != account
                    else -> true
                }
            }
        }
        val diff: DiffUtil.DiffResult = DiffUtil.calculateDiff(RowDiffUtilCallback.create(oldRows, newRows))
        return RowDiffUtilResult(oldRows, newRows, diff)
    }
}
