/*
 * Builds an FAQ screen as a list of collapsible question-and-answer rows, driven entirely by
 * localization keys that share a prefix passed in as a fragment argument. onViewCreated scans
 * every local key for "<prefix>_item_heading_<n>", pairs each with a description key, sorts the
 * pairs by n and hands each to addFaqItem, which inflates a row, binds its texts and wires its
 * expand and collapse behaviour. While a row expands, its arrow rotates with the progress and the
 * page scrolls to keep it visible. Two nested back-stack entries place the fragment in navigation,
 * choosing head, navigation fragment and sizes by orientation and showProfile, and each passes its
 * own prefix.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.os.ParcelCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackNavigationFragment
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.HeadFragments
import com.sellerex.id.ui.LandscapeBackNavigationDarkFragment
import com.sellerex.id.ui.LandscapeBackNavigationFragment
import com.sellerex.id.ui.LoggedInHeadFragment
import com.sellerex.id.ui.LoggedInLandscapeHeadFragment
import com.sellerex.id.ui.LoggedInNarrowHeadFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NotLoggedInHeadFragment
import com.sellerex.id.ui.openUrl
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.isSmallScreen
import com.sellerex.id.util.CallbackSpan
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.addArgument
import com.sellerex.id.util.getDp
import com.sellerex.id.util.initSingleSubPageTabButton
import com.sellerex.id.view.ExpandableFrameLayout
import com.sellerex.id.view.SubPageTabLayout
import kotlinx.android.synthetic.main.fragment_faq_item.view.*
import kotlin.math.roundToInt

class FaqFragment : BaseFragment() {
    override val toolbarBackgroundFadeInScrollDistance: Float = getDp(20)

    /**
     * These getters dereference view with !!, so they throw if read before onCreateView or after
     * the view is destroyed.
     */
    override val toolbar: View
        get() = view!!.findViewById<RelativeLayout>(R.id.toolbar_wrapper)

    /**
     * listOfNotNull drops whichever of the two views the layout lacks, so the list may hold zero,
     * one or two entries.
     */
    override val toolbarBackgrounds: List<View>
        get() = listOfNotNull<View>(
            view!!.findViewById(R.id.toolbar_background),
            view!!.findViewById(R.id.toolbar_shadow)
        )

    override val nestedScrollView
        get() = view!!.findViewById<NestedScrollView>(R.id.faqScrollView)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)) {
            initSingleSubPageTabButton("faq_topics_heading")
        }

        // Both back-stack entries set this argument in newBodyFragment; orEmpty only covers the
        // case where the fragment is created without it.
        val faqItemPrefix = arguments?.getString(FAQ_ITEM_PREFIX)?.let { it }.orEmpty()

        val allKeys = SupercellId.sharedServices.localAssets.allLocalizationKeys()
        allKeys
            .mapNotNull { key ->
                // find all items with "<prefix>_item_heading_<index>" keys
                if (key.startsWith("${faqItemPrefix}_item_heading_")) {
                    // For "faq_topics_item_heading_3" the suffix is "3" and the index is 3; a
                    // suffix that is not a plain integer makes toInt throw and aborts building the
                    // whole list.
                    val headingIndex = key.substringAfter("${faqItemPrefix}_item_heading_").toInt()
                    var descriptionKey = "${faqItemPrefix}_item_description_${headingIndex}"
                    // A heading with no matching base description key is skipped, even when a
                    // "_phone" variant exists for it.
                    if (descriptionKey !in allKeys) return@mapNotNull null
                    // For index 2 the key "..._item_description_2_phone" replaces the base key
                    // only if it exists and the SMS_ENABLED remote flag is true; otherwise the
                    // base key checked above is kept.
                    descriptionKey = "${faqItemPrefix}_item_description_${headingIndex}_phone".let {
                        if (it in allKeys
                            && SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.SMS_ENABLED)
                        ) it else descriptionKey
                    }
                    Triple(headingIndex, key, descriptionKey)
                } else null
            }
            // sort by index
            .sortedBy { it.first }
            // generate FAQ items
            .forEachIndexed { index, (headingIndex, headingKey, descriptionKey) ->
                val linkPathName =
                    SupercellId.sharedServices.localAssets.instantString("${faqItemPrefix}_item_link_$headingIndex")

                // index counts positions after sorting, so only the top row hides its separator,
                // whatever its heading number is. A callback is built only when a "_item_link_<n>"
                // string is found; otherwise the description is shown as plain text.
                addFaqItem(headingKey, descriptionKey, index == 0, linkPathName?.let {
                    {
                        (requireActivity() as MainActivity).openUrl(it)
                    }
                })
            }
    }

    override fun onResume() {
        super.onResume()

        // Reported on every resume, so returning to this screen counts as another view.
        SupercellId.sharedServices.analytics.trackView("FAQ")
    }

    /**
     * Appends one row to faq_content. It must run after onCreateView, because it reads view with
     * !!, and rows appear in call order.
     */
    private fun addFaqItem(
        headingKey: String,
        descriptionKey: String,
        isFirst: Boolean,
        linkCallback: (() -> Unit)? = null
    ) {
        val inflater = LayoutInflater.from(context)
        // Passing faq_content as parent gives the row its layout params, while attachToRoot false
        // leaves the explicit addView below to do the attaching.
        val faqItemView = inflater.inflate(
            R.layout.fragment_faq_item, view!!.findViewById<LinearLayout>(R.id.faq_content), false
        )
        view!!.findViewById<LinearLayout>(R.id.faq_content).addView(faqItemView)

        faqItemView.rowSeparator.visibility = if (isFirst) View.GONE else View.VISIBLE

        faqItemView.titleTextView.setTextKey(headingKey)
        if (linkCallback != null) {
            // Without LinkMovementMethod the CallbackSpan would not receive taps; the span covers
            // whatever part setTextKeyLinkSpanned marks as the link.
            faqItemView.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            faqItemView.descriptionTextView.setLinksClickable(true)
            faqItemView.descriptionTextView.setTextKeyLinkSpanned(
                descriptionKey, CallbackSpan(linkCallback), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            faqItemView.descriptionTextView.setTextKey(descriptionKey)
        }

        // Events are labelled with the default English heading when one exists, so the label does
        // not depend on the user's language; otherwise the raw key is used.
        val analyticsLabel = SupercellId.sharedServices.localAssets.instantDefaultEnglishString(
            headingKey
        ) ?: headingKey
        faqItemView.titleRow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the title row toggles the description container and logs one analytics
                // event per tap, whether the row opens or closes.
                faqItemView.descriptionContainer.toggle()

                SupercellId.sharedServices.analytics
                    .trackEvent("Help & FAQ", "FAQ Items", analyticsLabel)
            }
        })
        // The arrow angle is 90° at progress 0. At progress 1 it is -90° in left-to-right layouts
        // and 270° in right-to-left ones, because direction flips the sign of the 180° sweep.
        faqItemView.descriptionContainer.onStateChangeListener = { progress, state ->
            val direction =
                if (ViewCompat.getLayoutDirection(faqItemView) == ViewCompat.LAYOUT_DIRECTION_RTL) -1f else 1f
            faqItemView.titleArrow.rotation = 90f - (direction * 180f * progress)
            if (state == ExpandableFrameLayout.State.EXPANDING) {
                // Scrolling happens only while expanding, never while collapsing. The container's
                // bottom padding is passed as a margin so the expanded row is not left under that
                // padding.
                scrollToShow(
                    scrollView = view!!.findViewById(R.id.faqScrollView),
                    targetView = faqItemView,
                    bottomMargin = view!!.findViewById<FrameLayout>(R.id.faqContainer).paddingBottom,
                    progress = progress
                )
            }
        }
    }

    /**
     * Back-stack entry that opens this screen with the "faq_topics" prefix. When showProfile is
     * set, it borrows panel margin, head width and head fragment from ProfileV1Fragment.
     */
    data class BackStackEntryV1(val showProfile: Boolean) : BackStack.Entry(), KParcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // showProfile is written as one byte, 1 or 0. The Parcel constructor reads it back,
            // treating any non-zero byte as true, so both must stay in the same order and format.
            dest.writeByte(if (showProfile) 1 else 0)
        }

        constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        override val slideOnEnter get() = true

        /**
         * The class literal is widened to Class<out BaseFragment>, which FaqFragment satisfies as
         * a BaseFragment subclass.
         */
        @Suppress("unchecked_cast")
        override val bodyFragmentClass get() = FaqFragment::class.java as Class<out BaseFragment>

        /**
         * Icon rain appears only on mobile landscape and only when no profile is shown.
         */
        override fun shouldHeadShowIconRain(mainActivity: MainActivity) =
            mainActivity.resources.isMobileLandscape() && !showProfile

        /**
         * Without a profile the panel starts at the left edge, so the margin is 0.
         */
        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int =
            if (showProfile) ProfileV1Fragment.BackStackEntry.panelLeftMargin(
                rootWidth, leftInset, rightInset
            ) else
                0

        /**
         * The head height is a fixed 150 dp plus the top inset, regardless of screen size or
         * showProfile.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ) = topInset + getDp(150).roundToInt()

        override fun headWidth(
            mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int
        ) =
            if (showProfile) ProfileV1Fragment.BackStackEntry.headWidth(
                contentAreaWidth, startInset, endInset
            ) else
                super.headWidth(mainActivity, contentAreaWidth, startInset, endInset)

        override fun navigationFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape()) LandscapeBackNavigationDarkFragment::class.java else
                BackNavigationFragment::class.java

        /**
         * In mobile landscape the head follows showProfile; every other configuration uses
         * NotLoggedInHeadFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape()) {
                if (showProfile) ProfileV1Fragment.HeadFragment::class.java else AuthenticationFragment.HeadFragment::class.java
            } else {
                NotLoggedInHeadFragment::class.java
            }

        override fun newBodyFragment(mainActivity: MainActivity) =
            super.newBodyFragment(mainActivity).addArgument(FAQ_ITEM_PREFIX, "faq_topics")

        companion object {
            // @JvmField exposes CREATOR as a plain static field, which is where Android's
            // Parcelable mechanism looks for it.
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntryV1> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntryV1(parcel)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntryV1>(size)
            }
        }
    }

    /**
     * Entry that opens this screen with the "faq_topics_v2" prefix. It sizes and chooses heads by
     * screen class and uses LoggedInLandscapeHeadFragment for profile layouts.
     */
    data class BackStackEntry(val showProfile: Boolean) : BackStack.Entry(), KParcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // ParcelCompat writes and reads the flag as a boolean; the constructor below must read
            // exactly what this writes.
            ParcelCompat.writeBoolean(dest, showProfile)
        }

        constructor(parcel: Parcel) : this(ParcelCompat.readBoolean(parcel))

        override val slideOnEnter get() = true

        @Suppress("unchecked_cast")
        override val bodyFragmentClass get() = FaqFragment::class.java as Class<out BaseFragment>

        override fun shouldHeadShowIconRain(mainActivity: MainActivity) =
            mainActivity.resources.isMobileLandscape() && !showProfile

        /**
         * The blue gradient is hidden only in mobile landscape with a profile shown.
         */
        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity) =
            !mainActivity.resources.isMobileLandscape() || !showProfile

        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int =
            if (showProfile) LoggedInLandscapeHeadFragment.panelLeftMargin(
                rootWidth,
                leftInset,
                rightInset
            ) else 0

        /**
         * The top inset is added to either the narrow or the wide head height, chosen by
         * isSmallScreen.
         */
        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ) = topInset + if (mainActivity.resources.isSmallScreen()) {
            HeadFragments.narrowHeight.roundToInt()
        } else {
            HeadFragments.wideHeight.roundToInt()
        }

        override fun headWidth(
            mainActivity: MainActivity, contentAreaWidth: Int, startInset: Int, endInset: Int
        ) =
            if (showProfile) LoggedInLandscapeHeadFragment.headWidth(
                contentAreaWidth,
                startInset,
                endInset
            ) else
                super.headWidth(mainActivity, contentAreaWidth, startInset, endInset)

        /**
         * In mobile landscape, the light back navigation is used with a profile and the dark one
         * without; other configurations use BackNavigationFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape()) {
                if (showProfile) LandscapeBackNavigationFragment::class.java else LandscapeBackNavigationDarkFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }

        /**
         * Landscape is checked first, so a small screen in mobile landscape still gets a landscape
         * head. For example, portrait on a small screen with showProfile gives
         * LoggedInNarrowHeadFragment, while any portrait case without a profile gives
         * NotLoggedInHeadFragment.
         */
        override fun headFragmentClass(mainActivity: MainActivity) =
            if (mainActivity.resources.isMobileLandscape() && showProfile) {
                LoggedInLandscapeHeadFragment::class.java
            } else if (mainActivity.resources.isMobileLandscape() && !showProfile) {
                AuthenticationFragment.HeadFragment::class.java
            } else if (mainActivity.resources.isSmallScreen() && showProfile) {
                LoggedInNarrowHeadFragment::class.java
            } else if (!mainActivity.resources.isSmallScreen() && showProfile) {
                LoggedInHeadFragment::class.java
            } else {
                NotLoggedInHeadFragment::class.java
            }

        override fun newBodyFragment(mainActivity: MainActivity) =
            super.newBodyFragment(mainActivity).addArgument(FAQ_ITEM_PREFIX, "faq_topics_v2")

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

    companion object {
        /**
         * Argument key shared by both entries' newBodyFragment and the read in onViewCreated.
         */
        private const val FAQ_ITEM_PREFIX = "faqItemPrefix"
    }
}
