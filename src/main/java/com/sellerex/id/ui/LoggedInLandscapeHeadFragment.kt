/*
 * Builds and keeps current the landscape head panel for a logged-in user: avatar, name, online
 * indicator, QR code, a tab bar, and settings and messages buttons. Three stored listeners are
 * subscribed to the profile, friends and shop services in onViewCreated and removed in
 * onDestroyView. They refresh the profile block, the QR bitmap, the passes badge and the messages
 * count. The chosen tab lives in selectedTab; it is saved and restored with instance state and
 * applied again on start and after each relayout of the profile block. After animateIn, updateUI
 * checks the activity back stack and either cross-fades the top controls with the QR views or
 * swaps them at once, while moving a guide Space's top margin. The companion holds the avatar tap
 * handler and two sizing helpers for panel margin and head width.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.linear
import com.sellerex.id.model.IdFriends
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.addfriends.showMyCodeInfoDialogPopup
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile.countPasses
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.Either
import com.sellerex.id.util.IndicatorUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.endMargin
import com.sellerex.id.util.endPadding
import com.sellerex.id.util.jumpIcons
import com.sellerex.id.util.marginLayoutParams
import com.sellerex.id.util.successUiWith
import com.sellerex.id.util.updateTabButtons
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.util.storage.ShopData
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.WidthAdjustingMultilineTextView

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

/**
 * Head view shown in landscape when logged in.
 */
class LoggedInLandscapeHeadFragment : BaseFragment() {

