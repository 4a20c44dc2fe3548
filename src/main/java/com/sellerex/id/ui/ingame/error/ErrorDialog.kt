/*
 * Shows a full-window error dialog for a NormalizedError and keeps at most one registered on
 * screen through a weakly held companion reference. onCreate registers the new instance, which
 * dismisses any earlier one. It then builds a locale-adjusted context to inflate the layout and
 * fills the title, text and button from text keys. Finally it fades the content in and springs the
 * container up to full scale. Tapping the button fades the content out and dismisses the dialog
 * only when that fade ends.
 */
package com.sellerex.id.ui.ingame.error

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.constants.bezierEaseOut
import com.sellerex.id.ui.BaseDialog
import com.sellerex.id.ui.isFullscreen
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey
import com.sellerex.id.util.applyFont
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.setTouchListener
import com.sellerex.id.view.WidthAdjustingMultilineButton

import java.lang.ref.WeakReference

class ErrorDialog(activity: Activity, val error: NormalizedError) :
    BaseDialog(activity, R.style.SupercellIdTheme) {

    companion object {
        /**
         * Held weakly so the companion never keeps a dialog or its activity alive; the getter
         * yields null once the dialog is collected.
         */
        private var _currentInstance: WeakReference<ErrorDialog>? = null

        var currentInstance: ErrorDialog?
            get() {
                return _currentInstance?.get()
            }
            private set(value) {
                // dismiss the previously shown dialog unless it is the same one
                _currentInstance?.get()?.let {
                    // Re-registering the same dialog must not dismiss it, so only a different
                    // previously registered dialog is dismissed before the reference is replaced.
                    if (it == value) {
                        null
                    } else {
                        it
                    }?.dismiss()
                }

                _currentInstance = if (value != null) {
                    WeakReference(value)
                } else {
                    null
                }
            }
    }

    /**
     * Weak so the dialog does not pin the activity; if it is gone by onCreate, setup stops before
     * registration and no content is set.
     */
    private val weakActivity = WeakReference(activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = weakActivity.get() ?: return

        // Registration happens on creation, so a new dialog replaces the old one only once it is
        // actually being built.
        currentInstance = this

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.let { window ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // clear translucent status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            // Matches a fullscreen host; FLAG_NOT_TOUCH_MODAL lets touches outside the dialog
            // window pass to windows behind it.
            if (isFullscreen(activity)) {
                // making window fullscreen
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }

        // updating context (apply locale)
        val locale = SupercellId.sharedServices.configuration.locale
        // Works on a copy so the activity's own configuration is left unchanged while the locale
        // is swapped in.
        val context: Context = activity.resources.configuration.let { configuration ->
            val localeConfiguration = Configuration(configuration)
            return@let if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                localeConfiguration.setLocale(locale)
                activity.createConfigurationContext(localeConfiguration)
            } else {
                // Without createConfigurationContext, a themed wrapper's resources are updated in
                // place with the locale instead.
                localeConfiguration.locale = locale
                val rc = ContextThemeWrapper(activity, R.style.SupercellIdTheme)
                rc.resources.updateConfiguration(localeConfiguration, activity.resources.displayMetrics)
                rc
            }
        }

        // Inflating with the locale-adjusted context makes the layout's resources resolve in the
        // configured locale.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false)
        ViewCompat.setLayoutDirection(
            contentView, if (SupercellId.sharedServices.configuration.isRTL) {
                ViewCompat.LAYOUT_DIRECTION_RTL
            } else {
                ViewCompat.LAYOUT_DIRECTION_LTR
            }
        )
        setContentView(contentView)

        // animate appearance
        contentView.alpha = 0f
        contentView.animate()
            .setDuration(300)
            .setInterpolator(bezierEaseOut)
            .alpha(1f)
            .start()

        // initialize
        val logoImageView = findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setSrcKey("AccountIconBig.png")

        val errorTitleTextView = findViewById<TextView>(R.id.errorTitleTextView)
        errorTitleTextView.applyFont(R.font.supercell_text_android_md)
        errorTitleTextView.setTextKey(error.titleKey)

        val errorTextTextView = findViewById<TextView>(R.id.errorTextTextView)
        errorTextTextView.applyFont(R.font.supercell_text_android_md)
        // textReplacement, when present, is one pair turned into a one-entry map; otherwise an
        // empty map means no substitution.
        errorTextTextView.setTextKey(
            error.textKey, error.textReplacement?.let { mapOf(it) } ?: emptyMap()
        )

        val errorOkButton = findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
        errorOkButton.applyFont(R.font.supercell_text_android_bd)
        errorOkButton.setTouchListener(effect = AudioPlayer.Effect.BUTTON_01)
        // A blank or whitespace-only key falls back to the generic button text.
        val buttonKey = error.buttonKey.takeIf { it.isNotBlank() } ?: "api_error_generic_btn"
        errorOkButton.setTextKey(buttonKey)
        errorOkButton.setOnClickListener {
            dismissWithAnimation(contentView)
        }

        val errorContainer = findViewById<LinearLayout>(R.id.errorContainer)

        // bounce animation
        errorContainer.scaleX = 0.8f
        // Starting at 0.8 with damping ratio 0.3 makes both springs overshoot past 1 and settle
        // back, giving the bounce.
        errorContainer.scaleY = 0.8f

        SpringAnimation(errorContainer, SpringAnimation.SCALE_X, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }

        SpringAnimation(errorContainer, SpringAnimation.SCALE_Y, 1f).apply {
            spring.dampingRatio = 0.3f
            spring.stiffness = 400f
            start()
        }
    }

    /**
     * dismiss is deferred to onAnimationEnd so the 150 ms fade to alpha 0 plays out before the
     * window closes.
     */
    fun dismissWithAnimation(view: View) {
        view.animate()
            .setDuration(150)
            .setInterpolator(bezierEaseOut)
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
            })
            .start()
    }
}
