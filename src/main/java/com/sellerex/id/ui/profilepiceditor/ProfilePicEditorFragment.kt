/*
 * Lets the user build a profile picture from an avatar image and a gradient background, picked
 * from two horizontal lists. A live preview shows in the body and, when a HeadFragment is in the
 * head slot, in the head too. When the activity is created, the profile service delivers the
 * stored profile; its avatar string or image URL sets both the list selections and the baseline
 * that edits are compared against. Each list tap goes through an adapter listener, which updates
 * the preview and the pending avatarName or avatarBackground; their setters re-dim the save
 * button. Save, cancel and back navigation, from the body or either navigation fragment, all route
 * through profileImageHasChanged, saveChanges and the save-changes dialog.
 */
package com.sellerex.id.ui.profilepiceditor

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.Decision
import com.sellerex.id.ui.DecisionDialogFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.util.AvatarBackground
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.ProfileUtil
import com.sellerex.id.util.failUiWith
import com.sellerex.id.util.getDp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.util.scrollCenterToPosition
import com.sellerex.id.util.setDimmed
import com.sellerex.id.util.storage.ProfileData
import com.sellerex.id.view.AvatarView
import com.sellerex.id.view.AvatarView.Animation
import com.sellerex.id.view.SubPageTabLayout
import com.sellerex.id.view.WidthAdjustingMultilineButton

import kotlin.math.roundToInt

