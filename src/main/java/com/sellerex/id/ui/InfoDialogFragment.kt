/*
 * Shows a tooltip-style dialog beside an on-screen rectangle passed in its arguments, with a
 * caller-chosen content layout inflated into a shared frame. newInstance stores the rectangle, the
 * layout id and the side flag in a Bundle, and onCreateView builds the frame and its content.
 * After the first layout pass, onViewCreated picks the side, pads the container toward the
 * rectangle, shows the matching tail and shifts the container vertically to line up with the
 * rectangle. The container stays invisible until that placement is done, then springs up from 70%
 * scale; dismissWithAnimation shrinks it back to 70%.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.sellerex.id.R
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.relayout

open class InfoDialogFragment : BaseDialogFragment() {

    /**
     * Milliseconds; dismissWithAnimation also uses it as the duration of the shrink.
     */
    override val fadeOutDuration: Long = 70

    /**
     * When true, onViewCreated makes a tap anywhere on the root view dismiss the dialog.
     */
    override val cancelOnClick: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_info_dialog, container, false)

        // The caller's layout is inflated and attached to the content frame; without arguments the
        // frame stays empty.
        arguments?.let { arguments ->
            val layoutId = arguments.getInt(LAYOUT)
            inflater.inflate(layoutId, view.findViewById<FrameLayout>(R.id.info_dialog_content), true)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (cancelOnClick) {
            view.apply {
                // Taps on the backdrop dismiss the dialog with no click sound.
                isSoundEffectsEnabled = false
                setOnClickListener {
                    dismissWithAnimation()
                }
            }
        }

        // Without arguments the anchor falls back to an empty rectangle at the origin, and the
        // dialog goes on the end side.
        val relatedFrame = arguments?.getParcelable<Rect>(RECT) ?: Rect()
        val showOnStartSide = arguments?.getBoolean(SIDE) ?: false

        val dialog = requireView().findViewById<FrameLayout>(R.id.dialogContainer)
        // Kept hidden until the layout callback below has placed it, so it never flashes at its
        // unadjusted position.
        dialog.alpha = 0f

        dialog.afterLaidOut {
            // requireView and the lookups below need the fragment to still be added, so placement
            // is skipped if it was removed before the layout pass.
            if (!isAdded) return@afterLaidOut

            (dialog.layoutParams as? FrameLayout.LayoutParams)?.apply {
                // The test is true when the dialog belongs at the screen's left: LTR with
                // showOnStartSide, or RTL without it. The same test picks the padding side and the
                // pivot below.
                gravity = Gravity.CENTER_VERTICAL or
                    if ((ViewCompat.getLayoutDirection(dialog) == ViewCompat.LAYOUT_DIRECTION_RTL) == !showOnStartSide) {
                        Gravity.LEFT
                    } else {
                        Gravity.RIGHT
                    }
            }

            // Exactly one tail is shown: the start tail for the start side, the default tail
            // otherwise.
            requireView().findViewById<ImageView>(R.id.dialogTailStart).visibility = if (showOnStartSide) View.VISIBLE else View.GONE
            requireView().findViewById<ImageView>(R.id.dialogTail).visibility = if (showOnStartSide) View.GONE else View.VISIBLE

            // Layout is forced so the screen frames read next reflect the new gravity.
            view.relayout()

            val windowFrame = view.getFrameOnScreen()
            val dialogFrame = dialog.getFrameOnScreen()

            // Distance from the dialog's outer edge to the anchor's far edge. For example, anchor
            // right 200 and dialog left 0 give 200 px of extra left padding, so the content begins
            // just past the anchor.
            val padding = if ((ViewCompat.getLayoutDirection(dialog) == ViewCompat.LAYOUT_DIRECTION_RTL) == !showOnStartSide) {
                relatedFrame.right - dialogFrame.left
            } else {
                dialogFrame.right - relatedFrame.left
            }

            if ((ViewCompat.getLayoutDirection(dialog) == ViewCompat.LAYOUT_DIRECTION_RTL) == !showOnStartSide) {
                dialog.setPadding(
                    dialog.paddingLeft + padding,
                    dialog.paddingTop,
                    dialog.paddingRight,
                    dialog.paddingBottom
                )
            } else {
                dialog.setPadding(
                    dialog.paddingLeft,
                    dialog.paddingTop,
                    dialog.paddingRight + padding,
                    dialog.paddingBottom
                )
            }

            // A second forced layout applies the padding before width and height are read for the
            // pivot.
            view.relayout()

            // The pivot sits at the inner edge of the added padding, the side facing the anchor,
            // so the bubble grows out from its tail.
            val pivotX = if ((ViewCompat.getLayoutDirection(dialog) == ViewCompat.LAYOUT_DIRECTION_RTL) == !showOnStartSide) {
                padding.toFloat()
            } else {
                (dialog.width - padding).toFloat()
            }
            dialog.pivotX = pivotX
            dialog.pivotY = dialog.height * 0.5f


            // This is the shift that would centre the dialog on the anchor; for example, anchor
            // centre 300 and dialog centre 800 give -500.
            var translationY = relatedFrame.exactCenterY() - dialogFrame.exactCenterY()

            // These are the bounds for translationY, the shifts that would align the dialog's top
            // or bottom with the window's. With window top 0 and dialog top 600, anything below
            // -600 is clamped to -600.
            val topScreenOffset = windowFrame.top - dialogFrame.top
            val bottomScreenOffset = windowFrame.bottom - dialogFrame.bottom

            // Keep the dialog vertically inside the window
            if (translationY < topScreenOffset.toFloat()) {
                translationY = topScreenOffset.toFloat()
            } else if (translationY > bottomScreenOffset){
                translationY = bottomScreenOffset.toFloat()
            }

            dialog.translationY = translationY
            // Each tail takes back whatever the clamp removed, so it still points at the anchor
            // centre; with no clamping its offset is 0.
            requireView().findViewById<ImageView>(R.id.dialogTail)?.translationY = relatedFrame.exactCenterY() - dialogFrame.exactCenterY() - dialog.translationY
            requireView().findViewById<ImageView>(R.id.dialogTailStart)?.translationY = relatedFrame.exactCenterY() - dialogFrame.exactCenterY() - dialog.translationY

            // The container starts at 70% and springs each axis to full size with a medium bounce;
            // alpha is restored only after all the placement above.
            dialog.apply {
                scaleX = 0.7f
                scaleY = 0.7f

                SpringAnimation(this, SpringAnimation.SCALE_X, 1f).apply {
                    spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    spring.stiffness = 600f
                    start()
                }

                SpringAnimation(this, SpringAnimation.SCALE_Y, 1f).apply {
                    spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                    spring.stiffness = 600f
                    start()
                }

                alpha = 1f
            }
        }

    }

    override fun dismissWithAnimation() {
        // The base dismissal runs first, then the container shrinks to 70% over fadeOutDuration
        // with an ease-out curve.
        super.dismissWithAnimation()

        requireView().findViewById<FrameLayout>(R.id.dialogContainer)?.animate()?.apply {
            duration = fadeOutDuration
            interpolator = bezierEaseOut
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    companion object {

        /**
         * These are the Bundle keys written by newInstance and read back in onCreateView and
         * onViewCreated.
         */
        const val LAYOUT = "layout"
        const val RECT = "rect"
        const val SIDE = "side"

        /**
         * JvmOverloads gives Java callers a two-argument form that defaults showOnStartSide to
         * false. A freshly built fragment has no arguments, so a new Bundle is created.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(rect: Rect, @LayoutRes layout: Int, showOnStartSide: Boolean = false) =
            InfoDialogFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putParcelable(RECT, rect)
                    putInt(LAYOUT, layout)
                    putBoolean(SIDE, showOnStartSide)
                }
            }
    }
}
