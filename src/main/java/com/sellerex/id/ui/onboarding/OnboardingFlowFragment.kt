/*
 * Runs onboarding as a one-page or two-page flow, built from its back stack entry, and then hands
 * the back stack back. The page list and profile are both read from that entry when they are asked
 * for. moveToNext defers to the base class while a later page exists. Otherwise finishOnboarding
 * resets the main activity to the entries stored in the entry, or resets it fully when there are
 * none. The entry parcels the profile, those entries and two flags.
 */
package com.sellerex.id.ui.onboarding

import android.os.Parcel
import android.os.Parcelable

import androidx.core.os.ParcelCompat
import androidx.viewpager.widget.FlowPager

import com.sellerex.id.R
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.FlowPageFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity

/**
 * Onboarding of a profile that lacks a picture or name: the picture page, then (for in-game
 * players) the invite friends page. Moving on from the last page returns to the entries that were
 * shown before onboarding.
 */
class OnboardingFlowFragment : FlowFragment() {
    // A getter: the entry is in the arguments only once the fragment has been created.
    override val fragments: Array<() -> FlowPageFragment>
        get() = if (backStackEntry<BackStackEntry>()?.showInviteFriends == true) {
            // This gives two pages, the picture page and then the invite friends page, and
            // moveToNext treats the second as the last.
            arrayOf(ProfilePicturePageFactory, { OnboardingInviteFriendsPageFragment() })
        } else {
            arrayOf(ProfilePicturePageFactory)
        }

    internal val profile: IdProfile?
        get() = backStackEntry<BackStackEntry>()?.profile

    override fun moveToNext() {
        val flowPager = view?.findViewById<FlowPager>(R.id.flowPager)
        // With no view or adapter the count is 0, the test fails and onboarding finishes. With two
        // pages on page 0, 0+1 < 2 moves on; on page 1, 2 < 2 is false and finishOnboarding runs.
        val count = flowPager?.adapter?.count ?: 0
        if (flowPager != null && flowPager.currentItem + 1 < count) {
            super.moveToNext()
        } else {
            finishOnboarding()
        }
    }

    private fun finishOnboarding() {
        // orEmpty covers a missing entry, which then leads to a full reset like an empty list.
        val entries = backStackEntry<BackStackEntry>()?.backStackEntries.orEmpty()
        // Without a main activity nothing happens, and the flow stays on its last page.
        getMainActivity()?.let { mainActivity ->
            if (entries.isEmpty()) {
                mainActivity.reset(true)
            } else {
                // The stored entries are spread back in their saved order.
                mainActivity.resetTo(*entries.toTypedArray())
            }
        }
    }

    data class BackStackEntry(
        val profile: IdProfile,
        val backStackEntries: List<BackStack.Entry>,
        val skipIntro: Boolean,
        val showInviteFriends: Boolean
    ) : FlowFragment.BackStackEntry() {
        /**
         * It reads in writeToParcel's order: profile, entries, skipIntro, showInviteFriends.
         * profile is non-null in this class, so the !! holds for parcels this class wrote.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(IdProfile::class.java.classLoader)!!,
            parcel.readParcelableList(ArrayList<BackStack.Entry>(), BackStack.Entry::class.java.classLoader),
            ParcelCompat.readBoolean(parcel),
            ParcelCompat.readBoolean(parcel)
        )

        override val bodyFragmentClass: Class<out BaseFragment> get() = OnboardingFlowFragment::class.java

        override val slideOnEnter: Boolean get() = false

        override fun newHeadFragment(mainActivity: MainActivity): BaseFragment {
            // Only two step keys are given, and the third slot is null.
            return HeadFragment.newInstance(
                "onboarding_progress_step_1",
                "onboarding_progress_step_2",
                null
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(profile, flags)
            parcel.writeParcelableList(backStackEntries, flags)
            ParcelCompat.writeBoolean(parcel, skipIntro)
            ParcelCompat.writeBoolean(parcel, showInviteFriends)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)

            override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
        }
    }
}
