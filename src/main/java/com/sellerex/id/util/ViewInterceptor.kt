/*
 * A ViewPump interceptor that lets inflation finish, then reads custom styleable attributes from
 * the inflated view's AttributeSet and decorates the view with them. intercept passes the new
 * view, its context and attrs to onViewCreated, then rebuilds the InflateResult with the view that
 * method returns. onViewCreated applies system window inset padding, a press animation and/or
 * sound listener, a drop shadow and an inner shadow. For ImageViews it also swaps in a
 * PathDrawable chosen by a string key. Each TypedArray is read from the context's theme and
 * recycled in a finally block.
 */
package com.sellerex.id.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.drawable.DropShadowDrawable
import com.sellerex.id.drawable.PathDrawable
import com.sellerex.id.drawable.addDropShadow
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal class ViewInterceptor : Interceptor {

    /**
     * The chain must inflate first so there is a view to decorate; onViewCreated hands back the
     * same view instance, so the rebuilt result differs only in that view's state.
     */
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        return result.toBuilder().view(onViewCreated(result.view, result.context, result.attrs)).build()
    }

    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?): View? {
        val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.View,
                0, 0)

        try {
            // Zero means no inset handling; any non-zero value is passed unchanged to
            // setPaddingInsetUpdater along with the force flag and parent resource id.
            val insetSystemWindow: Int = attributes.getInteger(R.styleable.View_insetSystemWindow, 0)
            val forceInsetSystemWindow: Boolean = attributes.getBoolean(R.styleable.View_forceInsetSystemWindow, false)
            val insetSystemWindowUsingParent: Int = attributes.getResourceId(R.styleable.View_insetSystemWindowUsingParent, 0)

            val dropShadow = attributes.getBoolean(R.styleable.View_dropShadow, false)
            // The default is an ARGB colour int: black with alpha 0x14, which is 20 out of 255.
            val dropShadowColor = attributes.getColor(R.styleable.View_dropShadowColor, 0x14000000)
            val dropShadowCornerRadius = attributes.getDimension(R.styleable.View_dropShadowCornerRadius, DropShadowDrawable.DEFAULT_CORNER_RADIUS)
            val dropShadowBlur = attributes.getDimension(R.styleable.View_dropShadowBlur, DropShadowDrawable.DEFAULT_BLUR)
            val dropShadowDY = attributes.getDimension(R.styleable.View_dropShadowDY, DropShadowDrawable.DEFAULT_D_Y)

            val innerShadow: Boolean = attributes.getBoolean(R.styleable.View_innerShadow, false)

            if (insetSystemWindow != 0 && view != null) {
                view.setPaddingInsetUpdater(insetSystemWindow, forceInsetSystemWindow, insetSystemWindowUsingParent)
            }

            // Both attributes default to -1 for "absent", and zero is a valid choice, so the tests
            // below use >= 0 rather than != 0.
            val soundEffect = attributes.getInteger(R.styleable.View_audioEffect, -1)
            val animationType = attributes.getInteger(R.styleable.View_animateOnPress, -1)
            // One listener serves both features, e.g. animateOnPress=2 with no audioEffect calls
            // setTouchListener(2, -1).
            val touchListenerRequired = animationType >= 0 || soundEffect >= 0
            if (touchListenerRequired) {
                if (view != null) view.setTouchListener(animationType, soundEffect)
                if (soundEffect >= 0 && view != null) {
                    // Platform click sounds are switched off only when a custom sound is
                    // configured; an animation on its own leaves them enabled.
                    view.isSoundEffectsEnabled = false
                }
            }

            if (dropShadow && view != null) {
                view.addDropShadow(dropShadowColor, dropShadowBlur, dropShadowDY, dropShadowCornerRadius)
            }
            if (innerShadow && view != null) {
                // The inner shadow takes fixed arguments here; no attribute controls them.
                setupBackgroundInnerShadow(view, 0f, 1f, 1f, 0.1f, 8f)
            }

        } finally {
            // Recycling in finally returns the TypedArray even if one of the getters throws.
            attributes.recycle()
        }

        if (view is ImageView) {
            val imageAttributes = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.ImageView,
                    0, 0)

            try {
                // An absent attribute gives null, which falls to the else branch.
                val pathDrawableId = imageAttributes.getString(R.styleable.ImageView_srcPathDrawable)
                val pathDrawable = when (pathDrawableId) {
                    "back_arrow" -> PathDrawable.newBackArrow(context)
                    "add_friends_plus_sign" -> PathDrawable.newAddFriendsPlusSign(context)
                    "info_dialog_triangle" -> PathDrawable.newInfoDialogTriangle(context)
                    "external_link" -> PathDrawable.newExternalLink(context)
                    "cross_profile_selector" -> PathDrawable.newCrossProfileSelector(context)
                    "arrow" -> PathDrawable.newArrow(context)
                    "cross" -> PathDrawable.newCross(context)
                    "checkmarkcircle" -> PathDrawable.newCheckmarkcircle(context)
                    "camera_viewfinder" -> PathDrawable.newCameraViewfinder(context)
                    "info_dialog_triangle_top" -> PathDrawable.newInfoDialogTriangleTop(context)
                    "info_button_i" -> PathDrawable.newInfoButtonI(context)
                    "checkmarkcircle_border" -> PathDrawable.newCheckmarkcircleBorder(context)
                    else -> null
                }

                // Unknown or missing keys are ignored silently, so the ImageView keeps whatever
                // source the XML gave it.
                if (pathDrawable != null) {
                    view.setImageDrawable(pathDrawable)
                }
            } finally {
                imageAttributes.recycle()
            }

        }

        return view
    }
}
