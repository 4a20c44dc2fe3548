/*
 * Shows the sign-in entry screen, made of a body with login and register actions, a head view, and
 * a navigation bar on layouts other than mobile landscape. BackStackEntry describes the screen to
 * the back stack. Its parcelable showBackButton flag decides whether the body toolbar and the
 * navigation fragment show a back button or a logo, and it also supplies the head height. Taps on
 * login, the register link and FAQ push further entries onto the MainActivity, and FAQ taps and
 * each resume report to analytics. NavigationFragment registers its transition views before
 * calling super.onViewCreated, then fades its views in once they are laid out.
 */
package com.sellerex.id.ui.authentication

import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.linear
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.NavigationBaseFragment
import com.sellerex.id.ui.backStackEntry
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.ui.isMobileLandscape
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.ui.remoteassets.setTextKeyLinkSpanned
import com.sellerex.id.util.CallbackSpan
import com.sellerex.id.util.KParcelable
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.dp
import com.sellerex.id.util.springEntry

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

class AuthenticationFragment : BaseFragment() {

    data class BackStackEntry(val showBackButton: Boolean = false) :
            BackStack.Entry(), KParcelable {
        /**
         * Restores the entry from the single byte written by writeToParcel, where any nonzero byte
         * reads as true, so the two must stay in step.
         */
        constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte())

        /**
         * Slide-in on enter follows the back button flag, so an entry built with the default false
         * does not slide.
         */
        override val slideOnEnter = showBackButton

        override val shouldDelayBodyAnimation = true

        override val bodyFragmentClass: Class<out BaseFragment> =
                AuthenticationFragment::class.java

        override fun headFragmentClass(mainActivity: MainActivity) =
                HeadFragment::class.java

        override fun headHeight(
                mainActivity: MainActivity,
                contentAreaHeight: Int,
                topInset: Int,
                bottomInset: Int
        ): Int  = headHeight(contentAreaHeight, topInset, bottomInset)

        override fun shouldHeadShowIconRain(mainActivity: MainActivity): Boolean = true

        /**
         * On mobile landscape the base class's navigation fragment is used instead of this
         * screen's NavigationFragment.
         */
        override fun navigationFragmentClass(mainActivity: MainActivity) =
                if (mainActivity.resources.isMobileLandscape) {
                    super.navigationFragmentClass(mainActivity)
                } else {
                    NavigationFragment::class.java
                }

        /**
         * Writes one byte, 1 for true and 0 for false, which is the only state the Parcel
         * constructor reads back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte(if (showBackButton) 1.toByte() else 0.toByte())
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry = BackStackEntry(source)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }

            /**
             * Example at one pixel per dp: contentAreaHeight 800, topInset 24 and bottomInset 16
             * give available 760 and height 520. The minimum is 65 + 695/2 = 412 and the maximum
             * is 760*2/3 = 506, so 520 is clamped to 506 and the method returns 24 + 506 = 530.
             */
            fun headHeight(contentAreaHeight: Int, topInset: Int, bottomInset: Int): Int {
                val topBoundaryExtent = 65.dp.roundToInt()

                val availableHeight = contentAreaHeight - topInset - bottomInset

                val footballSize = 240.dp.roundToInt()

                val height = availableHeight - footballSize

                val minAvailableHeight = topBoundaryExtent +
                        (availableHeight - topBoundaryExtent) / 2

                // Multiplying before dividing keeps integer truncation to a single step.
                val maxAvailableHeight = availableHeight * 2 / 3

                // Clamp between the minimum and maximum, the minimum taking precedence
                return topInset + when {
                    // When space is small the minimum can exceed the maximum; with available 150
                    // the minimum is 107 and the maximum is 100, and this branch yields 107.
                    height < minAvailableHeight -> minAvailableHeight
                    height > maxAvailableHeight -> maxAvailableHeight
                    else -> height
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_authentication, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getMainActivity can be null once the fragment is detached, and the tap then does
        // nothing.
        requireView().findViewById<Button>(R.id.loginButton).setOnClickListener {
            getMainActivity()?.let { mainActivity ->
                mainActivity.push(mainActivity.loginFlowBackStackEntry())
            }
        }

        // LinkMovementMethod is what routes touches to the CallbackSpan, and the transparent
        // highlight hides the tint a tapped link would otherwise show.
        requireView().findViewById<TextView>(R.id.register).movementMethod =
                LinkMovementMethod.getInstance()

        requireView().findViewById<TextView>(R.id.register).highlightColor = Color.TRANSPARENT

        // The link part of the text pushes the register flow.
        requireView().findViewById<TextView>(R.id.register).setTextKeyLinkSpanned(
                "start_register_description",
                CallbackSpan {
                    getMainActivity()?.let { mainActivity ->
                        mainActivity.push(mainActivity.registerFlowBackStackEntry())
                    }
                },
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A missing entry, or one of another type, counts as false, so the logo shows rather than
        // the back button.
        val showBackButton = backStackEntry<BackStackEntry>()?.showBackButton == true

        // Safe calls skip these toolbar views whenever findViewById returns null for them in the
        // inflated layout.
        requireView().findViewById<ImageButton>(R.id.toolbar_back_button)?.let {
            it.visibility = if (showBackButton) View.VISIBLE else View.GONE
            it.setOnClickListener(::handleBackAction)
        }

        requireView().findViewById<ImageView>(R.id.toolbar_logo)?.let {
            it.visibility = if (!showBackButton) View.VISIBLE else View.GONE
        }

        // Pushes the FAQ entry chosen by faqBackStackEntry at tap time and logs the same event as
        // the navigation bar's FAQ button.
        requireView().findViewById<Button>(R.id.toolbar_faq_button)?.setOnClickListener {
            getMainActivity()?.push(faqBackStackEntry)
            SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen is counted again as a view.
        SupercellId.sharedServices.analytics.trackView("Authentication")
    }


    companion object {
        /**
         * The getter re-reads socialFeatureEnabled on each access, so the FAQ variant matches the
         * configuration at the moment of the tap.
         */
        private val faqBackStackEntry: BackStack.Entry get() = if(SupercellId.sharedServices.configuration.socialFeatureEnabled){
            FaqFragment.BackStackEntry(false)
        } else {
            FaqFragment.BackStackEntryV1(false)
        }
    }
    class HeadFragment : BaseFragment() {
        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_authentication_head, container, false)
        }
    }

    class NavigationFragment : NavigationBaseFragment() {
        /**
         * Looked up from the current view on each access, so it is null before the view exists and
         * after it is destroyed.
         */
        override val closeButton: View? get() = view?.findViewById(R.id.navigation_close_button)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_authentication_navigation, container, false)
        }