    /** Called on profile updates. */
    private val onProfileChange: (ProfileData?) -> Unit = { data ->
        val profile = data?.profile
        if (profile == null || profile.needsOnboarding) {
            // With no profile yet, or one that still needs onboarding, the whole profile block is
            // hidden; the else branch shows it again, so a later update can undo an earlier hide.
            requireView().findViewById<RelativeLayout?>(R.id.head_profile_content)?.apply {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout?>(R.id.head_profile_content)?.apply {
                visibility = View.VISIBLE
            }
        }

        requireView().findViewById<ImageView?>(R.id.head_online_status_indicator)?.apply {
            // A null profile leaves the indicator enabled, because the elvis default is false;
            // only an explicit forced-offline flag disables it.
            isEnabled = !(profile?.forcedOfflineStatus ?: false)
        }

        requireView().findViewById<TextView?>(R.id.head_online_status_text)?.apply {
            // Fades the status text to 0 at once when there is no profile or it is forced offline,
            // and back to 1 after a 50 ms delay otherwise, starting from whatever alpha the text
            // has now.
            animate()
                    .alpha(if (profile == null || profile.forcedOfflineStatus) 0f else 1f)
                    .setStartDelay(if (profile == null || profile.forcedOfflineStatus) 0L else 50L)
                    .setDuration(100L)
                    .setInterpolator(linear)
                    .start()
        }

        requireView().findViewById<ImageView?>(R.id.head_profile_image)?.setProfileImage(
            profile?.image)

        requireView().findViewById<WidthAdjustingMultilineTextView?>(R.id.head_profile_name)?.apply {
            // When the profile or its name is null, the account's email or phone number from the
            // shared services is shown instead.
            text = profile?.name ?: SupercellId.sharedServices.emailOrPhoneNumber
        }

        val qrCodeURL = profile?.qrCodeURL
        if (qrCodeURL != null) {
            // The bitmap is only requested when a QR URL exists; a null URL or a null result
            // leaves the image view with its previous bitmap.
            val bitmap = NetworkUtil.getBitmap(qrCodeURL)
            if (bitmap != null) {
                // The callback reaches the image through the nullable fragment.view rather than
                // requireView, so if the view no longer exists the bitmap is simply not set.
                bitmap.successUiWith(this) { fragment, qrBitmap ->
                    fragment.view?.findViewById<ImageView?>(R.id.head_qr_code)?.setImageBitmap(qrBitmap)
                }
            }
        }
    }

    /**
     * Friends updates matter here only for the messages badge, which adds received invites to
     * donations.
     */
    private val onFriendsChange: (Either<IdFriends, NormalizedError>?) -> Unit = {
        updateMessagesCount()
    }

    /** Called on shop updates. */
    private val onShopChanged: (ShopData?) -> Unit = { data ->
        requireView().findViewById<View?>(R.id.head_tab_my_games)?.apply {
            // The badge sits inside the My Games tab button. For example, 150 passes show "99+", 7
            // show "7", and 0 passes or null shop data hide it.
            val indicator = findViewById<TextView?>(R.id.tab_indicator)
            if (indicator != null) {
                val passes = data?.countPasses() ?: 0
                if (passes > 0) {
                    indicator.visibility = View.VISIBLE
                    indicator.text = if (passes > 99) "99+" else passes.toString()
                } else {
                    indicator.visibility = View.GONE
                }
            }
        }

        updateMessagesCount()
    }

    /**
     * Restores the tab chosen before recreation. With no bundle or no saved key, selectedTab keeps
     * its default of 0.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            if (it.containsKey(SELECTED_TAB)) selectedTab = it.getInt(SELECTED_TAB)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resets the QR flag for every newly inflated view, so the first updateUI treats QR mode
        // as off and only switches the views if the back stack needs the QR code.
        showQrCode = false
        return inflater.inflate(R.layout.fragment_head_logged_in_landscape, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Settings and messages use the negative indices -1 and -2, so they cannot collide with
        // pager tab positions, which are never negative.
        requireView().findViewById<ImageButton?>(R.id.head_settings_button)?.setOnClickListener {
            setTabButtonSelection(SETTINGS_TAB_INDEX)
            mainActivity?.resetToSettings()
        }

        requireView().findViewById<ImageButton?>(R.id.head_messages_button)?.setOnClickListener {
            setTabButtonSelection(MESSAGES_TAB_INDEX)
            mainActivity?.resetToMessages()
        }

        requireView().findViewById<ImageButton?>(R.id.head_my_code_info_button)
                ?.setOnClickListener {
                    // The tap is logged to analytics before the popup is opened, anchored on the
                    // tapped button.
                    SupercellId.sharedServices.analytics.trackEvent(
                        "Invite Friends",
                        "click",
                        "My QR code info")
                    mainActivity?.showMyCodeInfoDialogPopup(it)
                }

        // Goes through the companion handler, which checks whether the avatar may be changed
        // before pushing the editor.
        requireView().findViewById<ImageView?>(R.id.head_profile_image)?.setOnClickListener {
            onProfileImageClick(mainActivity)
        }
        requireView().findViewById<ImageView?>(R.id.head_profile_image)?.apply {
            // We don't want any touch sounds for this view
            isSoundEffectsEnabled = false
        }

        requireView().findViewById<WidthAdjustingMultilineTextView?>(R.id.head_profile_name)
                ?.apply {
            // The view is held through a WeakReference, so the pending callback does not keep it
            // alive; if it has been collected, the icon is skipped.
            val reference = WeakReference(this)
            SupercellId.sharedServices.localAssets.getDrawable("AccountIcon.png") { drawable, _ ->
                reference.get()?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            }
        }

        // Passing null sets up the tab bar without a pager, so tab taps store a pending selection
        // and reset the activity to the profile instead of paging.
        initTabButtons(null)

        // On mobile landscape, each of root, profile content and tab bar gets a negative end
        // margin equal to the shadow width. Root and profile content also get that amount added to
        // their end padding, so their content stays in place while the views extend further.
        // Example: shadow 12 px and padding 8 px give margin -12 and padding 20.
        if (resources.isMobileLandscape()) {
            val shadowWidth = resources.getDimensionPixelSize(R.dimen.head_shadow_width)

            view.findViewById<FrameLayout?>(R.id.root)?.apply {
                endMargin = -shadowWidth
                endPadding = endPadding + shadowWidth
            }

            view.findViewById<RelativeLayout?>(R.id.head_profile_content)?.apply {
                endMargin = -shadowWidth
                endPadding = this.endPadding + shadowWidth
            }

            view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.apply {
                endMargin = -shadowWidth
            }
            val tabButtonInsetEnd =
                    view.resources.getDimensionPixelSize(R.dimen.tab_button_inset_end)

            // Each tab button's end margin becomes shadowWidth minus the end inset; for example,
            // shadow 12 and inset 20 give -8.
            view.findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { tabBar ->
                (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }.forEach {
                    it.endMargin = -tabButtonInsetEnd + shadowWidth
                }
            }
        }

        // The same stored lambda instances are passed to unsubscribeOnNext in onDestroyView, so
        // these fields must keep their identity.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
        SupercellId.sharedServices.friends.onNextUi(onFriendsChange)
        SupercellId.sharedServices.shop.onNextUi(onShopChanged)

        SupercellId.sharedServices.friends.friends
        SupercellId.sharedServices.shop.shopItems

        // Re-sizes the online indicator against the avatar after every layout change of the
        // picture.
        requireView().findViewById<ImageView>(R.id.head_profile_image).addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val indicator = requireView().findViewById<ImageView>(R.id.head_online_status_indicator)
            IndicatorUtil.updateSize(
                    indicator,
                    v)
        }

        // Re-applies the stored tab selection each time the profile block is laid out again, for
        // example after onProfileChange shows or hides it.
        requireView().findViewById<RelativeLayout>(R.id.head_profile_content)
                .addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    setTabButtonSelection(selectedTab)
                }

    }

    override fun onStart() {
        super.onStart()

        // Applies selectedTab on each start, so the buttons match a value restored in
        // onViewStateRestored.
        setTabButtonSelection(selectedTab)
    }

    override fun onDestroyView() {
        // Listeners are removed before the view is torn down, because each of them calls
        // requireView, which throws once no view exists.
        SupercellId.sharedServices.shop.unsubscribeOnNext(onShopChanged)
        SupercellId.sharedServices.friends.unsubscribeOnNext(onFriendsChange)
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SELECTED_TAB, selectedTab)
        super.onSaveInstanceState(outState)
    }

    override fun animateIn(
        view: View,
        animation: EnterTransition,
        pushOperation: Boolean
    ) {
        super.animateIn(view, animation, pushOperation)

        // updateUI waits until the view is laid out; only a PAGE_CHANGED transition animates, and
        // every other transition switches state at once.
        view.afterLaidOut {
            updateUI(animation == EnterTransition.PAGE_CHANGED)
        }
    }

    /**
     * Written only when a tab is tapped without a pager.
     */
    var pendingTabSelection: Int? = null
    /**
     * Holds the running guide-margin animation; it is cancelled before a new one starts, so two
     * animators never write the same margin.
     */
    private var toolbarGuideAnimator: ValueAnimator? = null
    private var selectedTab: Int = 0
    /**
     * True while the back stack holds an invite-friends or in-game add-friends entry; the QR views
     * then replace the top controls.
     */
    private var showQrCode = false

    private fun updateUI(animate : Boolean) {
        // The previous value is kept so the swap only runs on a change; repeated calls in the same
        // state only adjust the guide margin.
        val wasShowingQRCode = showQrCode

        showQrCode = mainActivity?.backStackEntries?.any {
            it is InviteFriendsFragment.BackStackEntry || it is IngameAddFriendsFragment.BackStackEntry
        } ?: false

        updateTopGuide(animate)

        if (showQrCode != wasShowingQRCode) {
            // listOfNotNull drops any id that is missing from the layout, so the fades run on
            // whatever subset exists.
            val topViews = listOfNotNull<View>(
                requireView().findViewById(R.id.head_messages_button),
                requireView().findViewById(R.id.head_messages_indicator_container),
                requireView().findViewById(R.id.head_settings_button),
                requireView().findViewById(R.id.head_tab_bar_divider),
                requireView().findViewById(R.id.head_tab_bar_background),
                requireView().findViewById(R.id.head_tab_bar))

            val qrViews = listOfNotNull<View>(
                requireView().findViewById(R.id.head_my_code_info_button),
                requireView().findViewById(R.id.head_qr_code))

            // INVISIBLE rather than GONE keeps the hidden group's space in the layout, so swapping
            // groups does not shift other views.
            val finalTopViewsVisibility = if (showQrCode) View.INVISIBLE else View.VISIBLE
            val finalQrViewsVisibility = if (showQrCode) View.VISIBLE else View.INVISIBLE


            if (animate) {
                val topViewsTargetAlpha = if (showQrCode) 0f else 1f
                val qrViewsTargetAlpha = if (showQrCode) 1f else 0f

                // The outgoing group fades over 175 ms first and the incoming group starts after
                // that delay. When showing QR, for example, the top views fade out over 0 to 175
                // ms and the QR views fade in over 175 to 350 ms.
                val topViewsAnimDelay = if (showQrCode) 0L  else 175L
                val qrViewsAnimDelay = if (showQrCode) 175L else 0L

                topViews.forEach { view ->
                    val v = view
                    // Each view is made visible at the opposite alpha, so the fade starts from the
                    // other end; hiding top views runs from 1 to 0.
                    v.visibility = View.VISIBLE
                    v.alpha = 1f - topViewsTargetAlpha
                    view.animate()
                            .alpha(topViewsTargetAlpha)
                            .setStartDelay(topViewsAnimDelay)
                            .setDuration(175L)
                            .setInterpolator(linear)
                            .setListener(object : AnimatorListenerAdapter() {
                                // onAnimationEnd also fires after a cancel, so this flag stops an
                                // interrupted fade from applying its final visibility.
                                private var cancelled = false

                                override fun onAnimationCancel(animation: Animator) {
                                    cancelled = true
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    if (!cancelled) {
                                        v.visibility = finalTopViewsVisibility
                                    }
                                }
                            })
                            .start()
                }

                // Same pattern as the top views, with the delays swapped, so the QR views arrive
                // after the top views leave and depart before they return.
                qrViews.forEach { view ->
                    val v = view
                    v.visibility = View.VISIBLE
                    v.alpha = 1f - qrViewsTargetAlpha
                    view.animate()
                            .alpha(qrViewsTargetAlpha)
                            .setStartDelay(qrViewsAnimDelay)
                            .setDuration(175L)
                            .setInterpolator(linear)
                            .setListener(object : AnimatorListenerAdapter() {
                                private var cancelled = false

                                override fun onAnimationCancel(animation: Animator) {
                                    cancelled = true
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    if (!cancelled) {
                                        v.visibility = finalQrViewsVisibility
                                    }
                                }
                            })
                            .start()
                }
            } else {
                // Without animation, both groups jump to their final visibility, and alpha is
                // reset to 1 to clear any partial alpha left by an interrupted fade.
                topViews.forEach { view ->
                    view.visibility = finalTopViewsVisibility
                    view.alpha = 1f
                }

                qrViews.forEach { view ->
                    view.visibility = finalQrViewsVisibility
                    view.alpha = 1f
                }
            }
        }
    }

    private fun updateTopGuide(animate: Boolean) {
        // The guide drops by the navigation height unless QR is shown: always in RTL, and in LTR
        // only when the current panel is fullscreen. Example: LTR, not fullscreen, no QR gives 0.
        requireView().findViewById<Space?>(R.id.toolbarGuide)?.let { space ->
            space.marginLayoutParams?.let { lp ->
                val newTopMargin = if (showQrCode) {
                    0
                } else {
                    // The layout direction is read from the fragment's view; a missing view counts
                    // as LTR.
                    if ((view?.let { ViewCompat.getLayoutDirection(it) }
                            ?: ViewCompat.LAYOUT_DIRECTION_LTR) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                    } else {
                        if (mainActivity?.currentPanelIsFullscreen == true) {
                            resources.getDimensionPixelSize(R.dimen.landscape_navigation_height)
                        } else {
                            0
                        }
                    }
                }

                // Returns from updateTopGuide when the margin already matches, so a running
                // animator toward the same target is left to finish.
                if (newTopMargin == lp.topMargin) return

                toolbarGuideAnimator?.cancel()
                toolbarGuideAnimator = null

                if (animate) {
                    // Animates from the current margin to the target over 350 ms, reassigning
                    // layoutParams on each frame so the change triggers a relayout.
                    toolbarGuideAnimator = ValueAnimator.ofInt(lp.topMargin, newTopMargin).apply {
                        duration = 350L

                        addUpdateListener { animation ->
                            lp.topMargin = animation.animatedValue as Int
                            space.layoutParams = lp
                        }

                        start()
                    }
                } else {
                    // Reassigning layoutParams, not only mutating lp, is what makes the new margin
                    // take effect.
                    lp.topMargin = newTopMargin
                    space.layoutParams = lp
                }
            }
        }
    }

    private fun updateMessagesCount() {
        // Both counts come from the services' cached states; a missing state or an Either with no
        // left value counts as 0. Example: 2 invites and 3 donations show "5".
        val numReceivedInvites =
                SupercellId.sharedServices.friends.state?.left?.receivedInvites?.size ?: 0
        val numDonations =
                SupercellId.sharedServices.shop.state?.shopItems?.left
                        ?.donationsReceived?.size ?: 0

        val totalMessages = numReceivedInvites + numDonations

        requireView().findViewById<TextView?>(R.id.head_messages_indicator)?.apply {
            // Unlike the passes badge there is no "99+" cap, and the text is set even while the
            // badge is hidden.
            visibility = if (totalMessages <= 0) View.GONE else View.VISIBLE
            text = totalMessages.toString()
        }
    }

    /**
     * Styles the tab bar children from ProfileFragment.tabData and wires their taps. Behaviour
     * depends on whether a pager is passed.
     */
    fun initTabButtons(tabPager: ViewPager?) {
        requireView().findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }

            updateTabButtons(context, tabButtons, ProfileFragment.tabData)
            com.sellerex.id.util.initTabButtons(
                context,
                tabButtons,
                {},
                tabPager) { view, index ->
                if (tabPager != null) {
                    // With a pager, tapping another tab moves the pager. Tapping the current tab
                    // only plays the sound and bounces its icons. selectedTab is written directly
                    // here, without setTabButtonSelection.
                    selectedTab = index
                    if (tabPager.currentItem != index) {
                        tabPager.currentItem = index
                    } else {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(
                            AudioPlayer.Effect.TAB_SWITCH)
                        jumpIcons(
                            view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                            view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right))
                    }
                } else {
                    // Without a pager, the index is kept in pendingTabSelection, the buttons are
                    // restyled at once, and the activity is reset to the profile.
                    pendingTabSelection = index
                    setTabButtonSelection(index)
                    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.TAB_SWITCH)
                    jumpIcons(
                        view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left),
                        view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right))

                    mainActivity?.resetToProfile()
                }
            }
        }
    }

    /**
     * Stores the selection, marks the settings or messages button selected when the index equals
     * its negative constant, and passes the index to the shared util to style the tab bar buttons.
     */
    fun setTabButtonSelection(selection: Int) {
        requireView().findViewById<FrameLayout?>(R.id.head_tab_bar)?.let { tabBar ->
            val tabButtons = (0 until tabBar.childCount).mapNotNull { tabBar.getChildAt(it) }

            selectedTab = selection

            requireView().findViewById<ImageButton?>(R.id.head_settings_button)?.apply {
                this.isSelected = selection == SETTINGS_TAB_INDEX
            }
            requireView().findViewById<ImageButton?>(R.id.head_messages_button)?.apply {
                this.isSelected = selection == MESSAGES_TAB_INDEX
            }

            com.sellerex.id.util.setTabButtonSelection(context, tabButtons, ProfileFragment.tabData, selection)
        }
    }

    companion object {
        /**
         * Bundle key under which selectedTab is saved and restored.
         */
        private const val SELECTED_TAB = "selectedTab"

        /**
         * Negative so they stay apart from tab bar indices; MainActivity-facing code compares
         * against them directly.
         */
        const val SETTINGS_TAB_INDEX = -1
        const val MESSAGES_TAB_INDEX = -2

        /**
         * These are getters, so each access recomputes the dp value.
         */
        private val PANEL_LEFT_MARGIN_MIN: Float get() = 57.dp
        private val HEAD_WIDTH_MIN: Float get() = 160.dp
        private val HEAD_WIDTH_MAX: Float get() = 220.dp

        /**
         * The picture tap of the logged-in heads (this one and the portrait ones). The tap sound is
         * played by hand only when the avatar can be changed; the error path stays silent.
         */
        fun onProfileImageClick(mainActivity: MainActivity?) {
            // Without a cached profile the flag defaults to false, so the error popup is shown.
            val canChangeAvatar = SupercellId.sharedServices
                    .profile.state?.profile?.allowAvatarChange ?: false
            if (canChangeAvatar) {
                mainActivity?.push(ProfilePicEditorFragment.BackStackEntry())
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            } else {
                mainActivity?.showErrorMessagePopup("cannot_change_avatar")
            }
        }

        /**
         * Takes 10.7% of the width between insets and offsets it by the left inset. If it is below
         * the 57 dp minimum, the panel gets no margin at all. Example at 1 px per dp: root 1000
         * with insets 40 and 0 gives round(960 × 0.107) = 103, then 143.
         */
        fun panelLeftMargin(rootWidth: Int, leftInset: Int, rightInset: Int): Int {
            val margin = ((rootWidth - leftInset - rightInset) * 0.107f).roundToInt()

            return if (margin >= PANEL_LEFT_MARGIN_MIN.roundToInt()) {
                leftInset + margin
            } else {
                0
            }
        }

        /**
         * Takes 33% of the width between insets, clamps it to 160 to 220 dp, and adds startInset.
         * Example at 2 px per dp with no insets: panel 1200 gives 396, within 320 to 440; panel
         * 800 gives 264, which is raised to 320.
         */
        fun headWidth(panelWidth: Int, startInset: Int, endInset: Int): Int {
            var width = (panelWidth - startInset - endInset) * 0.33f
            if (width < HEAD_WIDTH_MIN) {
                width = HEAD_WIDTH_MIN
            } else if (width > HEAD_WIDTH_MAX) {
                width = HEAD_WIDTH_MAX
            }

            return startInset + width.roundToInt()
        }
    }
}
