@file:JvmName("ViewUtilKt")

package com.sellerex.id.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.view.RootFrameLayout

/**
 * Screen density, set once from the application's resources.
 */
object OneDp {
    var value: Float = 1f
        private set

    fun init(resources: Resources) {
        value = resources.displayMetrics.density
    }
}

val Number.dp: Float get() = toFloat() * OneDp.value

@JvmName("dpOf")
fun getDp(value: Number): Float = value.dp

/**
 * Runs [f] once the view has been laid out; at once when it already is.
 */
fun View.afterLaidOut(f: () -> Unit) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        f()
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            view.removeOnLayoutChangeListener(this)
            f()
        }
    })
}

@JvmName("afterLaidOutOf")
fun afterLaidOut(view: View, f: () -> Unit) = view.afterLaidOut(f)

val View.marginLayoutParams: ViewGroup.MarginLayoutParams?
    get() = layoutParams as? ViewGroup.MarginLayoutParams

@JvmName("marginLayoutParamsOf")
fun View.getMarginLayoutParams(): ViewGroup.MarginLayoutParams? = marginLayoutParams

var View.endMargin: Int
    get() = marginLayoutParams?.marginEnd ?: 0
    set(value) {
        marginLayoutParams?.let {
            it.marginEnd = value
            layoutParams = it
        }
    }

@JvmName("setEndMarginOf")
fun View.setEndMargin(value: Int) {
    endMargin = value
}

var View.endPadding: Int
    get() = paddingEnd
    set(value) = setPaddingRelative(paddingStart, paddingTop, value, paddingBottom)

@JvmName("endPaddingOf")
fun View.getEndPadding(): Int = endPadding

@JvmName("setEndPaddingOf")
fun View.setEndPadding(value: Int) {
    endPadding = value
}

