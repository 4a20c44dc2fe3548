@file:JvmName("UiHelpersKt")

package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.constants.bezierEaseInOut
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.getMarginLayoutParams
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.math.roundToInt

/**
 * The [MainActivity] a fragment is attached to, or null when it is detached or hosted elsewhere.
 */
val Fragment.mainActivity: MainActivity?
    get() = activity as? MainActivity

@JvmName("mainActivityOf")
fun Fragment.getMainActivity(): MainActivity? = mainActivity

@JvmName("mainActivityOfFragment")
fun getMainActivity(fragment: Fragment): MainActivity? = fragment.mainActivity

/**
 * True when the panel was opened straight onto one of the in-game screens.
 */
val MainActivity.ingameForcedView: Boolean
    get() = presentationInfo.let {
        it is PresentationInfo.InviteToPlay || it == PresentationInfo.AddFriends || it == PresentationInfo.IngameFriends
    }

// Screen classes: a tablet has a smallest width of 600 dp or more; mobile landscape is landscape
// on anything smaller.

val Resources.isLandscape: Boolean
    get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

@JvmName("landscapeOf")
fun isLandscape(resources: Resources): Boolean = resources.isLandscape

val Resources.isSortOfATablet: Boolean
    get() = configuration.smallestScreenWidthDp >= 600

@JvmName("sortOfATabletOf")
fun isSortOfATablet(resources: Resources): Boolean = resources.isSortOfATablet

val Resources.isMobileLandscape: Boolean
    get() = isLandscape && !isSortOfATablet

@JvmName("mobileLandscape")
fun Resources.isMobileLandscape(): Boolean = isMobileLandscape

@JvmName("mobileLandscapeOf")
fun isMobileLandscape(resources: Resources): Boolean = resources.isMobileLandscape

/**
 * A phone screen too low for the wide head: under 640 dp in its current orientation.
 */
val Resources.isSmallScreen: Boolean
    get() = !isSortOfATablet && configuration.screenHeightDp < 640

@JvmName("smallScreen")
fun Resources.isSmallScreen(): Boolean = isSmallScreen

@JvmName("smallScreenOf")
fun isSmallScreen(resources: Resources): Boolean = resources.isSmallScreen

/**
 * Whether the activity's window hides the status bar.
 */
val Activity.isFullscreen: Boolean
    get() = window?.attributes?.flags?.let { it and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0 } ?: false

@JvmName("fullscreenOf")
fun isFullscreen(activity: Activity): Boolean = activity.isFullscreen

/**
 * False when the user switched animations off in the developer settings.
 */
val Context.areSystemAnimationsEnabled: Boolean
    get() = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window?.decorView ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.openUrl(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Log.w("SCID", "No activity to open $url")
    }
}

/**
 * A touch that starts outside the focused text field takes the focus and the keyboard away.
 */
fun doDispatchTouchEvent(activity: Activity, ev: MotionEvent) {
    if (ev.action != MotionEvent.ACTION_DOWN) return
    val focused = activity.currentFocus as? EditText ?: return
    if (!focused.getFrameOnScreen().contains(ev.rawX.roundToInt(), ev.rawY.roundToInt())) {
        focused.clearFocus()
        hideKeyboard(activity)
    }
}

/**
 * The keyboard's enter key ends the editing of a text field.
 */
fun doOnKeyUp(activity: Activity, keyCode: Int, event: KeyEvent?) {
    if (keyCode == KeyEvent.KEYCODE_ENTER && activity.currentFocus is EditText) {
        hideKeyboard(activity)
    }
}

// Panel animations of MainActivity. The appearance animators run from 1 to 0: the value is the part
// of the way still to go.

private val ValueAnimator.remaining: Float
    get() = animatedValue as Float

private fun lerp(from: Int, to: Int, fraction: Float): Int = (from + (to - from) * fraction).roundToInt()

fun landscapeFadeListener(activity: MainActivity) = ValueAnimator.AnimatorUpdateListener { animator ->
    activity.panel.visibility = View.VISIBLE
    activity.panel.alpha = 1f - animator.remaining
}

/**
 * Slides the panel in from the start edge by its width.
 */
