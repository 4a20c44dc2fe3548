/*
 * Wires the add-friends screen to the shared profile state. onViewCreated binds the buttons, draws
 * the current profile, and subscribes onProfileChange for later changes; onDestroyView
 * unsubscribes it. The share button opens a system share sheet with the profile's universal link.
 * showingChooser keeps repeated taps from opening more than one sheet, and onResume clears it. The
 * nested BackStackEntry is how the panel navigates here, and it is parcelable so the back stack
 * can be saved and rebuilt.
 */
package com.sellerex.id.ui.invitefriends

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.ingame.addfriends.showMyCodeInfoDialogPopup
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.scancode.getCanShowScanCode
import com.sellerex.id.util.HashTagCodeGenerator
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.parcelableCreator
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.successUiWith

/**
 * The panel's add-friends screen: the player's own code and QR code to show, the invite link to
 * share, and the code scanner where the device has a camera.
 */
class InviteFriendsFragment : BaseFragment() {

    /**
     * The entry carries no state, which is why CREATOR can rebuild it with the empty constructor.
     */
    class BackStackEntry() : HeadFragments.LoggedInHeadBackStackEntry(), KParcelable {
        override val slideOnEnter: Boolean = true
        override val isSocialContent: Boolean = true
        override val bodyFragmentClass: Class<out BaseFragment> = InviteFriendsFragment::class.java

        /**
         * Mobile landscape gets the landscape back bar; every other layout gets the standard one.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) LandscapeBackNavigationFragment::class.java
            else BackNavigationFragment::class.java
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = parcelableCreator { BackStackEntry() }
        }
    }

    /**
     * This is true from a share tap until the next onResume, which runs when the screen returns
     * from the share sheet.
     */
    private var showingChooser = false

    override val toolbar: View? get() = view?.findViewById(R.id.toolbar_wrapper)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.my_code_info_button)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "My QR code info")
            mainActivity?.showMyCodeInfoDialogPopup(it)
        }

        val scanFriendsCodeButton = view.findViewById<View>(R.id.scan_friends_code)
        // Without scan-code support, the button is removed from the layout rather than just
        // disabled.
        if (view.context.getCanShowScanCode()) {
            scanFriendsCodeButton.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Scan QR code")
                mainActivity?.push(ScanCodeFragment.BackStackEntry())
            }
        } else {
            scanFriendsCodeButton.visibility = View.GONE
        }

        view.findViewById<View>(R.id.share_invite).setOnClickListener {
            // One chooser at a time; cleared when the screen resumes.
            if (showingChooser) return@setOnClickListener
            SupercellId.sharedServices.analytics.trackEvent("Invite Friends", "click", "Share invite")
            // If there is no profile or link yet, the tap is still tracked but nothing opens.
            // showingChooser stays false, so a later tap can try again.
            val universalLink = SupercellId.sharedServices.profile.state?.profile?.universalLink
                ?: return@setOnClickListener
            // The flag is set before mainActivity is checked. If there is no activity, taps stay
            // blocked until the next onResume.
            showingChooser = true
            mainActivity?.let {
                ShareCompat.IntentBuilder.from(it)
                    .setType("text/plain")
                    .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                    .setText(universalLink)
                    .startChooser()
            }
        }

        // The screen is drawn at once from the current state, then kept current by the
        // subscription.
        onProfileChange(SupercellId.sharedServices.profile.state)
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onResume() {
        super.onResume()
        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("Invite Friends")
    }

    override fun onDestroyView() {
        // Unsubscribing here keeps the listener from running against a view that no longer exists.
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        super.onDestroyView()
    }

    /**
     * This is held as one property, so the same instance is given to onNextUi and later to
     * unsubscribeOnNext. A null view or a null profile leaves the screen unchanged.
     */
    private val onProfileChange: (ProfileData?) -> Unit = change@{
        val view = view ?: return@change
        val profile = it?.profile ?: return@change

        view.findViewById<ImageView>(R.id.profile_image)?.setProfileImage(profile.image)
        // With no profile name, the signed-in email or phone number is shown.
        view.findViewById<TextView>(R.id.profile_name)?.text = profile.name ?: SupercellId.sharedServices.emailOrPhoneNumber
        view.findViewById<TextView>(R.id.profile_tag)?.text = HashTagCodeGenerator.toCode(profile.scid)

        // The QR bitmap loads asynchronously and is set through the view current at arrival. A
        // missing URL or a null request leaves the image as it is.
        profile.qrCodeURL?.let { url ->
            NetworkUtil.getBitmap(url)?.successUiWith(this) { bitmap ->
                this.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
            }
        }
    }
}
