/*
 * Shows a small drop-down of profile actions (show QR code, share link, report name) placed just
 * below a screen rectangle supplied by the caller. newInstance packs that rectangle and the
 * optional strings into the arguments, and onViewCreated reads them back. Each action row is
 * hidden when its value is null. After the first layout, the container is moved under the
 * rectangle and springs open from 0.7 scale. dismissWithAnimation shrinks it back to that scale
 * alongside the base dismissal.
 */
package com.sellerex.id.ui.publicprofile

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ShareCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialogFragment
import com.sellerex.id.ui.QrCodeDialogFragment
import com.sellerex.id.ui.getMainActivity
import com.sellerex.id.util.afterLaidOut
import com.sellerex.id.util.fetchCompoundDrawableStart
import com.sellerex.id.util.getDp
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.relayout
import kotlin.math.roundToInt

class ProfileActionsDropDownFragment : BaseDialogFragment() {
    /**
     * The same 70 ms is also used as the length of the shrink animation in dismissWithAnimation.
     */
    override val fadeOutDuration: Long
        get() = 70

    override val cancelOnClick: Boolean
        get() = true

    companion object {
        const val RECT = "rect"
        const val NAME = "name"
        const val UNIVERSAL_LINK = "universalLink"
        const val QR_CODE_URL = "qrCodeUrl"
        const val SCID = "scid"

        @JvmStatic
        fun newInstance(
            rect: Rect,
            scid: String?,
            name: String?,
            qrCodeUrl: String?,
            universalLink: String?
        ) = ProfileActionsDropDownFragment().apply {
            // A new fragment has no arguments yet, so a fresh Bundle is normally created; any
            // existing one is reused and overwritten key by key.
            val bundle = this.arguments ?: Bundle()
            bundle.putParcelable(RECT, rect)
            bundle.putString(SCID, scid)
            bundle.putString(NAME, name)
            bundle.putString(QR_CODE_URL, qrCodeUrl)
            bundle.putString(UNIVERSAL_LINK, universalLink)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_report_drop_down, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // cancelOnClick is fixed to true here, so the root view always gets a listener that
        // dismisses the dialog on a tap.
        if (cancelOnClick) {
            view.setOnClickListener {
                dismissWithAnimation()
            }
        }

        val bundle = arguments

        // Without a stored rect this falls back to an empty Rect at the origin, so the container
        // is placed relative to the screen's top-left corner.
        val rect = bundle?.getParcelable<Rect>(RECT) ?: Rect()
        val scid = bundle?.getString(SCID)
        val name = bundle?.getString(NAME)
        val qrCodeUrl = bundle?.getString(QR_CODE_URL)
        val universalLink = bundle?.getString(UNIVERSAL_LINK)

        // Each row's start icon is loaded by file name and given 25dp square bounds.
        requireView().findViewById<TextView>(R.id.button_show_qr_code_title)?.let {
            it.fetchCompoundDrawableStart(
                "AccountIcon.png",
                Rect(
                    0, 0,
                    getDp(25).roundToInt(),
                    getDp(25).roundToInt()
                )
            )
        }

        requireView().findViewById<TextView>(R.id.button_share_link_title)?.let {
            it.fetchCompoundDrawableStart(
                "ui_icon_share.png",
                Rect(
                    0, 0,
                    getDp(25).roundToInt(),
                    getDp(25).roundToInt()
                )
            )
        }

        requireView().findViewById<TextView>(R.id.button_report_name_title)?.let {
            it.fetchCompoundDrawableStart(
                "ui_icon_report.png",
                Rect(
                    0, 0,
                    getDp(25).roundToInt(),
                    getDp(25).roundToInt()
                )
            )
        }

        // hide show the view depending on the state
        requireView().findViewById<View>(R.id.button_show_qr_code)?.let {
            it.visibility = if (qrCodeUrl == null) View.GONE else View.VISIBLE
        }

        // The first separator shows only when the QR row is visible and at least one row below it
        // is. For example, with a QR URL, no link and a name, separator_1 is visible and
        // separator_2 is gone.
        requireView().findViewById<View>(R.id.separator_1)?.let {
            it.visibility = if (qrCodeUrl != null && (universalLink != null || name != null))
                View.VISIBLE
            else
                View.GONE
        }

        requireView().findViewById<View>(R.id.button_share_link)?.let {
            it.visibility = if (universalLink == null) View.GONE else View.VISIBLE
        }

        requireView().findViewById<View>(R.id.separator_2)?.let {
            // The second separator sits between the share and report rows, so it needs both of
            // them visible.
            it.visibility = if (universalLink != null && name != null) View.VISIBLE else View.GONE
        }

        requireView().findViewById<View>(R.id.button_report_name)?.let {
            it.visibility = if (name == null) View.GONE else View.VISIBLE
        }

        requireView().findViewById<View>(R.id.button_show_qr_code)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                category = "Public Profile - Profile Actions Drop Down",
                action = "click",
                label = "Show QR Code"
            )

            // The QR dialog is opened on top without dismissing this drop-down, unlike the share
            // action.
            qrCodeUrl?.let {
                this@ProfileActionsDropDownFragment.getMainActivity()?.let {
                    it.showPopupDialog(
                        QrCodeDialogFragment.newInstance(
                            scid = scid,
                            name = name,
                            url = qrCodeUrl
                        )
                    )
                }
            }
        }

