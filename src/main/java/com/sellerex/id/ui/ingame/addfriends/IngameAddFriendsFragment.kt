/*
 * Shows the signed-in player's name, avatar and QR code, with buttons to scan a friend's code,
 * share an invite link and open friend requests. onAttach subscribes the profile and friends
 * listeners, and onDetach removes them. onViewCreated wires the buttons, renders the states the
 * services already hold and asks for a fresh friends list. The showingChooser flag is set by the
 * share click and cleared in onResume. The nested BackStackEntry sizes the panel and picks head
 * and navigation fragments by orientation and stack position, and the top-level function places
 * the QR-code info popup.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ShareCompat
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LandscapeCloseNavigationFragment
import com.sellerex.id.ui.LightBackNavigationFragment
import com.sellerex.id.ui.LightNavigationFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.scancode.ScanCodeFragment
import com.sellerex.id.ui.scancode.getCanShowScanCode
import com.sellerex.id.util.Either
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.successUiWith
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import com.sellerex.id.ui.InfoDialogFragment
import com.sellerex.id.util.getFrameOnScreen

class IngameAddFriendsFragment : BaseFragment() {
    /**
     * Stops repeated taps from opening a second share chooser; it becomes true when the chooser
     * starts and resets in onResume once the fragment is in the foreground again.
     */
    private var showingChooser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ingame_add_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accountButton = requireView().findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)
        if (accountButton != null) {
            // The icon loads asynchronously, so only a weak reference is captured; if the view has
            // been collected, the callback does nothing.
            val accountButtonRef = WeakReference(accountButton)

            SupercellId.sharedServices.localAssets.getDrawable("AccountIcon.png") { drawable, _ ->
                accountButtonRef.get()?.let { textView ->
                    val typedValue = TypedValue()
                    textView.context.resources.getValue(R.integer.id_icon_scale, typedValue, true)
                    val scale = typedValue.float

                    // Anything other than a BitmapDrawable leaves useDrawable null, which clears
                    // the start compound drawable. Otherwise a new BitmapDrawable wraps the same
                    // bitmap, so setting bounds does not touch the drawable handed back by
                    // localAssets.
                    var useDrawable = drawable as? BitmapDrawable?
                    useDrawable = useDrawable?.let {
                        BitmapDrawable(textView.context.resources, it.bitmap)
                    }

                    if (useDrawable != null) {
                        // The icon is 32 by 29 dp times the resource scale. For example, a scale
                        // of 1.5 gives 48 by 43.5 dp, rounded to whole pixels.
                        val width = (32.dp * scale).roundToInt()
                        val height = (29.dp * scale).roundToInt()
                        useDrawable.setBounds(0, 0, width, height)
                    }

                    // The icon is applied only after the text view has been laid out.
                    textView.afterLaidOut {
                        TextViewCompat.setCompoundDrawablesRelative(textView, useDrawable, null, null, null)
                    }
                }
            }
        }

        val myCodeInfoButton = requireView().findViewById<ImageButton>(R.id.my_code_info_button)
        if (myCodeInfoButton != null) {
            myCodeInfoButton.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "My QR code info")
                mainActivity?.apply {
                    showMyCodeInfoDialogPopup(it)
                }
            }
        }

        // Devices where getCanShowScanCode is false never get a scan listener; the row is removed
        // from the layout with GONE.
        if (view.context.getCanShowScanCode()) {
            val scanFriendsCodeButton = requireView().findViewById<LinearLayout>(R.id.scan_friends_code)
            scanFriendsCodeButton.setOnClickListener {
                SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Scan QR code")
                mainActivity?.apply {
                    push(ScanCodeFragment.BackStackEntry())
                }
            }
        } else {
            val scanFriendsCodeButton = requireView().findViewById<LinearLayout>(R.id.scan_friends_code)
            scanFriendsCodeButton.visibility = View.GONE
        }

        val shareInviteButton = requireView().findViewById<LinearLayout>(R.id.share_invite)
        shareInviteButton.setOnClickListener {
            if (showingChooser) return@setOnClickListener

            SupercellId.sharedServices.analytics.trackEvent(
                "In-game - Invite Friends",
                "click",
                "Share invite"
            )

            // With no profile or no universal link the tap is ignored, and showingChooser stays
            // false, so a later tap can try again.
            val universalLinkState = SupercellId.sharedServices.profile.state
                ?.profile
                ?.universalLink
                ?: return@setOnClickListener
            showingChooser = true
            mainActivity?.apply {
                ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setChooserTitle(SupercellId.sharedServices.localAssets.instantString("account_invite_friends_share_title") ?: "")
                    .setText(universalLinkState)
                    .startChooser()
            }
        }

        val friendRequestsButton = requireView().findViewById<ConstraintLayout>(R.id.friend_requests)
        friendRequestsButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                "In-game - Invite Friends",
                "click",
                "Friend requests"
            )

            mainActivity?.apply {
                push(IngameFriendRequestsFragment.BackStackEntry())
            }
        }

        // Fills the screen from the cached states first. The friends result then reaches
        // onFriendsChange through the subscription made in onAttach.
        onProfileChange(SupercellId.sharedServices.profile.state)
        onFriendsChange(SupercellId.sharedServices.friends.state)
        SupercellId.sharedServices.friends.getFriends()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the share chooser resumes the fragment, which allows sharing again.
        showingChooser = false
        SupercellId.sharedServices.analytics.trackView("In-Game - Invite Friends")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The subscriptions last from attach to detach, longer than the view itself, so both
        // handlers reach views through the nullable view.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
    }

    override fun onDetach() {
        super.onDetach()
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
    }

    private val onProfileChange: (ProfileData?) -> Unit = change@{
        // Updates that arrive while the fragment is not added are dropped.
        if (!isAdded) return@change

        // A null state or a state without a profile leaves the current UI unchanged.
        val profile = it?.profile ?: return@change

        view?.findViewById<ImageView>(R.id.profile_image)?.apply {
            setProfileImage(profile.image)
        }

        val profileName = view?.findViewById<WidthAdjustingMultilineTextView>(R.id.profile_name)
        // Players without a name are shown SupercellId.sharedServices.emailOrPhoneNumber instead.
        profileName?.text = profile.name ?: SupercellId.sharedServices.emailOrPhoneNumber

        if (profile.qrCodeURL != null) {
            // The QR bitmap is fetched again on each profile update. The image view is looked up
            // inside the callback, so the view current at delivery time is used.
            NetworkUtil.getBitmap(profile.qrCodeURL!!)?.successUiWith(this) { result ->
                val qrCodeImage = view?.findViewById<ImageView>(R.id.qr_code)
                qrCodeImage?.setImageBitmap(result)
            }
        }
    }

    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        val receivedInvites = it?.left?.receivedInvites?.count() ?: 0
        val friendRequestsNotification = view?.findViewById<TextView>(R.id.friend_requests_notification)
        friendRequestsNotification?.let {
            // The badge is hidden at zero. For example, 3 invites show a visible badge reading "3"
            // and give the icon a 4 dp end margin.
            it.visibility = if (receivedInvites > 0) View.VISIBLE else View.GONE
            it.text = "$receivedInvites"
        }
        val friendRequestsIcon = view?.findViewById<ImageView>(R.id.add_friends_friend_requests_icon)
        friendRequestsIcon?.let { icon ->
            val endMargin = if (receivedInvites > 0) (4.dp).roundToInt() else 0
            icon.layoutParams = icon.getMarginLayoutParams()?.also { lp ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.marginEnd = endMargin
                } else {
                    lp.rightMargin = endMargin
                }
            }
        }
    }

    class HeadFragment : NavigationBaseFragment() {
        companion object {
            @JvmField
            val sharedElements: Set<Int> = setOf(R.id.ingame_head_separator)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_ingame_add_friend_head, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // listOfNotNull drops any of the two views missing from the layout. The views are
            // registered before super.onViewCreated runs.
            setTransitionViews(listOfNotNull(
                requireView().findViewById<TextView>(R.id.ingame_head_title_text_view),
                requireView().findViewById<View>(R.id.ingame_head_separator)
            ))

            super.onViewCreated(view, savedInstanceState)
        }
    }

    class BackStackEntry : BackStack.Entry() {
        /**
         * Marks this screen as social content that slides in on entry.
         */
        override val isSocialContent: Boolean = true

        override val slideOnEnter: Boolean = true

        override fun describeContents(): Int = 0
        /**
         * The entry has no state, so nothing is written, and CREATOR rebuilds a fresh instance.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {}

        override val bodyFragmentClass: Class<out BaseFragment> = IngameAddFriendsFragment::class.java

        /**
         * Tall roots get a top gap of a tenth of their height. For example, at density 3 the
         * threshold is 1800 px, so a 2000 px root gets a 200 px margin; a 1700 px root gets 0.
         */
        override fun panelTopMargin(mainActivity: MainActivity, rootHeight: Int, topInset: Int, bottomInset: Int): Int {
            return if (rootHeight >= 600.dp.roundToInt()) {
                (0.1f * rootHeight).roundToInt()
            } else {
                0
            }
        }

        override fun panelLeftMargin(mainActivity: MainActivity, rootWidth: Int, leftInset: Int, rightInset: Int): Int =
                LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return false
        }

        /**
         * The head height is the top inset plus 68 dp. For example, a 72 px inset at density 3
         * gives 72 + 204 = 276 px.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + (68.dp).roundToInt()
        }

        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int =
                LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Mobile landscape uses the shared logged-in landscape head; every other configuration
            // uses the nested HeadFragment.
            return if (mainActivity.resources.isMobileLandscape()) {
                LoggedInLandscapeHeadFragment::class.java
            } else {
                HeadFragment::class.java
            }
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            // This entry counts as the root screen only when it is the first of
            // mainActivity.backStackEntries.
            val isNotRootScreen = mainActivity.backStackEntries.firstOrNull() != this

            // Landscape picks back or close, portrait picks back or plain light navigation, each
            // depending on whether this is the root.
            return if (mainActivity.resources.isMobileLandscape() && isNotRootScreen) {
                LandscapeBackNavigationFragment::class.java
            } else if (mainActivity.resources.isMobileLandscape()) {
                LandscapeCloseNavigationFragment::class.java
            } else if (isNotRootScreen) {
                LightBackNavigationFragment::class.java
            } else {
                LightNavigationFragment::class.java
            }
        }

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            /**
             * The parcel is not read, matching the empty writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): BackStackEntry {
                return BackStackEntry()
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * Anchors the info dialog to the tapped view's on-screen frame, on the side where the view leaves
 * room: toward the end (its tail on the start side) when the view lies in the window's start half.
 */
fun MainActivity.showMyCodeInfoDialogPopup(view: View) {
    // Screen frame of the tapped button; the dialog is anchored to it.
    val frame = view.getFrameOnScreen()
    showPopupDialog(
        InfoDialogFragment.newInstance(
            frame,
            R.layout.my_code_info_dialog_content,
            (frame.centerX() < view.rootView.getFrameOnScreen().centerX()) != (view.layoutDirection == View.LAYOUT_DIRECTION_RTL)
        )
    )
}
