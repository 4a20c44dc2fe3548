/*
 * The activity hosts the account UI as a panel made of a head area, drawn by a
 * HeadBackgroundDrawable, and a body whose screens come from a BackStack of entries. onCreate
 * either restores the stack from saved state or builds it in createBackstackEntries from the
 * presentation info and the account and login state. It then animates the panel in, or on
 * recreation lays it out at once, and registers for configuration callbacks. After each transition
 * the stack calls animatePanelChange, which reads the new top entry to animate margins, head size
 * and head background. push, replace and resetTo swap in a maintenance screen while maintenance
 * mode is on, and the companion keeps a weak reference to the one live instance.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.getBezierEaseInOut
import com.sellerex.id.constants.getBezierEaseInOutStrong
import com.sellerex.id.drawable.HeadBackgroundDrawable
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment
import com.sellerex.id.ui.ingame.invite.IngameInviteToPlayFragment
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.messages.MessagesFragment
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.profile_v1.ProfileV1Fragment
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.ui.register.RegisterFlowFragment
import com.sellerex.id.ui.settings.SettingsFragment
import com.sellerex.id.ui.tutorial.TutorialFragment
import com.sellerex.id.ui.youngplayer.login.YoungPlayerLoginFlowFragment
import com.sellerex.id.ui.youngplayer.register.YoungPlayerRegisterFlowFragment
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getMarginLayoutParams
import com.sellerex.id.util.subscribeUiWith

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_main.*

import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Configuration callbacks (maintenance mode, forced social disable) rebuild the stack through
 * resetTo, so they obey the same maintenance filtering as user navigation.
 */
class MainActivity : AppCompatActivity(), SupercellId.ConfigurationListener {
    /**
     * Taken from saved state first and from the launch intent second; reset sets it to null so
     * that createBackstackEntries falls through to its default branch.
     */
    internal var presentationInfo: PresentationInfo? = null
        private set
    /**
     * Lazy, so the listener is only created when onCreate registers it in mobile landscape.
     */
    private val systemWindowInsetsChangedListener by lazy { SystemWindowInsetsChangedListener(this) }

    /**
     * Zero in any landscape or tablet layout, and also when the stack is empty; otherwise the top
     * entry decides from the root height and the top and bottom insets. updatePanelMargin,
     * headCornerRadius and headHeight all read it.
     */
    internal val panelTopMargin: Int
        get() {
            val resources = resources

            if (isLandscape(resources) || isSortOfATablet(resources)) {
                return 0
            }

            val stackEntry = backStack.peek()?: return 0
            return stackEntry.panelTopMargin(this, root_layout.height, root_layout.systemWindowInsets.top, root_layout.systemWindowInsets.bottom)
        }

    /**
     * Nonzero only in mobile landscape, where the top entry decides how far the panel is pushed in
     * from the left edge; currentPanelIsFullscreen depends on it.
     */
    internal val panelLeftMargin: Int
        get() {
            val resources = resources

            if (!isMobileLandscape(resources)) {
                return 0
            }

            val stackEntry = backStack.peek()?: return 0
            return stackEntry.panelLeftMargin(this, root_layout.width, root_layout.systemWindowInsets.left, root_layout.systemWindowInsets.right)
        }

    /**
     * A panel offset from the top gets 12dp rounded head corners, and a panel flush with the top
     * gets square ones.
     */
    internal val headCornerRadius: Float
        get() = if (panelTopMargin == 0) { 0f } else { getDp(12) }

    /**
     * In mobile landscape the head is widened by its shadow width; onCreate applies this as a
     * negative margin plus padding, and headWidth and maxIconRainWidth add it to their results.
     */
    private val headExtraWidth: Int
        get() = if (isMobileLandscape(resources)) { headShadowWidth } else { 0 }

    private val headShadowWidth by lazy { resources.getDimensionPixelSize(R.dimen.head_shadow_width) }

    /**
     * The absolute value is used, so the dimension resource may carry either sign; onCreate pulls
     * the body up by this amount and pads it back, so the body overlaps the head without moving
     * its content.
     */
    private val bodyExtraHeight: Int
        get() = if (isMobileLandscape(resources)) {
            0
        } else {
            Math.abs(resources.getDimensionPixelSize(R.dimen.body_overdraw))
        }