class ProfilePicEditorFragment : BaseFragment() {
    /**
     * Head-slot preview used only in mobile landscape (see headFragmentClass); it never changes on
     * its own and only mirrors calls made from the body's update methods.
     */
    class HeadFragment : BaseFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_profile_pic_editor_head, container, false)
        }

        /**
         * A null argument leaves that part of the avatar untouched; the background is applied
         * before the image, and nothing happens while the view does not exist.
         */
        fun updateProfileImage(avatarName: String?, avatarBackground: AvatarBackground?, imageAnimation: Animation, bgAnimation: Animation) {
            if (avatarBackground != null) {
                view?.findViewById<AvatarView>(R.id.head_profile_image)?.apply {
                    setBackgroundGradient(avatarBackground.startColor, avatarBackground.endColor, bgAnimation)
                }
            }
            if (avatarName != null) {
                view?.findViewById<AvatarView>(R.id.head_profile_image)?.apply {
                    setAvatar(avatarName, imageAnimation)
                }
            }
        }

        fun updateProfileImageURL(imageURL: String) {
            view?.findViewById<AvatarView>(R.id.head_profile_image)?.apply {
                setImageURL(imageURL)
            }
        }
    }

    /**
     * Horizontal list of gradient swatches; its listener receives the tapped background together
     * with a slide direction worked out from the previous selection.
     */
    class AvatarBackgroundAdapter(
        val context: Context,
        val mainActivity: MainActivity?,
        val listener: (AvatarBackground, AvatarView.Animation) -> Unit
    ) : RecyclerView.Adapter<AvatarBackgroundAdapter.ViewHolder>() {
        /**
         * Replaced as a whole without any notify call, so it is assigned in onViewCreated before
         * the adapter is attached to its RecyclerView.
         */
        var data = listOf<AvatarBackground>()
        /**
         * Index of the marked swatch, -1 for none; the fragment also writes it directly when it
         * preselects an entry, and then notifies that item itself.
         */
        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_profile_pic_editor_avatar_background_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            holder.item = item

            // Each swatch is an oval with a top-left to bottom-right gradient between the
            // background's two colors.
            val gradient = GradientDrawable(
                GradientDrawable.Orientation.TL_BR, intArrayOf(
                    item.startColor, item.endColor
                )
            )
            gradient.shape = GradientDrawable.OVAL
            ViewCompat.setBackground(holder.containerView.findViewById<ImageView>(R.id.background_image), gradient)

            // Holders are recycled, so the unselected branch must clear the bounce animation and
            // hide both markers, or a reused view would keep showing an old selection.
            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.background_selected).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
                holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.background_selected).clearAnimation()
                holder.itemView.findViewById<ImageView>(R.id.background_selected).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.background_outer_circle).visibility = View.INVISIBLE
            }

            // adapterPosition is read at click time because the position bound earlier can be
            // stale; rebinding both the old and the new row moves the markers. Tapping the swatch
            // already selected still calls the listener, with no animation.
            holder.itemView.setOnClickListener {
                val prevSelectedPosition = selectedPosition
                selectedPosition = holder.adapterPosition
                if (prevSelectedPosition >= 0) {
                    notifyItemChanged(prevSelectedPosition)
                }
                notifyItemChanged(selectedPosition)

                // Slide in from the side of the previously selected item, mirrored for RTL layouts
                val animation = when {
                    prevSelectedPosition == selectedPosition -> Animation.NONE
                    prevSelectedPosition < 0 -> Animation.NONE
                    // Comparison binds tighter than equality, so this reads (prev > selected) ==
                    // isRTL. Left to right, moving from 2 to 5 gives false == false and slides
                    // FROM_RIGHT, while moving from 5 to 2 gives FROM_LEFT; right to left swaps
                    // the two.
                    prevSelectedPosition > selectedPosition == SupercellId.sharedServices.configuration.isRTL -> Animation.FROM_RIGHT
                    else -> Animation.FROM_LEFT
                }
                // The listener gets the item captured at bind time; the click sound plays after
                // the listener returns.
                listener.invoke(item, animation)
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            }
        }

        class ViewHolder(val containerView: View): RecyclerView.ViewHolder(containerView) {
            var item: AvatarBackground? = null
        }
    }

    /**
     * Same selection, recycling and click handling as AvatarBackgroundAdapter, but for avatar
     * image names, with a checkmark as the marker.
     */
    class AvatarImageAdapter(
        val context: Context,
        val mainActivity: MainActivity?,
        val listener: (String, Animation) -> Unit
    ) : RecyclerView.Adapter<AvatarImageAdapter.ViewHolder>() {
        var data = listOf<String>()
        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_profile_pic_editor_avatar_image_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = data[position]
            holder.item = item

            // As in the background list, a row that is no longer the selection must drop its
            // checkmark animation, because holders are reused.
            if (selectedPosition == position) {
                holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.checkmark).startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce))
                holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.checkmark).clearAnimation()
                holder.itemView.findViewById<ImageView>(R.id.checkmark).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.image_outer_circle).visibility = View.INVISIBLE
            }

            holder.itemView.setOnClickListener {
                val prevSelectedPosition = selectedPosition
                selectedPosition = holder.adapterPosition
                if (prevSelectedPosition >= 0) {
                    notifyItemChanged(prevSelectedPosition)
                }
                notifyItemChanged(selectedPosition)

                // Slide in from the side of the previously selected item, mirrored for RTL layouts
                val animation = when {
                    prevSelectedPosition == selectedPosition -> Animation.NONE
                    prevSelectedPosition < 0 -> Animation.NONE
                    prevSelectedPosition > selectedPosition == SupercellId.sharedServices.configuration.isRTL -> Animation.FROM_RIGHT
                    else -> Animation.FROM_LEFT
                }
                listener.invoke(item, animation)
                SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.BUTTON_01)
            }

            // Each cell draws its avatar through ProfileUtil.avatar paired with
            // AvatarBackground(0, 0), not with the background the user picked.
            ProfileUtil.avatar(AvatarElements(item, AvatarBackground(0, 0)), holder.itemView.findViewById(R.id.profile_image_list_item), context.resources)
        }

        class ViewHolder(val containerView: View): RecyclerView.ViewHolder(containerView) {
            var item: String? = null
        }
    }

    /**
     * Back button for the non-landscape layout; it forwards to the same save-or-leave choice as
     * the body's own handleBackAction.
     */
    class NavigationFragment: BackNavigationFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(
                R.id.navigation_back_button,
                R.id.navigation_close_button
            )
        }

        /**
         * Does nothing when no ProfilePicEditorFragment sits in the body slot; otherwise it logs 1
         * or 0 for unsaved changes and then either asks to save or goes back.
         */
        override fun handleBackAction(view: View) {
            getProfilePicEditorFragment()?.apply {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (profileImageHasChanged) { 1 } else { 0 })
                if (profileImageHasChanged) {
                    openSaveChangesDialog()
                } else {
                    getMainActivity()?.backAction()
                }
            }
        }

        private fun getProfilePicEditorFragment(): ProfilePicEditorFragment? {
            // Finds the editor among the manager's fragments by its container id, so this fragment
            // must share a FragmentManager with the body.
            return fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<ProfilePicEditorFragment>()?.firstOrNull()
        }
    }

    /**
     * Landscape counterpart of NavigationFragment, with only a back button among its shared
     * elements; its back handling is the same.
     */
    class LandscapeNavigationFragment: LandscapeBackNavigationFragment() {
        companion object {
            @JvmField
            val sharedElements = setOf(
                R.id.navigation_back_button
            )
        }

        override fun handleBackAction(view: View) {
            getProfilePicEditorFragment()?.apply {
                SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (profileImageHasChanged) { 1 } else { 0 })
                if (profileImageHasChanged) {
                    openSaveChangesDialog()
                } else {
                    getMainActivity()?.backAction()
                }
            }
        }

        private fun getProfilePicEditorFragment(): ProfilePicEditorFragment? {
            return fragmentManager?.fragments?.filter { it.id == R.id.body }?.filterIsInstance<ProfilePicEditorFragment>()?.firstOrNull()
        }
    }

    /**
     * Stateless back-stack entry that opens the editor in the body slot and picks the head and
     * navigation fragments by whether the resources report mobile landscape.
     */
    class BackStackEntry() : BackStack.Entry(), KParcelable {
        override val isSocialContent: Boolean = true

        override val slideOnEnter: Boolean = true

        override val bodyFragmentClass: Class<out BaseFragment> = ProfilePicEditorFragment::class.java

        /**
         * Reads nothing, matching the empty writeToParcel, so a restored entry is the same as a
         * freshly built one.
         */
        constructor(parcel: Parcel) : this()

        // The entry carries no state, so nothing is written
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        /**
         * True everywhere except mobile landscape, where the HeadFragment preview fills the head
         * instead of the narrow head.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun navigationFragmentClass(mainActivity: MainActivity): Class<out NavigationBaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                LandscapeNavigationFragment::class.java
            } else {
                NavigationFragment::class.java
            }
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            return if (mainActivity.resources.isMobileLandscape) {
                HeadFragment::class.java
            } else {
                LoggedInNarrowHeadFragment::class.java
            }
        }

        /**
         * Delegates to the companion, so the width rule needs no activity.
         */
        override fun headWidth(mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
            return Companion.headWidth(contentAreaWidth, startInset, endInset)
        }

        /**
         * Only the top inset and the rounded narrow head height count; the content height and the
         * bottom inset are ignored.
         */
        override fun headHeight(mainActivity: MainActivity, contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
            return topInset + HeadFragments.narrowHeight.roundToInt()
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)
                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /**
             * These are getters, so each use calls getDp again instead of keeping a value.
             */
            private val HEAD_WIDTH_MIN get() = 175.getDp()
            private val HEAD_WIDTH_MAX get() = 280.getDp()
            private val BODY_WIDTH_MIN get() = 320.getDp()

            /**
             * Gives the head the width left after reserving the minimum body width, clamped to the
             * head limits, plus the start inset. Counting in getDp units with no insets, a width
             * of 600 leaves 280, which is kept; 450 leaves 130, raised to 175; 800 leaves 480, cut
             * to 280.
             */
            fun headWidth(contentAreaWidth: Int, startInset: Int, endInset: Int): Int {
                val safeWidth = contentAreaWidth - startInset - endInset
                val width = safeWidth - BODY_WIDTH_MIN

                val calcHeadWidth = when {
                    width < HEAD_WIDTH_MIN -> HEAD_WIDTH_MIN
                    width > HEAD_WIDTH_MAX -> HEAD_WIDTH_MAX
                    else -> width
                }
                return startInset + calcHeadWidth.roundToInt()
            }
        }
    }

    /**
     * Set in onViewCreated; the profile callback and both selection helpers use the adapters, so
     * they must not run before the view exists.
     */
    private lateinit var avatarImagesLayoutManager: RecyclerView.LayoutManager
    private lateinit var avatarImageAdapter: AvatarImageAdapter

    private lateinit var avatarBackgroundsLayoutManager: RecyclerView.LayoutManager
    private lateinit var avatarBackgroundAdapter: AvatarBackgroundAdapter

    override val toolbarBackgroundFadeInScrollDistance = 20.getDp()

    /**
     * Pending image choice; every assignment re-checks the save button's dimming.
     */
    private var avatarName: String? = null
        set(value) {
            field = value
            updateChangedStatus()
        }
    /**
     * Pending background choice, with the same setter side effect as avatarName.
     */
    private var avatarBackground: AvatarBackground? = null
        set(value) {
            field = value
            updateChangedStatus()
        }

    /**
     * Baseline from the last loaded profile; it stays null when the profile uses an image URL or
     * its value is not found in the lists.
     */
    private var profileAvatarName: String? = null
    private var profileAvatarBackground: AvatarBackground? = null

    /**
     * True only when both parts are picked and at least one differs from the baseline. For
     * example, a profile with an image URL leaves both baselines null, so picking any image (which
     * also selects the first background) counts as a change.
     */
    private val profileImageHasChanged: Boolean
        get() {
            return avatarBackground != null
                    && avatarName != null
                    && (avatarBackground != profileAvatarBackground || avatarName != profileAvatarName)
        }

    private fun updateChangedStatus() {
        // Dims the save button while there is no change; does nothing before the view exists.
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton)?.setDimmed(!profileImageHasChanged)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_pic_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs).initSingleSubPageTabButton("account_profile_wizard_edit_profile_pic")
        // Cancel always leaves, without saving and without asking.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Cancel")
            getMainActivity()?.backAction()
        }
        // Save always leaves the screen; it writes the profile only when there is a change, and
        // logs 1 or 0 for that.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.saveButton).setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Save", if (profileImageHasChanged) { 1 } else { 0 })
            if (profileImageHasChanged) {
                saveChanges()
            }
            getMainActivity()?.backAction()
        }

        // A background tap keeps the image as it is and animates only the background, then stores
        // the choice so the setter re-checks for changes.
        avatarBackgroundAdapter = AvatarBackgroundAdapter(
            view.context,
            getMainActivity()
        ) { item, animation ->
            updateProfileImage(avatarName, item, Animation.NONE, animation)
            avatarBackground = item
        }
        avatarBackgroundAdapter.data = ProfileUtil.getAvatarBackgrounds()
        avatarBackgroundsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).layoutManager = avatarBackgroundsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).adapter = avatarBackgroundAdapter

        avatarImageAdapter = AvatarImageAdapter(
            view.context,
            getMainActivity()
        ) { item, animation ->
            // Picking an image without a background selects the first background
            if (avatarBackground == null) {
                val items = ProfileUtil.getAvatarBackgrounds()
                // An empty background list leaves -1, meaning no background and no preselection.
                val selectionIndex = if (items.isEmpty()) -1 else 0
                avatarBackground = items.getOrNull(selectionIndex)
                avatarBackgroundAdapter.selectedPosition = selectionIndex
                if (selectionIndex != -1) {
                    avatarBackgroundAdapter.notifyItemChanged(selectionIndex)
                    view.findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(selectionIndex)
                }
            }

            // The image slides in from the adapter's direction while the background, possibly just
            // preselected above, switches without animation; avatarName is assigned last so the
            // change check sees both parts.
            updateProfileImage(item, avatarBackground, animation, Animation.NONE)
            avatarName = item
        }
        avatarImageAdapter.data = ProfileUtil.getAvatarNames()
        avatarImagesLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.avatar_images).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.avatar_images).layoutManager = avatarImagesLayoutManager
        requireView().findViewById<RecyclerView>(R.id.avatar_images).adapter = avatarImageAdapter
    }

    /**
     * Body-side back handling, with the same analytics and save-or-leave choice as the navigation
     * fragments.
     */
    override fun handleBackAction(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor", "click", "Back", if (profileImageHasChanged) { 1 } else { 0 })
        if (profileImageHasChanged) {
            openSaveChangesDialog()
        } else {
            getMainActivity()?.backAction()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Clears the baseline before subscribing, so only the next delivered profile decides what
        // counts as unchanged.
        profileAvatarName = null
        profileAvatarBackground = null
        // saveChanges removes this callback again with unsubscribeOnNext.
        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onResume() {
        super.onResume()
        SupercellId.sharedServices.analytics.trackView("Profile Picture Editor")
    }

    /**
     * Skipped once the fragment is no longer added. An image URL takes precedence; otherwise the
     * stored avatar string is parsed, or an empty string when the profile or its avatar is
     * missing.
     */
    private val onProfileChange: (ProfileData?) -> Unit = { data ->
        if (isAdded) {
            data?.profile?.imageURL?.let {
                setupImageURL(it)
            } ?: setupAvatar(data?.profile?.avatarImage ?: "")
        }
    }

    /**
     * An image-URL profile matches no list entry, so both baselines and both pending values become
     * null and the save button stays dimmed until both parts are set.
     */
    private fun setupImageURL(imageURL: String) {
        updateProfileImageURL(imageURL)
        selectInitialAvatarImage(null)
        selectInitialAvatarBackground(null)
        avatarName = null
        avatarBackground = null
    }

    /**
     * The selection helpers set the baselines before the pending values are assigned. When both
     * parts are found in the lists, the setters therefore compare equal values and leave the save
     * button dimmed.
     */
    private fun setupAvatar(serializedAvatar: String) {
        val (selectedName, selectedBackground) = AvatarElements.extract(serializedAvatar)
        updateProfileImage(selectedName, selectedBackground, Animation.NONE, Animation.NONE)
        selectInitialAvatarImage(selectedName)
        selectInitialAvatarBackground(selectedBackground)
        avatarName = selectedName
        avatarBackground = selectedBackground
    }

    /**
     * indexOf gives -1 for null or for a name missing from the list, which clears the selection
     * and leaves the baseline null; a found name is marked, rebound and scrolled to the center.
     */
    private fun selectInitialAvatarImage(selectedName: String?) {
        val items = ProfileUtil.getAvatarNames()
        val selectionIndex = items.indexOf(selectedName)
        profileAvatarName = items.getOrNull(selectionIndex)
        avatarImageAdapter.selectedPosition = selectionIndex
        if (selectionIndex != -1) {
            avatarImageAdapter.notifyItemChanged(selectionIndex)
            requireView().findViewById<RecyclerView>(R.id.avatar_images).scrollCenterToPosition(selectionIndex)
        }
    }

    /**
     * Same steps as selectInitialAvatarImage; the match by indexOf depends on AvatarBackground
     * equality with the listed entries.
     */
    private fun selectInitialAvatarBackground(selectedBackground: AvatarBackground?) {
        val items = ProfileUtil.getAvatarBackgrounds()
        val selectionIndex = items.indexOf(selectedBackground)
        profileAvatarBackground = items.getOrNull(selectionIndex)
        avatarBackgroundAdapter.selectedPosition = selectionIndex
        if (selectionIndex != -1) {
            avatarBackgroundAdapter.notifyItemChanged(selectionIndex)
            requireView().findViewById<RecyclerView>(R.id.avatar_backgrounds).scrollCenterToPosition(selectionIndex)
        }
    }

    /**
     * Updates the body preview and, when the head slot holds a HeadFragment (mobile landscape
     * only), also the head preview with the same arguments and animations.
     */
    private fun updateProfileImage(avatarName: String?, avatarBackground: AvatarBackground?, newImageAnimation: Animation, bgAnimation: Animation) {
        if (avatarBackground != null) {
            view?.findViewById<AvatarView>(R.id.profile_image)?.apply {
                setBackgroundGradient(avatarBackground.startColor, avatarBackground.endColor, bgAnimation)
            }
        }

        if (avatarName != null) {
            view?.findViewById<AvatarView>(R.id.profile_image)?.apply {
                setAvatar(avatarName, newImageAnimation)
            }
        }

        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull()?.apply {
            updateProfileImage(avatarName, avatarBackground, newImageAnimation, bgAnimation)
        }
    }

    /**
     * Shows the URL image in the body and, when present, in the head preview; the list selections
     * are left as they are.
     */
    private fun updateProfileImageURL(imageURL: String) {
        view?.findViewById<AvatarView>(R.id.profile_image)?.apply {
            setImageURL(imageURL)
        }

        fragmentManager?.fragments?.filter { it.id == R.id.head }?.filterIsInstance<HeadFragment>()?.firstOrNull()?.apply {
            updateProfileImageURL(imageURL)
        }
    }

    /**
     * Returns without saving when AvatarElements.create yields null. The profile callback is
     * removed first, so later profile deliveries no longer reach onProfileChange; a failed write
     * opens the error popup on the main activity.
     */
    fun saveChanges() {
        val newAvatar = AvatarElements.create(avatarName, avatarBackground)?.avatarString ?: return
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        SupercellId.sharedServices.profile.setProfile(null, newAvatar, null, null)
            .failUiWith(getMainActivity()) { mainActivity, exception ->
                mainActivity.showErrorMessagePopup(exception)
            }
    }

    /**
     * POSITIVE saves and leaves, NEGATIVE leaves and drops the pending choice, and any other
     * decision keeps the editor open.
     */
    private fun openSaveChangesDialog() {
        getMainActivity()?.apply {
            showPopupDialog(DecisionDialogFragment.Builder("account_profile_wizard_dialog_save_heading", "account_profile_wizard_dialog_save_btn_ok", "account_profile_wizard_dialog_save_btn_discard").build().apply {
                onDecisionListener = { _, decision ->
                    when (decision) {
                        Decision.POSITIVE -> {
                            SupercellId.sharedServices.analytics.trackEvent("Profile Picture Editor - Save Changes Dialog", "click", "Save")
                            saveChanges()
                            getMainActivity()?.backAction()
                        }
                        Decision.NEGATIVE -> getMainActivity()?.backAction()
                        else -> Unit
                    }
                }
            })
        }
    }
}
