/*
 * Replaces the fragment's local profiles with the server list, even an empty one, and rebuilds the
 * rows.
 */
package com.sellerex.id.ui.profileselector

import com.sellerex.id.model.IdAccountProfile

private data object ProfileSelectorFragmentLoadProfiles2 : (ProfileSelectorFragment, List<IdAccountProfile>) -> Unit {
    override fun invoke(fragment: ProfileSelectorFragment, remote: List<IdAccountProfile>) {
        fragment.updateLocalProfiles(remote)
    }
}
