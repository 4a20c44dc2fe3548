package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.util.dp
import com.sellerex.id.util.storage.ProfileData
import kotlin.math.roundToInt

/**
 * Head heights of the portrait logged-in screens, in pixels, and the entry those screens share.
 */
object HeadFragments {
    val wideHeight: Float get() = 130.dp
    val narrowHeight: Float get() = 90.dp

    /**
     * An entry shown under the logged-in head: the portrait head (narrow on small screens) with the
     * blue gradient, or the landscape head beside the panel. Each entry still picks its own
     * navigation.
     */
    abstract class LoggedInHeadBackStackEntry : BackStack.Entry() {

        override fun shouldHeadShowBlueGradient(mainActivity: MainActivity): Boolean {
            return !mainActivity.resources.isMobileLandscape
        }

        override fun panelLeftMargin(
            mainActivity: MainActivity,
            rootWidth: Int,
            leftInset: Int,
            rightInset: Int
        ): Int {
            return LoggedInLandscapeHeadFragment.panelLeftMargin(rootWidth, leftInset, rightInset)
        }

        override fun headHeight(
            mainActivity: MainActivity,
            contentAreaHeight: Int,
            topInset: Int,
            bottomInset: Int
        ): Int {
            // The height is rounded before adding the inset, e.g. topInset 24 and a head height of
            // 56.4 give 24 + 56 = 80.
            val height = if (mainActivity.resources.isSmallScreen) {
                HeadFragments.narrowHeight.roundToInt()
            } else {
                HeadFragments.wideHeight.roundToInt()
            }
            return topInset + height
        }

        override fun headWidth(
            mainActivity: MainActivity,
            contentAreaWidth: Int,
            startInset: Int,
            endInset: Int
        ): Int {
            return LoggedInLandscapeHeadFragment.headWidth(contentAreaWidth, startInset, endInset)
        }

        override fun headFragmentClass(mainActivity: MainActivity): Class<out BaseFragment> {
            // Landscape is checked first, so a small screen in landscape still gets the landscape
            // head.
            return when {
                mainActivity.resources.isMobileLandscape -> LoggedInLandscapeHeadFragment::class.java
                mainActivity.resources.isSmallScreen -> LoggedInNarrowHeadFragment::class.java
                else -> LoggedInHeadFragment::class.java
            }
        }
    }
}

/**
 * Portrait head of the logged-in screens: the player's picture and name. As on the landscape head,
 * the picture opens the picture editor; its settings and messages buttons push those screens over
 * the current one, so their back button returns to it.
 */
open class LoggedInHeadFragment : BaseFragment() {
    protected open val layoutId: Int = R.layout.fragment_head_logged_in

    private val onProfileChange: (ProfileData?) -> Unit = { data ->
        val profile = data?.profile
        view?.findViewById<ImageView>(R.id.head_profile_image)?.setProfileImage(profile?.image)
        view?.findViewById<TextView>(R.id.head_profile_name)?.text =
                profile?.name ?: SupercellId.sharedServices.emailOrPhoneNumber
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.head_profile_image).apply {
            // The tap sound is played by onProfileImageClick.
            isSoundEffectsEnabled = false
            setOnClickListener { LoggedInLandscapeHeadFragment.onProfileImageClick(mainActivity) }
        }
        // Not again over the screen that the button opened.
        view.findViewById<View>(R.id.head_settings_button).setOnClickListener {
            mainActivity?.takeUnless { it.backStackEntries.lastOrNull() is SettingsFragment.BackStackEntry }?.push(SettingsFragment.BackStackEntry())
        }
        view.findViewById<View>(R.id.head_messages_button).setOnClickListener {
            mainActivity?.takeUnless { it.backStackEntries.lastOrNull() is MessagesFragment.BackStackEntry }?.push(MessagesFragment.BackStackEntry())
        }

        SupercellId.sharedServices.profile.onNextUi(onProfileChange)
    }

    override fun onDestroyView() {
        SupercellId.sharedServices.profile.unsubscribeOnNext(onProfileChange)

        super.onDestroyView()
    }
}

/**
 * The logged-in head for small screens.
 */
class LoggedInNarrowHeadFragment : LoggedInHeadFragment() {
    override val layoutId: Int = R.layout.fragment_head_logged_in_narrow
}

/**
 * Head of the screens shown before logging in.
 */
class NotLoggedInHeadFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
    }
}

/**
 * No head: the entry gives it no height.
 */
class NoneHeadFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View(inflater.context)
    }
}