    /**
     * Read from remote configuration on every access rather than cached, so navigation always
     * checks the current value.
     */
    internal val maintenanceMode: Boolean
        get() = SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.MAINTENANCE)

    val backStackEntries: List<BackStack.Entry>
        get() = backStack.entries

    val backStackSize: Int
        get() = backStack.entries.size

    /**
     * True whenever the left margin is zero, which covers every layout except mobile landscape
     * with an offset panel.
     */
    val currentPanelIsFullscreen: Boolean
        get() = panelLeftMargin == 0

    val bodyDimmer: View
        get() = body_dimmer

    /**
     * Uses the authentication entry's head height for the full root size, independent of whichever
     * entry is on top.
     */
    val maxIconRainHeight: Int
        get() = AuthenticationFragment.BackStackEntry.headHeight(root_layout.height, root_layout.systemWindowInsets.top, root_layout.systemWindowInsets.bottom)

    /**
     * The insets are passed as start then end: in LTR with left inset 40 and right inset 0 the
     * call receives (width, 40, 0), and in RTL it receives (width, 0, 40).
     */
    val maxIconRainWidth: Int
        get() = BackStack.Entry.defaultHeadWidth(
                root_layout.width,
                if (ViewCompat.getLayoutDirection(root_layout) == ViewCompat.LAYOUT_DIRECTION_RTL) { root_layout.systemWindowInsets.right } else { root_layout.systemWindowInsets.left },
                if (ViewCompat.getLayoutDirection(root_layout) == ViewCompat.LAYOUT_DIRECTION_RTL) { root_layout.systemWindowInsets.left } else { root_layout.systemWindowInsets.right }
        ) + headExtraWidth

    /**
     * Null when the stack is empty, and callers then leave the head size alone. The top inset is
     * reduced by the top margin because the margin already covers part of it: with inset 24 and
     * margin 60 the entry sees 0, and with margin 10 it sees 14.
     */
    internal val headHeight: Int?
        get() {
            val stackEntry = backStack.peek()?: return null

            return stackEntry.headHeight(
                    this,
                    root_layout.height - panelTopMargin,
                    Math.max(0, root_layout.systemWindowInsets.top - panelTopMargin),
                    root_layout.systemWindowInsets.bottom
            )
        }

    /**
     * Like headHeight, but horizontal: the left inset is reduced by the left margin, the pair is
     * swapped into start and end order under RTL, and the extra shadow width is added.
     */
    internal val headWidth: Int?
        get() {
            val stackEntry = backStack.peek()?: return null
            val panelLeftMargin = panelLeftMargin

            val left = Math.max(0, root_layout.systemWindowInsets.left - panelLeftMargin)
            val right = root_layout.systemWindowInsets.right
            val layoutRtl = ViewCompat.getLayoutDirection(root_layout) == ViewCompat.LAYOUT_DIRECTION_RTL

            return stackEntry.headWidth(this, root_layout.width - panelLeftMargin, if (layoutRtl) { right } else { left }, if (layoutRtl) { left } else { right }) + headExtraWidth
        }
    /**
     * Set as the background of head_background in onCreate; its padding follows the head's padding
     * through headLayoutChangeListener.
     */
    internal val headBackground by lazy { HeadBackgroundDrawable(this) }

    /**
     * Both animators are kept so that the next panel change can cancel the one still running
     * before it starts its own.
     */
    private var fullScreenAnimator: Animator? = null
    private var panelSizeAnimator: Animator? = null
    internal var lastSystemWindowInsets: Rect? = null
    /**
     * Copies the head's padding to the background drawable after every layout, so the drawable's
     * content area follows the head, including the extra right padding added in mobile landscape.
     */
    private val headLayoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
        ) {
            headBackground.setPadding(head.paddingLeft, head.paddingTop, head.paddingRight, head.paddingBottom)
        }
    }
    /**
     * Built once on first use; finishWithAnimation starts it.
     */
    private val dismissAnimator by lazy { createDismissAnimator(this) }

    /**
     * Used as a set whose keys are held weakly: the value 0 carries no meaning, and listeners that
     * nothing else references drop out without being unregistered.
     */
    private val dialogDismissListeners = WeakHashMap<DialogDismissListener, Int>()

    companion object {
        // The same key is used for the launch intent extra and for the saved instance state.
        const val INFO = "INFO"
        // Carries the launching activity's requested orientation so this activity can open in the
        // same one.
        private const val ORIENTATION = "ORIENTATION"
        const val TutorialUrl = "https://youtu.be/VymLtGx_itc"

        // Weak, so the static field never keeps a destroyed activity alive.
        private var _currentInstance: WeakReference<com.sellerex.id.ui.MainActivity>? = null

        val currentInstance
            get() = _currentInstance?.get()

        // Passing null clears the reference without finishing the instance it held.
        private fun setCurrentInstance(value: com.sellerex.id.ui.MainActivity?) {
            // Only one instance is kept; an older one gets finished
            _currentInstance?.get()?.let {
                if (it != value) {
                    it.finish()
                }
            }

            _currentInstance = if (value != null) {
                WeakReference(value)
            } else {
                null
            }
        }

        @JvmStatic
        internal fun getIntent(activity: Activity, presentationInfo: PresentationInfo?): Intent {
            val intent = Intent(activity, com.sellerex.id.ui.MainActivity::class.java)
            intent.putExtra(ORIENTATION, activity.requestedOrientation)
            intent.putExtra(INFO, presentationInfo)
            return intent
        }
    }

    private lateinit var backStack: BackStack

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before the initialization check, so an older instance is finished even when this
        // one then exits early.
        setCurrentInstance(this)

        super.onCreate(savedInstanceState)

        // Without initialization the activity is dismissed without animation and every later setup
        // step is skipped.
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::onCreate called!")
            SupercellId.dismissWithoutAnimation(this)
            return
        }

        setContentView(R.layout.activity_main)

        // The environment label is shown only when the configuration does not point at production.
        if (!SupercellId.sharedServices.configuration.productionScidEnabled) {
            envTextView.visibility = View.VISIBLE
        }

        ViewCompat.setBackground(head_background, headBackground)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Use a software layer on low API levels
            head_background.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // Lets the root layout react to changes in the panel's layout.
        panel.addOnLayoutChangeListener(root_layout.layoutChangeListener)
        head.addOnLayoutChangeListener(headLayoutChangeListener)

        // The caller's orientation is applied on every API level except 26.
        if (intent.hasExtra(ORIENTATION) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = intent.getIntExtra(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // In mobile landscape the window goes fullscreen and the keyboard pans the content; in
        // other layouts the keyboard resizes the window instead.
        if (isMobileLandscape(resources)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        presentationInfo = savedInstanceState?.getParcelable(INFO)?: intent.getParcelableExtra(INFO)

        // Saved state restores the previous stack, and otherwise a new one is built from
        // createBackstackEntries; in both cases animatePanelChange becomes the stack's callback
        // after each change.
        backStack = (savedInstanceState?.let {
            it.getBackStack(
                    this,
                    supportFragmentManager,
                    this::animatePanelChange)
        }?: BackStack(this, supportFragmentManager, this::animatePanelChange, *createBackstackEntries()))
        // Assigned before initialize: entries ask the activity for the stack while their
        // fragments are created.
        backStack.initialize()

        // A fresh start animates the panel in, while a recreated activity sets margins and head
        // size directly.
        if (savedInstanceState == null) {
            backStack.animateEnter()
            animatePanelAppearance()
        } else {
            setupPanelHeight()
        }

        // May replace the stack with onboarding once the profile has loaded.
        getProfileIfNeeded()

        SupercellId.addConfigurationListener(this)

        // In mobile landscape the head is widened by its shadow width
        if (headExtraWidth > 0) {
            head.getMarginLayoutParams()?.apply {
                rightMargin = -headExtraWidth
            }

            head.setPadding(
                    head.paddingLeft,
                    head.paddingTop,
                    head.paddingRight + headExtraWidth,
                    head.paddingBottom
            )

            head_background.getMarginLayoutParams()?.apply {
                rightMargin = headExtraWidth
            }
        }

        if (bodyExtraHeight > 0) {
            body.getMarginLayoutParams()?.apply {
                topMargin = -bodyExtraHeight
            }

            body.setPadding(
                    body.paddingLeft,
                    body.paddingTop + bodyExtraHeight,
                    body.paddingRight,
                    body.paddingBottom
            )
        }

        // Only when the layout has a close button does tapping it dismiss the whole UI.
        close_panel?.let {
            it.setOnClickListener { SupercellId.dismiss() }
        }

        // The insets listener is registered only in mobile landscape, and onDestroy removes it in
        // every case.
        if (isMobileLandscape(resources)) {
            root_layout.addOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        }
    }

    /**
     * Skipped in maintenance mode, for the Login and ProfileSelector presentations, when logged
     * out, or when social features are off. When the loaded profile needs onboarding, the
     * onboarding flow takes over; on a load error a popup is shown, and closing it resets to a
     * freshly built stack.
     */
    private fun getProfileIfNeeded(skipOnboardingIntro: Boolean = false) {
        if (!SupercellId.remoteConfiguration.getBoolean(RemoteConfiguration.MAINTENANCE) &&
                presentationInfo != PresentationInfo.Login &&
                presentationInfo != PresentationInfo.ProfileSelector &&
                SupercellId.sharedServices.isLoggedIn &&
                SupercellId.sharedServices.configuration.socialFeatureEnabled) {
            SupercellId.sharedServices.profile.profile.subscribeUiWith(this, { activity: MainActivity, profile: IdProfile ->
                if (profile.needsOnboarding) {
                    activity.showOnboardingIfNeeded(profile, skipOnboardingIntro, showInviteFriends = profile.isIngame)
                }
            }, { activity: MainActivity, error: Exception ->
                activity.showErrorMessagePopup(error) { activity.resetTo(*activity.createBackstackEntries()) }
            })
        }
    }

    /**
     * Does nothing while finishing or when onboarding is already the root entry; otherwise the
     * whole stack is replaced by an onboarding entry that receives the current entries.
     */
    internal fun showOnboardingIfNeeded(profile: IdProfile, skipIntro: Boolean, showInviteFriends: Boolean) {
        if (isFinishing) {
            return
        }

        val firstOnboarding = backStackEntries.firstOrNull()
        if (firstOnboarding is OnboardingFlowFragment.BackStackEntry) {
            return
        }

        if (profile.needsOnboarding) {
            resetTo(OnboardingFlowFragment.BackStackEntry(profile, backStackEntries, skipIntro, showInviteFriends))
        }
    }

    /**
     * Picks the initial screens. For example, with a game account token, a showable account,
     * social features on and presentationInfo set to AddFriends, the result is the single in-game
     * add-friends entry; with no token, no accounts and no pending login, it is a lone login flow.
     */
    private fun createBackstackEntries(): Array<BackStack.Entry> {
        return when (presentationInfo) {
            // Forced login: with no local or shared accounts only the login flow is shown, and
            // otherwise the profile selector, with the login flow on top when a login is pending.
            PresentationInfo.Login -> {
                if (SupercellId.sharedServices.sharedAccounts.isEmpty() && SupercellId.accounts.isEmpty()) {
                    arrayOf(loginFlowBackStackEntry(SupercellId.pendingLogin, true))
                } else {
                    SupercellId.pendingLogin?.let {
                        arrayOf(ProfileSelectorFragment.BackStackEntry(isForcedLogin = true), loginFlowBackStackEntry(it, forcedLogin = true))
                    }?: arrayOf(ProfileSelectorFragment.BackStackEntry(isForcedLogin = true))
                }
            }
            // The selector's forced-login flag is set only when a game account token exists and
            // the current account can show a profile.
            PresentationInfo.ProfileSelector -> {
                val account = com.sellerex.id.SupercellId.sharedServices.currentAccount
                val shouldShowCloseButton = com.sellerex.id.SupercellId.sharedServices.configuration.hasGameAccountToken && account != null && account.canShowProfile
                arrayOf(ProfileSelectorFragment.BackStackEntry(isForcedLogin = shouldShowCloseButton))
            }
            else -> {
                // With a game account token and a showable account, social features decide between
                // the v1 profile and the screens for the requested presentation.
                if (SupercellId.sharedServices.configuration.hasGameAccountToken) {
                    val account = SupercellId.sharedServices.currentAccount
                    if (account != null && account.canShowProfile) {
                        if (!SupercellId.sharedServices.configuration.socialFeatureEnabled) {
                            arrayOf(ProfileV1Fragment.BackStackEntry())
                        } else {
                            when (presentationInfo) {
                                is PresentationInfo.InviteToPlay -> {
                                    arrayOf(IngameInviteToPlayFragment.BackStackEntry((presentationInfo as PresentationInfo.InviteToPlay).type, (presentationInfo as PresentationInfo.InviteToPlay).payload))
                                }
                                PresentationInfo.AddFriends -> {
                                    arrayOf(IngameAddFriendsFragment.BackStackEntry())
                                }
                                PresentationInfo.IngameFriends -> {
                                    arrayOf(ProfileFragment.BackStackEntry(),
                                            InviteFriendsFragment.BackStackEntry(),
                                            IngameFriendsFragment.BackStackEntry()
                                    )
                                }
                                else -> {
                                    createLoggedInProfileStack(presentationInfo)
                                }
                            }
                        }
                    } else {
                        // Without a showable account the order of precedence is pending login,
                        // then pending registration, then the unfinished tutorial, then plain
                        // authentication or profile selection; known accounts put the selector
                        // below the flow in place of authentication.
                        val pendingLogin = SupercellId.pendingLogin
                        val pendingRegistration = SupercellId.pendingRegistration

                        if (pendingLogin != null) {
                            if (SupercellId.accounts.isEmpty() && SupercellId.sharedServices.sharedAccounts.isEmpty()) arrayOf(AuthenticationFragment.BackStackEntry(), loginFlowBackStackEntry(pendingLogin, false))
                            else arrayOf(ProfileSelectorFragment.BackStackEntry(), loginFlowBackStackEntry(pendingLogin, false))
                        } else if (pendingRegistration != null) {
                            if (SupercellId.accounts.isEmpty() && SupercellId.sharedServices.sharedAccounts.isEmpty()) arrayOf(AuthenticationFragment.BackStackEntry(), registerFlowBackStackEntry(pendingRegistration))
                            else arrayOf(ProfileSelectorFragment.BackStackEntry(), registerFlowBackStackEntry(pendingRegistration))
                        } else if (!SupercellId.isTutorialComplete) {
                            arrayOf(TutorialFragment.BackStackEntry(isFirstPage = true))
                        } else {
                            if (SupercellId.accounts.isEmpty() && SupercellId.sharedServices.sharedAccounts.isEmpty()) arrayOf(AuthenticationFragment.BackStackEntry())
                            else arrayOf(ProfileSelectorFragment.BackStackEntry())
                        }
                    }
                } else {
                    // Without a game account token a pending login is stacked on the selector only
                    // when some account exists; with no accounts at all the login flow is built
                    // from pendingLogin even when it is null.
                    val pendingLogin = SupercellId.pendingLogin
                    val sharedAccounts = SupercellId.sharedServices.sharedAccounts
                    if (pendingLogin != null && (SupercellId.accounts.isNotEmpty() || sharedAccounts.isNotEmpty())) {
                        arrayOf(ProfileSelectorFragment.BackStackEntry(), loginFlowBackStackEntry(pendingLogin, false))
                    } else {
                        if (SupercellId.accounts.isEmpty() && sharedAccounts.isEmpty()) arrayOf(loginFlowBackStackEntry(pendingLogin, false))
                        else arrayOf(ProfileSelectorFragment.BackStackEntry())
                    }
                }
            }
        }
    }

    /**
     * Puts the profile screen below an optional public-profile or messages entry: Messages gives
     * [Profile, Messages] in portrait and only [Messages] in mobile landscape, and no matching
     * presentation gives [Profile].
     */
    private fun createLoggedInProfileStack(info: PresentationInfo?): Array<BackStack.Entry> {
        val publicProfileEntry = when (info) {
            is PresentationInfo.PublicProfile -> PublicProfileFragment.BackStackEntry(info.profileId, info.scid, info.name, info.image, null, null, false, info.sourceUrl)
            is PresentationInfo.Messages -> MessagesFragment.BackStackEntry()
            else -> null
        }

        return (if (isMobileLandscape(resources)) {
            when (publicProfileEntry) {
                // In mobile landscape these entries are shown without the profile screen below them
                is MessagesFragment.BackStackEntry, is SettingsFragment.BackStackEntry -> listOf(publicProfileEntry)
                else -> listOfNotNull(ProfileFragment.BackStackEntry(), publicProfileEntry)
            }
        } else {
            listOfNotNull(ProfileFragment.BackStackEntry(), publicProfileEntry)
        }).toTypedArray()
    }

    /**
     * The young-player variant of the login flow is used when the configuration marks the player
     * as young.
     */
    internal fun loginFlowBackStackEntry(loginDetails: IdLoginDetails? = null, forcedLogin: Boolean = false): BackStack.Entry = if (SupercellId.sharedServices.configuration.isYoungPlayer) {
        YoungPlayerLoginFlowFragment.BackStackEntry(loginDetails,forcedLogin)
    } else {
        LoginFlowFragment.BackStackEntry(loginDetails,forcedLogin)
    }

    /**
     * The same young-player choice, applied to the registration flow.
     */
    internal fun registerFlowBackStackEntry(pendingRegistration: IdPendingRegistration? = null): BackStack.Entry = if (SupercellId.sharedServices.configuration.isYoungPlayer) {
        YoungPlayerRegisterFlowFragment.BackStackEntry(pendingRegistration)
    } else {
        RegisterFlowFragment.BackStackEntry(pendingRegistration)
    }

    override fun onMaintenanceMode(maintenanceMode: Boolean) {
        // Runs on the UI thread because it changes the back stack.
        runOnUiThread {
            val isOnMaintenanceMode = backStack.peek() is MaintenanceModeFragment.BackStackEntry
            val currentEntry = backStack.peek()
            val isCurrentFragmentMaintenanceFragment = currentEntry != null && currentEntry.isShownOnMaintenanceMode
            // Entering maintenance resets to the maintenance screen unless the top entry is
            // already that screen or is allowed during maintenance; leaving it rebuilds the normal
            // stack only when the maintenance screen is on top.
            when {
                maintenanceMode && !isOnMaintenanceMode && !isCurrentFragmentMaintenanceFragment -> resetTo(MaintenanceModeFragment.BackStackEntry())
                !maintenanceMode && isOnMaintenanceMode -> resetTo(*createBackstackEntries())
            }
        }
    }

    override fun onForceDisableSocialFeature(forceDisableSocialFeature: Boolean) {
        runOnUiThread {
            val socialContentInBackstack = backStack.entries.any { entry ->
                entry.isSocialContent
            }

            // Only disabling matters: the stack is rebuilt when any entry shows social content,
            // and re-enabling leaves the current screens alone.
            if (socialContentInBackstack && forceDisableSocialFeature) {
                resetTo(*createBackstackEntries())
            }
        }
    }

    override fun onDestroy() {
        SupercellId.removeConfigurationListener(this)

        // Safe call, because onCreate can return before the content view is set.
        root_layout?.removeOnSystemWindowInsetsChangedListener(systemWindowInsetsChangedListener)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presentation info and stack saved here are what onCreate restores on recreation.
        outState.putParcelable(INFO, presentationInfo)
        outState.putBackStack(backStack)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // As the activity becomes visible, the head background is set from the top entry without
        // animation. Icon rain runs only when system animations are enabled, and an empty stack
        // defaults to the blue gradient with no background image.
        SupercellId.onWindowClientStart()

        val stackEntry = backStack.peek()
        headBackground.isIconRainAnimating = areSystemAnimationsEnabled && (stackEntry?.shouldHeadShowIconRain(this) ?: false)
        headBackground.setShowBlueGradient(stackEntry?.shouldHeadShowBlueGradient(this) ?: true, animate = false)
        headBackground.setBackgroundImageSrcKey(stackEntry?.headBackgroundImageSrcKey(this), animate = false)

        super.onStart()
    }

    override fun onStop() {
        // Icon rain is stopped while the activity is not visible.
        headBackground.isIconRainAnimating = false
        SupercellId.onWindowClientStop()
        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // The listed levels cover both running-process and background trim notifications, and each
        // one clears cached image assets.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
                level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
                level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ||
                level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ||
                level == ComponentCallbacks2.TRIM_MEMORY_MODERATE ||
                level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            SupercellId.clearImageAssetsFromMemoryCache()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches are swallowed while a back stack transition is in progress,
        // so they never reach the child views.
        if (backStack.transitionInProgress) {
            return true
        }

        // Outside transitions the event goes to doDispatchTouchEvent first and then to normal
        // dispatch.
        doDispatchTouchEvent(this, ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        doOnKeyUp(this, keyCode, event)
        return super.onKeyUp(keyCode, event)
    }

    /**
     * In maintenance mode, an entry not allowed there is replaced by the maintenance screen, which
     * is pushed only when it is not already on top, and the transition coordinator is dropped;
     * other entries are pushed as given.
     */
    fun push(entry: BackStack.Entry, transitionCoordinator: BackStack.TransitionCoordinator? = null) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            if (backStack.peek() != null) {
                val isOnMaintenanceMode = backStack.peek() is MaintenanceModeFragment.BackStackEntry
                if (isOnMaintenanceMode) {
                    return
                }
            }

            backStack.push(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.push(entry, transitionCoordinator)
        }
    }

    /**
     * Unlike push, this does not check whether the maintenance screen is already on top.
     */
    fun replace(entry: BackStack.Entry) {
        if (maintenanceMode && !entry.isShownOnMaintenanceMode) {
            backStack.replace(MaintenanceModeFragment.BackStackEntry())
        } else {
            backStack.replace(entry)
        }
    }

    override fun onBackPressed() {
        backAction()
    }

    /**
     * The keyboard is hidden first; when pop reports false, the whole UI is dismissed instead.
     */
    fun backAction() {
        hideKeyboard(this)

        if (!backStack.pop()) {
            SupercellId.dismiss()
        }
    }

    /**
     * In maintenance mode each run of disallowed entries collapses into one maintenance entry:
     * entries A (disallowed), B (allowed), C (disallowed) become [Maintenance, B, Maintenance],
     * while A, C, B would become [Maintenance, B].
     */
    fun resetTo(vararg stack: BackStack.Entry) {
        var finalStack = emptyArray<BackStack.Entry>()

        stack.forEach {
            if (maintenanceMode && !it.isShownOnMaintenanceMode) {
                if (finalStack.lastOrNull() !is MaintenanceModeFragment.BackStackEntry) {
                    finalStack += MaintenanceModeFragment.BackStackEntry()
                }
            } else {
                finalStack += it
            }
        }

        backStack.resetTo(*finalStack)
    }

    /**
     * The landscape head's settings, messages and profile buttons: each screen becomes the only
     * entry, as in createLoggedInProfileStack for mobile landscape.
     */
    fun resetToSettings() {
        resetTo(SettingsFragment.BackStackEntry())
    }

    fun resetToMessages() {
        resetTo(MessagesFragment.BackStackEntry())
    }

    fun resetToProfile() {
        resetTo(ProfileFragment.BackStackEntry())
    }

    /**
     * Clearing presentationInfo makes createBackstackEntries use its default branch; the profile
     * check afterwards may then start onboarding, skipping its intro when asked.
     */
    fun reset(skipOnboardingIntro: Boolean) {
        presentationInfo = null

        resetTo(*createBackstackEntries())
        getProfileIfNeeded(skipOnboardingIntro)
    }

    /**
     * A second call while finishing is ignored, so the dismiss animation is not restarted.
     */
    fun finishWithAnimation() {
        if (isFinishing) {
            return
        }

        hideKeyboard(this)
        dismissAnimator.start()
    }

    /**
     * Mobile landscape updates the left margin, phone portrait updates the top margin and head
     * corners, and tablets keep their margins unchanged.
     */
    internal fun updatePanelMargin() {
        val resources = resources
        if (isMobileLandscape(resources)) {
            panel.getMarginLayoutParams()?.apply {
                leftMargin = panelLeftMargin
            }

            panel.requestLayout()
        } else if (!isSortOfATablet(resources)) {
            panel.getMarginLayoutParams()?.apply {
                topMargin = panelTopMargin
            }
            headBackground.cornerRadius = headCornerRadius

            panel.requestLayout()
        }
    }

    /**
     * The head is sized by width in mobile landscape and by height otherwise; a null size from an
     * empty stack leaves it unchanged.
     */
    internal fun updateHeadSize() {
        if (isMobileLandscape(resources)) {
            headWidth?.let {
                head.layoutParams.width = it
                head.requestLayout()
            }
        } else {
            headHeight?.let {
                head.layoutParams.height = it
                head.requestLayout()
            }
        }
    }

    private fun animatePanelAppearance() {
        // Waits for the root layout so that panel sizes and insets are known. The dimmer starts
        // fully transparent and fades in alongside the panel.
        root_layout.afterLaidOut {
            dimmer.alpha = 0f
            dimmer.visibility = View.VISIBLE

            val resources = resources
            // Landscape and tablet: the panel is placed at its final margin, and a 500ms animator
            // running from 1 to 0 drives the landscape fade and, in mobile landscape, a width
            // change that starts from the current panel width.
            if (isLandscape(resources) || isSortOfATablet(resources)) {
                panel.getMarginLayoutParams()?.apply {
                    leftMargin = panelLeftMargin
                }

                val stackEntry = backStack.peek()

                // Tablets widen the panel to the full root width when the top entry asks for it.
                if (isSortOfATablet(resources) && stackEntry != null && stackEntry.isFullWidthOnTablet) {
                    panel.layoutParams.width = root_layout.width
                }

                panel.requestLayout()

                val fadeInAnimator = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f)
                fadeInAnimator.duration = 500

                val showAnimator = ValueAnimator.ofFloat(1f, 0f)
                showAnimator.duration = 500
                showAnimator.interpolator = getBezierEaseInOut()

                showAnimator.addUpdateListener(landscapeFadeListener(this))

                if (isMobileLandscape(resources)) {
                    updateHeadSize()

                    showAnimator.addUpdateListener(landscapeWidthListener(this, panel.width))
                } else {
                    updateHeadSize()
                }

                AnimatorSet().apply {
                    playTogether(showAnimator, fadeInAnimator)
                    start()
                }
            } else {
                // Portrait phones: the top margin and corners are set first, the dimmer fades in
                // over 300ms, and the panel shows with the strong ease curve.
                panel.getMarginLayoutParams()?.apply {
                    topMargin = panelTopMargin
                }
                headBackground.cornerRadius = headCornerRadius

                panel.requestLayout()

                val fadeInAnimator = ObjectAnimator.ofFloat(dimmer, "alpha", 0f, 1f)
                fadeInAnimator.duration = 300

                val showAnimator = ValueAnimator.ofFloat(1f, 0f)
                showAnimator.duration = 500
                showAnimator.interpolator = getBezierEaseInOutStrong()

                showAnimator.addUpdateListener(portraitFadeListener(this))

                // When the top entry delays the body, the head starts at the full panel height and
                // a separate animator shrinks it after 150ms; here `this` is the entry, and inside
                // apply it is the animator, hence the explicit labels.
                val headAnimator = backStack.peek()?.takeIf { it.shouldDelayBodyAnimation }?.run {
                    head.layoutParams.height = panel.height
                    head.requestLayout()

                    ValueAnimator.ofFloat(0f, 1f).apply {
                        startDelay = 150
                        duration = 500
                        interpolator = getBezierEaseInOutStrong()

                        addUpdateListener(headHeightListener(headAnimator = this, activity = this@MainActivity))
                    }
                } ?: run {
                    updateHeadSize()

                    showAnimator.addUpdateListener(bodyAnimatorListener(this, panel.height))

                    null
                }

                AnimatorSet().apply {
                    // listOfNotNull drops the head animator when none was created.
                    playTogether(listOfNotNull(showAnimator, fadeInAnimator, headAnimator))
                    start()
                }
            }
        }
    }

    private fun setupPanelHeight() {
        // Recreation path: after layout the panel and dimmer are shown and margins and head size
        // are applied without animation.
        root_layout.afterLaidOut {
            panel.visibility = View.VISIBLE
            dimmer.visibility = View.VISIBLE
            updatePanelMargin()
            updateHeadSize()
        }
    }

    private fun animatePanelChange() {
        // Called by the stack after each change; it waits for the panel layout, then moves the
        // head background to the new top entry with animation.
        panel.afterLaidOut {
            val stackEntry = backStack.peek()
            headBackground.isIconRainAnimating = areSystemAnimationsEnabled && (stackEntry?.shouldHeadShowIconRain(this) ?: false)
            headBackground.setShowBlueGradient(stackEntry?.shouldHeadShowBlueGradient(this) ?: true, animate = true)
            headBackground.setBackgroundImageSrcKey(stackEntry?.headBackgroundImageSrcKey(this), animate = true)

            val resources = resources
            // Tablets animate the panel width from its current value to the full root width or the
            // tablet panel width, whichever the new top entry needs.
            if (isSortOfATablet(resources)) {
                val panelWidth = panel.width
                val toPanelWidth = if (stackEntry != null && stackEntry.isFullWidthOnTablet) {
                    root_layout.width
                } else {
                    resources.getDimensionPixelSize(R.dimen.tablet_panel_width)
                }
                fullScreenAnimator?.cancel()
                fullScreenAnimator = null
                ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener(fullScreenListener(this, this@MainActivity, panelWidth, toPanelWidth))
                    start()
                    fullScreenAnimator = this
                }
            }

            // Cancelling first keeps two size animators from updating the same views at once.
            panelSizeAnimator?.cancel()
            panelSizeAnimator = null
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 350
                interpolator = getBezierEaseInOut()

                // Start values are captured now, and the margin listener is added only when the
                // margin, or in portrait the corner radius, actually changes; the head size is
                // always animated toward the new entry's size.
                if (isMobileLandscape(resources)) {
                    val leftMargin = panel.getMarginLayoutParams()?.leftMargin?: 0
                    if (leftMargin != panelLeftMargin) {
                        addUpdateListener(leftMarginListener(this, leftMargin, this@MainActivity))
                    }

                    val headWidth = head.width
                    addUpdateListener(headWidthListener(this, headWidth, this@MainActivity))
                } else {
                    val topMargin = panel.getMarginLayoutParams()?.topMargin?: 0
                    val headCornerRadius = headBackground.cornerRadius

                    if (topMargin != panelTopMargin || headCornerRadius != this@MainActivity.headCornerRadius) {
                        addUpdateListener(topMarginListener(this, topMargin, headCornerRadius, this@MainActivity))
                    }

                    val headHeight = head.height
                    addUpdateListener(headHeightChangeListener(this, headHeight, this@MainActivity))
                }

                start()
                panelSizeAnimator = this
            }
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the system exit transition; the dismiss animation
        // is handled separately.
        overridePendingTransition(0, 0)
    }

    override fun attachBaseContext(newBase: Context) {
        // Before initialization no locale is applied and ViewPump is not used.
        if (!SupercellId.isInitialized) {
            Log.w("SCID", "Supercell ID not initialized before MainActivity::attachBaseContext called!")
            super.attachBaseContext(newBase)
            return
        }

        val locale = com.sellerex.id.SupercellId.sharedServices.configuration.locale

        var context = newBase
        val resources = context.resources
        val configuration = resources.configuration
        val newConfiguration = Configuration(configuration)

        // API 17 and later get a new context built from the configured locale; older versions
        // change the existing resources in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newConfiguration.setLocale(locale)
            context = context.createConfigurationContext(newConfiguration)
        } else {
            newConfiguration.locale = locale
            @Suppress("DEPRECATION")
            resources.updateConfiguration(newConfiguration, resources.displayMetrics)
        }

        // Wrapped with ViewPump so that view inflation goes through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }

    fun showPopupDialog(dialogFragment: BaseDialogFragment, tag:String = "popupDialog") {
        val fragmentManager =  supportFragmentManager
        // Once state is saved, committing a fragment transaction would throw, so the dialog is
        // skipped and only a warning is logged.
        if (fragmentManager.isStateSaved) {
            Log.w(javaClass.canonicalName, "Cannot show popup dialog because state is already saved")
            return
        }

        val fragmentTransaction = fragmentManager.beginTransaction()

        val previous = fragmentManager.findFragmentByTag(tag)
        // A dialog already shown under the same tag is removed in the same transaction, so each
        // tag has at most one dialog.
        if( previous != null) fragmentTransaction.remove(previous)

        dialogFragment.show(fragmentTransaction, tag)
    }

    fun showErrorMessagePopup(error: java.lang.Exception, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        // The full stack trace is logged before the exception is turned into a NormalizedError for
        // display.
        Log.w("SCID", "Showing error message caused by: ${Log.getStackTraceString(error)}")
        showErrorMessagePopup(NormalizedError.from(error), dismissListener)
    }

    fun showErrorMessageDialog(error: java.lang.Exception) {
        showErrorMessagePopup(error)
    }

    /**
     * The string is parsed into a NormalizedError and shown through the same popup path.
     */
    fun showErrorMessagePopup(error: String, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        showErrorMessagePopup(NormalizedError.parse(error), dismissListener)
    }

    private fun showErrorMessagePopup(error: NormalizedError, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        val popup = ErrorDialogFragment.newInstance(error)

        popup.setOnDismissListener(dismissListener)
        showPopupDialog(popup, "errorDialog")
    }

    fun showMessagePopup(titleKey: String, textKey: String, buttonKey: String, dismissListener: ((BaseDialogFragment) -> Unit)? = null) {
        // Uses the error dialog's tag, so a message popup and an error popup replace each other.
        val popup = InfoTextAndButtonDialogFragment.newInstance(titleKey, textKey, buttonKey)
        popup.setOnDismissListener(dismissListener)
        showPopupDialog(popup, "errorDialog")
    }

    fun registerDialogDismissListener(listener: DialogDismissListener) {
        // Registering the same listener again only overwrites its placeholder value.
        dialogDismissListeners[listener] = 0
    }

    fun unregisterDialogDismissListener(listener: DialogDismissListener) {
        if (dialogDismissListeners.containsKey(listener)) {
            dialogDismissListeners.remove(listener)
        }
    }

    /**
     * Each registered listener that is still reachable is told which dialog closed.
     */
    fun infoDialogDismissed(dialog: BaseDialogFragment) {
        for(listener in dialogDismissListeners.keys) {
            listener.dialogDismissed(dialog)
        }
    }
}
