package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.sellerex.id.R
import com.sellerex.id.constants.linear

/**
 * Popup shown over the panel by [MainActivity.showPopupDialog]. When it goes away, its own
 * dismiss listener and then the activity's [DialogDismissListener]s are told.
 */
abstract class BaseDialogFragment : DialogFragment() {
    open val fadeOutDuration: Long = 150

    /**
     * Whether a tap beside the dialog's box closes it; the subclasses that have such a background
     * act on it.
     */
    protected open val cancelOnClick: Boolean = false

    private var onDismissListener: ((BaseDialogFragment) -> Unit)? = null
    private var dismissing = false

    fun setOnDismissListener(listener: ((BaseDialogFragment) -> Unit)?) {
        onDismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.SupercellIdInfoDialogTheme)
    }

    /**
     * Fades the view out over [fadeOutDuration], then dismisses. A second call while fading does
     * nothing.
     */
    open fun dismissWithAnimation() {
        if (dismissing) return
        dismissing = true

        val currentView = view
        if (currentView == null) {
            dismissAllowingStateLoss()
            return
        }
        currentView.animate()
                .setStartDelay(0)
                .setDuration(fadeOutDuration)
                .setInterpolator(linear)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // A popup shown meanwhile under the same tag has already removed this one.
                        if (isAdded) dismissAllowingStateLoss()
                    }
                })
                .start()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onDismissListener?.invoke(this)
        getMainActivity(this)?.infoDialogDismissed(this)
    }
}