fun landscapeWidthListener(activity: MainActivity, panelWidth: Int) = ValueAnimator.AnimatorUpdateListener { animator ->
    val direction = if (ViewCompat.getLayoutDirection(activity.panel) == ViewCompat.LAYOUT_DIRECTION_RTL) 1f else -1f
    activity.panel.translationX = direction * animator.remaining * panelWidth
}

fun portraitFadeListener(activity: MainActivity) = ValueAnimator.AnimatorUpdateListener { animator ->
    activity.panel.visibility = View.VISIBLE
    activity.panel.alpha = minOf(1f, 2f * (1f - animator.remaining))
}

/**
 * Slides the panel up from below by its height.
 */
fun bodyAnimatorListener(activity: MainActivity, panelHeight: Int) = ValueAnimator.AnimatorUpdateListener { animator ->
    activity.panel.translationY = animator.remaining * panelHeight
}

/**
 * Shrinks the head from the height it has when the animator is made to the top entry's head height.
 */
fun headHeightListener(headAnimator: ValueAnimator, activity: MainActivity): ValueAnimator.AnimatorUpdateListener {
    val startHeight = activity.head.layoutParams.height
    return ValueAnimator.AnimatorUpdateListener {
        activity.headHeight?.let { targetHeight ->
            activity.head.layoutParams.height = lerp(startHeight, targetHeight, headAnimator.animatedFraction)
            activity.head.requestLayout()
        }
    }
}

fun fullScreenListener(animator: ValueAnimator, activity: MainActivity, fromWidth: Int, toWidth: Int) = ValueAnimator.AnimatorUpdateListener {
    activity.panel.layoutParams.width = lerp(fromWidth, toWidth, animator.animatedFraction)
    activity.panel.requestLayout()
}

fun leftMarginListener(animator: ValueAnimator, fromLeftMargin: Int, activity: MainActivity) = ValueAnimator.AnimatorUpdateListener {
    activity.panel.getMarginLayoutParams()?.apply {
        leftMargin = lerp(fromLeftMargin, activity.panelLeftMargin, animator.animatedFraction)
    }
    activity.panel.requestLayout()
}

fun headWidthListener(animator: ValueAnimator, fromWidth: Int, activity: MainActivity) = ValueAnimator.AnimatorUpdateListener {
    activity.headWidth?.let { targetWidth ->
        activity.head.layoutParams.width = lerp(fromWidth, targetWidth, animator.animatedFraction)
        activity.head.requestLayout()
    }
}

fun topMarginListener(animator: ValueAnimator, fromTopMargin: Int, fromCornerRadius: Float, activity: MainActivity) = ValueAnimator.AnimatorUpdateListener {
    val fraction = animator.animatedFraction
    activity.panel.getMarginLayoutParams()?.apply {
        topMargin = lerp(fromTopMargin, activity.panelTopMargin, fraction)
    }
    activity.headBackground.cornerRadius = fromCornerRadius + (activity.headCornerRadius - fromCornerRadius) * fraction
    activity.panel.requestLayout()
}

fun headHeightChangeListener(animator: ValueAnimator, fromHeight: Int, activity: MainActivity) = ValueAnimator.AnimatorUpdateListener {
    activity.headHeight?.let { targetHeight ->
        activity.head.layoutParams.height = lerp(fromHeight, targetHeight, animator.animatedFraction)
        activity.head.requestLayout()
    }
}

/**
 * The appearance played backwards: the dimmer fades and the panel leaves the way it came. The
 * activity finishes when it ends.
 */
fun createDismissAnimator(activity: MainActivity): Animator {
    val fadeOutAnimator = ObjectAnimator.ofFloat(activity.dimmer, "alpha", 1f, 0f)
    val hideAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        interpolator = bezierEaseInOut
        addUpdateListener { animator ->
            val resources = activity.resources
            if (resources.isMobileLandscape) {
                landscapeWidthListener(activity, activity.panel.width).onAnimationUpdate(animator)
            } else {
                bodyAnimatorListener(activity, activity.panel.height).onAnimationUpdate(animator)
            }
        }
    }
    return AnimatorSet().apply {
        duration = 300
        playTogether(fadeOutAnimator, hideAnimator)
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                activity.finish()
            }
        })
    }
}