        requireView().findViewById<View>(R.id.button_share_link)?.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent(
                category = "Public Profile - Profile Actions Drop Down",
                action = "click",
                label = "Share Link"
            )

            this@ProfileActionsDropDownFragment.getMainActivity()?.let {
                // The chooser title falls back to an empty string when the localized text is
                // missing. universalLink cannot be null on a tap, because the row is hidden in
                // that case.
                ShareCompat.IntentBuilder.from(it)
                    .setType("text/plain")
                    .setChooserTitle(
                        SupercellId.sharedServices.localAssets.instantString(
                            "account_friend_profile_dropdown_share_link"
                        ) ?: ""
                    )
                    .setText(universalLink)
                    .startChooser()
            }

            dismissWithAnimation()
        }

        // The report listener gets this fragment along with the scid and name, so it can act on
        // the dialog itself.
        requireView().findViewById<View>(R.id.button_report_name)?.setOnClickListener(
            ReportNameOnClickListener(
                this@ProfileActionsDropDownFragment,
                scid,
                name
            )
        )

        val dialogContainer = requireView().findViewById(R.id.dialogContainer) as FrameLayout
        dialogContainer.alpha = 0.0f // hidden until positioned below the anchor rect

        dialogContainer.afterLaidOut {
            // The layout callback can run after the fragment has been removed, so positioning
            // stops if it is no longer added.
            if (!isAdded) return@afterLaidOut

            (dialogContainer.layoutParams as? FrameLayout.LayoutParams)?.let {
                // Pinning the container to top-center, then relaying out the view, lets
                // getFrameOnScreen report the final base position before any translation is
                // computed.
                it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }

            view.relayout()

            // Putting the pivot at the top-center makes the scale spring grow downward from the
            // point nearest the anchor.
            dialogContainer.pivotX = dialogContainer.width * 0.5f
            dialogContainer.pivotY = 0f
            // The container is shifted so its horizontal center matches the rectangle's. For
            // example, a rect center of 300 and a container center of 540 gives a translationX of
            // -240.
            dialogContainer.translationX =
                rect.exactCenterX() - dialogContainer.getFrameOnScreen().exactCenterX()
            // The container's top is moved to 15dp below the rectangle's bottom edge.
            dialogContainer.translationY =
                rect.bottom - dialogContainer.getFrameOnScreen().top + getDp(15)

            dialogContainer.scaleX = 0.7f
            dialogContainer.scaleY = 0.7f

            // The X and Y scales use separate springs with the same damping and stiffness, so they
            // settle together.
            SpringAnimation(
                dialogContainer,
                SpringAnimation.SCALE_X,
                1f
            ).apply {
                spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                spring.stiffness = 600f
            }.start()

            SpringAnimation(
                dialogContainer,
                SpringAnimation.SCALE_Y,
                1f
            ).apply {
                spring.dampingRatio = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY
                spring.stiffness = 600f
            }.start()

            // The container becomes visible only after its position and starting scale are set, so
            // it never shows at its unpositioned place.
            dialogContainer.alpha = 1.0f
        }
    }

    override fun dismissWithAnimation() {
        super.dismissWithAnimation()

        // The container shrinks back to the same 0.7 scale it opened from, over fadeOutDuration
        // with the ease-out curve.
        requireView().findViewById<FrameLayout?>(R.id.dialogContainer)?.let {
            it.animate()?.let {
                it.duration = fadeOutDuration
                it.setInterpolator(bezierEaseOut)
                it.scaleX(0.7f)
                it.scaleY(0.7f)
                it.start()
            }
        }
    }
}
