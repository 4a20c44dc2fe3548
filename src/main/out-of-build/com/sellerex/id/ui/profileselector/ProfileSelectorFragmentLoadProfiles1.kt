/*
 * Applies stored profiles to the fragment only when it has none yet and the given list is not
 * empty, then rebuilds rows.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.model.IdAccountProfile

private data object ProfileSelectorFragmentLoadProfiles1 : (ProfileSelectorFragment, List<IdAccountProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, local: List<IdAccountProfile>) {
        if (fragment.localProfiles.isNotEmpty() || local.isEmpty()) return
        fragment.updateLocalProfiles(local)
    }
}