fun View.getFrameOnScreen(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

@get:JvmName("frameOnScreenOf")
val View.frameOnScreen: Rect get() = getFrameOnScreen()

fun View.getFrameOnWindow(): Rect {
    val location = IntArray(2)
    getLocationInWindow(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

/**
 * Measures and lays out the parent again at its current size, so this view's frame is up to date at once.
 */
fun View.relayout() {
    val target = parent as? View ?: this
    target.measure(
        View.MeasureSpec.makeMeasureSpec(target.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(target.height, View.MeasureSpec.EXACTLY)
    )
    target.layout(target.left, target.top, target.right, target.bottom)
}

/**
 * Pops the view in with a spring after [delay] ms.
 */
fun View.springEntry(delay: Long) {
    scaleX = 0f
    scaleY = 0f
    postDelayed({
        listOf(DynamicAnimation.SCALE_X, DynamicAnimation.SCALE_Y).forEach { property ->
            SpringAnimation(this, property, 1f).apply {
                spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                spring.stiffness = SpringForce.STIFFNESS_LOW
                start()
            }
        }
    }, delay)
}

fun View.setDimmed(dimmed: Boolean) {
    alpha = if (dimmed) 0.5f else 1f
}

/**
 * Scrolls so that [child], a descendant of this scroll view, is at the top.
 */
fun NestedScrollView.smoothScrollTo(child: View) {
    val frame = Rect()
    child.getDrawingRect(frame)
    offsetDescendantRectToMyCoords(child, frame)
    smoothScrollTo(0, frame.top)
}

@JvmName("smoothScrollToOf")
fun smoothScrollTo(scrollView: NestedScrollView, child: View) = scrollView.smoothScrollTo(child)

private fun View.scrollFocusedIntoView(bottom: Int?, scrollBy: (Int) -> Unit) {
    val focused = findFocus() ?: return
    post {
        val frame = Rect()
        focused.getDrawingRect(frame)
        (this as ViewGroup).offsetDescendantRectToMyCoords(focused, frame)
        val visibleBottom = scrollY + height - (bottom ?: paddingBottom)
        if (frame.bottom > visibleBottom) scrollBy(frame.bottom - visibleBottom)
    }
}

/**
 * Scrolls the focused view above the bottom inset ([bottom], or the padding).
 */
fun ScrollView.scrollToFocused(bottom: Int? = null) = scrollFocusedIntoView(bottom) { smoothScrollBy(0, it) }

fun NestedScrollView.scrollToFocused(bottom: Int? = null) = scrollFocusedIntoView(bottom) { smoothScrollBy(0, it) }

fun View.parentWithId(id: Int): View? {
    var current = parent as? View
    while (current != null) {
        if (current.id == id) return current
        current = current.parent as? View
    }
    return null
}

fun View.getRootLayout(): RootFrameLayout? {
    var current: View? = this
    while (current != null) {
        if (current is RootFrameLayout) return current
        current = current.parent as? View
    }
    return null
}

/**
 * Scales the view down while pressed ([animationType] 0 or more) and plays [soundEffect] (an
 * AudioPlayer.Effect ordinal, 0 or more) on release. Returns false so clicks still arrive.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchListener(animationType: Int = 0, soundEffect: Int = -1) {
    setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (animationType >= 0) view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (animationType >= 0) view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                if (event.action == MotionEvent.ACTION_UP && soundEffect >= 0) {
                    AudioPlayer.Effect.values().getOrNull(soundEffect)?.let {
                        SupercellId.sharedServices.audioPlayer.playAudioEffect(it)
                    }
                }
            }
        }
        false
    }
}

fun View.setTouchListener(animationType: Int = 0, effect: AudioPlayer.Effect) = setTouchListener(animationType, effect.ordinal)

fun SpannableStringBuilder.appendText(text: CharSequence, vararg spans: Pair<Any, Int>): SpannableStringBuilder {
    val start = length
    append(text)
    spans.forEach { (what, flags) -> setSpan(what, start, length, flags) }
    return this
}

fun SpannableStringBuilder.appendText(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder =
    appendText(text, what to flags)

fun SpannableStringBuilder.appendText(text: CharSequence, typeface: Typeface?, color: Int): SpannableStringBuilder =
    appendText(text, *listOfNotNull(
        typeface?.let { CustomTypefaceSpan(it) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE },
        ForegroundColorSpan(color) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    ).toTypedArray())

/**
 * Pads the view by the system window insets that overlap the view with id [insetParent] (see PaddingInsetUpdater).
 */
internal fun View.setPaddingInsetUpdater(insetFlags: Int, force: Boolean, insetParent: Int) =
    setInsetUpdater(PaddingInsetUpdater(insetFlags, force, insetParent))

internal fun View.setInsetUpdater(updater: InsetUpdater) {
    addOnAttachStateChangeListener(updater)
    if (isAttachedToWindow) updater.onViewAttachedToWindow(this)
}

/**
 * The top padding the view had before insets or headers changed it: its first paddingTop unless set.
 */
var View.originalPaddingTop: Int
    get() = (getTag(com.sellerex.id.R.id.original_padding_top) as? Int)
        ?: paddingTop.also { setTag(com.sellerex.id.R.id.original_padding_top, it) }
    set(value) = setTag(com.sellerex.id.R.id.original_padding_top, value)

@JvmName("originalPaddingTopOf")
fun View.getOriginalPaddingTop(): Int = originalPaddingTop

/**
 * A white card background for a list row: corners rounded at the top and/or bottom of a group, with the given margins.
 */
fun View.updateBackgroundAndShadow(roundTop: Boolean, roundBottom: Boolean, topMargin: Int, bottomMargin: Int) =
    updateBackground(roundTop, roundBottom, topMargin, bottomMargin, border = false)

fun View.updateBackgroundWithBorderAndShadow(roundTop: Boolean, roundBottom: Boolean, topMargin: Int, bottomMargin: Int) =
    updateBackground(roundTop, roundBottom, topMargin, bottomMargin, border = true)

private fun View.updateBackground(roundTop: Boolean, roundBottom: Boolean, topMargin: Int, bottomMargin: Int, border: Boolean) {
    val top = if (roundTop) 8.dp else 0f
    val bottom = if (roundBottom) 8.dp else 0f
    background = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        if (border) setStroke(1.dp.toInt().coerceAtLeast(1), Color.LTGRAY)
    }
    marginLayoutParams?.let {
        it.topMargin = topMargin
        it.bottomMargin = bottomMargin
        layoutParams = it
    }
}

/**
 * Makes the two tab icons jump once.
 */
fun View?.jumpIcons(right: View?) {
    listOfNotNull(this, right).forEachIndexed { index, icon ->
        AnimatorSet().apply {
            playSequentially(
                ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, 0f, -6.dp).setDuration(120),
                ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, -6.dp, 0f).setDuration(180)
            )
            startDelay = index * 60L
            start()
        }
    }
}

@JvmName("jumpIconsOf")
fun jumpIcons(left: View?, right: View?) = left.jumpIcons(right)

fun Int.withAlpha(alpha: Float): Int = Color.argb((alpha * 255).toInt(), Color.red(this), Color.green(this), Color.blue(this))

fun Path.moveTo(point: PointF) = moveTo(point.x, point.y)

fun Path.lineTo(point: PointF) = lineTo(point.x, point.y)

/**
 * A line from [from] toward [to], [fraction] of the way.
 */
fun Path.lerpLineTo(from: PointF, to: PointF, fraction: Float) =
    lineTo(from.x + (to.x - from.x) * fraction, from.y + (to.y - from.y) * fraction)

/**
 * Sorts null and empty strings after the others; equal otherwise.
 */
fun emptyStringsLast(first: String?, second: String?): Int =
    compareValues(first.isNullOrEmpty(), second.isNullOrEmpty())

/**
 * Loads the asset [key] and sets it as the start compound drawable with [bounds].
 */
fun TextView.fetchCompoundDrawableStart(key: String, bounds: Rect) {
    SupercellId.sharedServices.localAssets.getDrawable(key) { drawable, _ ->
        drawable.bounds = bounds
        setCompoundDrawablesRelative(drawable, null, null, null)
    }
}

@JvmName("dpOfNumber")
fun Number.getDp(): Float = dp

/**
 * Adds a thin inner edge of black at [alpha] over the view's background, [cornerRadius] dp round; it is offset by
 * [dX] and [dY] dp and [blur] dp wide.
 */
fun setupBackgroundInnerShadow(view: View, dX: Float, dY: Float, blur: Float, alpha: Float, cornerRadius: Float) {
    val edge = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        setStroke(blur.dp.toInt().coerceAtLeast(1), Color.argb((alpha * 255).toInt(), 0, 0, 0))
        this.cornerRadius = cornerRadius.dp
    }
    val layers = android.graphics.drawable.LayerDrawable(listOfNotNull(view.background, edge).toTypedArray())
    layers.setLayerInset(layers.numberOfLayers - 1, dX.dp.toInt(), dY.dp.toInt(), 0, 0)
    view.background = layers
}