        /**
         * This fragment sets up its listeners and registers its transition views before handing
         * off to super.onViewCreated at the end.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val showBackButton = backStackEntry<BackStackEntry>()?.showBackButton == true
            requireView().findViewById<ImageButton>(R.id.navigation_back_button).let {
                it.visibility = if (showBackButton) View.VISIBLE else View.GONE
                it.setOnClickListener(::handleBackAction)
            }
            requireView().findViewById<ImageView>(R.id.navigation_logo).let {
                it.visibility = if (!showBackButton) View.VISIBLE else View.GONE
            }
            requireView().findViewById<Button>(R.id.faqButton).setOnClickListener {
                getMainActivity()?.push(faqBackStackEntry)
                SupercellId.sharedServices.analytics.trackEvent("Authentication", "click", "FAQ")
            }
            // Only the one of back button or logo that is visible is included, and listOfNotNull
            // drops closeButton when it is null.
            setTransitionViews(
                    listOfNotNull(
                            if (showBackButton) {
                                requireView().findViewById<ImageButton>(R.id.navigation_back_button)
                            } else {
                                requireView().findViewById<ImageView>(R.id.navigation_logo)
                            },
                            closeButton,
                            requireView().findViewById<View>(R.id.navigation_divider),
                            requireView().findViewById<Button>(R.id.faqButton),
                            requireView().findViewById<View>(R.id.faqButtonDivider),
                    )
            )
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * The logo, divider, FAQ button and its divider start fully transparent, then each fades
         * to opaque once laid out, after a 900 ms delay and over 300 ms on a linear curve.
         */
        override fun animateEntry(view: View) {
            listOf<View>(
                    requireView().findViewById<ImageView>(R.id.navigation_logo),
                    requireView().findViewById<View>(R.id.navigation_divider),
                    requireView().findViewById<Button>(R.id.faqButton),
                    requireView().findViewById<View>(R.id.faqButtonDivider),
            ).forEach { view ->
                view.alpha = 0f
                view.afterLaidOut {
                    // Layout may finish after the fragment has been removed, and then the fade is
                    // skipped.
                    if (!isAdded) return@afterLaidOut

                    val fadeInAnimationDelay = 900
                    val fadeInDuration = 300

                    view.animate()
                            .alpha(1f)
                            .setStartDelay(fadeInAnimationDelay.toLong())
                            .setDuration(fadeInDuration.toLong())
                            .setInterpolator(linear)
                            .start()
                }
            }
            closeButton?.let {
                val longDelayMs = 700.toLong()
                val shortDelayMs = 500.toLong()

                // The close button springs in after 700 ms on mobile landscape and after 500 ms
                // otherwise.
                it.springEntry(if (resources.isMobileLandscape) longDelayMs else shortDelayMs)
            }
        }

        companion object {
            /**
             * A static set holding only the close button's id.
             */
            @JvmField
            val sharedElements = setOf(
                R.id.navigation_close_button
            )
        }
    }
}
