/*
 * Lets the user pick an avatar image and a background gradient during onboarding, then saves that
 * pair as the profile avatar. onViewCreated picks a starting avatar and wires two horizontal
 * lists. Their click callbacks redraw the preview and store the picked part, and setupAvatar then
 * preselects and scrolls both lists to the start. The setters on avatarName, avatarBackground and
 * isSending each refresh the continue button. Pressing continue logs an analytics event and sends
 * the avatar: success moves the flow to the next page, and failure shows an error popup.
 */
package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.DialogDismissListener
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.profilepiceditor.ProfilePicEditorFragment
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.AvatarView
import com.sellerex.id.view.AvatarView.Animation
import com.sellerex.id.view.WidthAdjustingMultilineButton

class OnboardingProfilePicturePageFragment : OnboardingFlowPageFragment(), DialogDismissListener {

    private lateinit var avatarBackgroundAdapter: ProfilePicEditorFragment.AvatarBackgroundAdapter
    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager

    private lateinit var avatarImageAdapter: ProfilePicEditorFragment.AvatarImageAdapter
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager

    /**
     * The setter refreshes the continue button through requireView(), so this field may only be
     * assigned while the fragment has a view.
     */
    private var avatarName: String? = null
        set(value) {
            field = value
            refreshContinueButton()
        }

    private var avatarBackground: AvatarBackground? = null
        set(value) {
            field = value
            refreshContinueButton()
        }

    /**
     * True from the moment setProfile is sent. Success does not clear it because the flow moves
     * on; only dialogDismissed sets it back to false.
     */
    private var isSending: Boolean = false
        set(value) {
            field = value
            refreshContinueButton()
        }

    /**
     * The continue button stays dimmed and disabled until both an image and a background are set.
     */
    private val isValid: Boolean
        get() = avatarName != null && avatarBackground != null

    /**
     * When AvatarElements.create returns null, this is null and the continue click does nothing.
     */
    private val currentAvatar: String?
        get() = AvatarElements.create(avatarName, avatarBackground)?.toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_onboarding_profile_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered so that closing the error popup reaches dialogDismissed and re-enables
        // continue; onDestroyView removes the listener again.
        getMainActivity(this)?.registerDialogDismissListener(this)

        // A null or blank existing avatar (for example "" or " ") falls back to a random one. The
        // chosen string is also the baseline that the analytics value compares against.
        val initialAvatar = avatar?.takeUnless { it.isBlank() }
                ?: AvatarElements.random().avatarString

        view.findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button)?.setOnClickListener {
            currentAvatar?.let { avatar ->
                // Value tells whether the user changed the initial avatar
                SupercellId.sharedServices.analytics.trackEvent(
                        category = "Onboarding Avatar",
                        action = "click",
                        label = "Continue",
                        value = if (avatar != initialAvatar) 1L else 0L
                )
                setProfilePicture(avatar)
            }
        }

        // Redraws only the gradient, passing NONE as the image animation, using the currently
        // stored avatarName, then stores the new background. If avatarName is still null, the
        // preview is skipped but the field is still set.
        avatarBackgroundAdapter = ProfilePicEditorFragment.AvatarBackgroundAdapter(view.context,
                getMainActivity(this)) { avatarBackground, bgAnimation ->
            updateProfileImage(avatarName, avatarBackground, Animation.NONE, bgAnimation)
            this@OnboardingProfilePicturePageFragment.avatarBackground = avatarBackground
        }
        avatarBackgroundAdapter.data = ProfileUtil.getAvatarBackgrounds()
        avatarBackgroundsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        // Mirror of the background callback: it animates only the image over the currently stored
        // background.
        avatarImageAdapter = ProfilePicEditorFragment.AvatarImageAdapter(view.context, getMainActivity(this)) { avatarName, imageAnimation ->
            updateProfileImage(avatarName, avatarBackground, imageAnimation, Animation.NONE)
            this@OnboardingProfilePicturePageFragment.avatarName = avatarName
        }
        avatarImageAdapter.data = ProfileUtil.getAvatarNames()
        avatarImagesLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter

        // Must run after both adapters are assigned, because the selection helpers use the
        // lateinit adapters and the RecyclerViews.
        setupAvatar(initialAvatar)
    }

    override fun onDestroyView() {
        getMainActivity(this)?.unregisterDialogDismissListener(this)
        super.onDestroyView()
    }

    private fun setProfilePicture(avatar: String) {
        // Set before the request so that the button is disabled at once and repeated taps cannot
        // send twice.
        isSending = true
        SupercellId.sharedServices
                .profile
                .setProfile(avatarImage = avatar)
                .subscribeUiWith(this,
                        successHandler = { page, _ ->
                            page.onboardingFlowFragment?.moveToNext()
                        },
                        errorHandler = { page, error ->
                            getMainActivity(page)?.showErrorMessagePopup(error)
                        }
                )
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics.trackView("Onboarding Avatar")
    }

    private fun setupAvatar(avatarString: String) {
        val avatar = AvatarElements.extract(avatarString)
        avatarName = avatar.name
        avatarBackground = avatar.background
        updateProfileImage(avatar.name, avatar.background, Animation.NONE, Animation.NONE)
        selectInitialAvatarImage(avatar.name)
        selectInitialAvatarBackground(avatar.background.startColor, avatar.background.endColor)
    }

    private fun selectInitialAvatarImage(avatarName: String) {
        // A name that is not in the list gives -1 and selects the first item. The preview and
        // avatarName still keep the extracted name.
        var index = ProfileUtil.getAvatarNames().indexOf(avatarName)
        if (index == -1) index = 0
        avatarImageAdapter.selectedPosition = index
        avatarImageAdapter.notifyItemChanged(index)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(index)
    }

    private fun selectInitialAvatarBackground(startColor: Int, endColor: Int) {
        // Looks up the background by building an AvatarBackground from the two colors, so the
        // match depends on AvatarBackground equality. A miss falls back to index 0.
        var index = ProfileUtil.getAvatarBackgrounds().indexOf(AvatarBackground(startColor, endColor))
        if (index == -1) index = 0
        avatarBackgroundAdapter.selectedPosition = index
        avatarBackgroundAdapter.notifyItemChanged(index)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(index)
    }

    private fun updateProfileImage(avatarName: String?, avatarBackground: AvatarBackground?, imageAnimation: Animation, bgAnimation: Animation) {
        // Nothing is drawn until both an image and a background are known.
        if (avatarName == null || avatarBackground == null) return
        requireView().findViewById<AvatarView>(R.id.profile_image)?.setBackgroundGradient(avatarBackground.startColor, avatarBackground.endColor, bgAnimation)
        requireView().findViewById<AvatarView>(R.id.profile_image)?.setAvatar(avatarName, imageAnimation)
    }

    private fun refreshContinueButton() {
        // Dimming follows only validity, while enabling also requires that no request is in
        // flight. While sending, the button looks normal but ignores taps.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button).setDimmed(!isValid)
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.profile_continue_button).isEnabled = isValid && !isSending
    }

    override fun dialogDismissed(dialog: BaseDialogFragment) {
        // Any dismissed dialog, the error popup included, clears isSending and so re-enables
        // continue.
        isSending = false
    }

}
