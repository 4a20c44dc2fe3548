package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.setProfileImage
import com.sellerex.id.util.dp
import com.sellerex.id.util.storage.ProfileData

/**
 * Head heights of the portrait logged-in screens, in pixels.
 */
object HeadFragments {
    val wideHeight: Float get() = 130.dp
    val narrowHeight: Float get() = 90.dp
}

/**
 * Portrait head of the logged-in screens: the player's picture and name.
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
