/*
 * Font and text fixes for TextViews: applyFont sets a font resource, then applies the fixes.
 * applyFixes maps START and END gravity to LEFT and RIGHT below API 17 and attaches a watcher
 * that, for text with runs of U+0600 to U+06FF characters, swaps the view's all-caps for
 * locale-aware uppercasing and marks each run with an ArabicSpan.
 */
@file:JvmName("FontUtilKt")

package com.sellerex.id.util

import android.os.Build
import android.text.Annotation
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.SupercellId
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Matches runs of U+0600 to U+06FF characters, including runs joined by single spaces or U+200C.
 */
private val regex = Regex("[\u0600-\u06FF]+([\u0020\u200C][\u0600-\u06FF]+)*", RegexOption.IGNORE_CASE)
private val isRtlSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

internal fun TextView.applyFont(@FontRes font: Int) {
    typeface = ResourcesCompat.getFont(context, font)
    applyFixes(this)
}

internal fun applyFixes(view: View): View {
    if (view !is TextView) {
        return view
    }

    if (!isRtlSupported) {
        view.replaceGravity(Gravity.START, Gravity.LEFT)
        view.replaceGravity(Gravity.END, Gravity.RIGHT)
    }

    view.addTextChangedListener(object : TextWatcher{
        private var isAllCaps = false

        override fun afterTextChanged(s: Editable?) {
            if (s == null) {
                return
            }

            val check = Annotation::class.java.let {
                s.getSpans(0, s.length, it)
            }.any {
                it.key == "SupercellIdApplyFixes"
            }
            if (check) {
                return
            }

            // The marker is set before the edits below, so Editables that already carry it are
            // skipped on later calls.
            s.setSpan(Annotation("SupercellIdApplyFixes", "true"), 0, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            if (isAllCaps) {
                val uppercase = s.toString().uppercase(SupercellId.sharedServices.configuration.locale)
                if (s.toString() != uppercase) {
                    s.replace(0, s.length, uppercase)
                }
            }

            // range.last is inclusive, so the span end adds one.
            regex.findAll(s).forEach {
                s.setSpan(
                    ArabicSpan(),
                    it.range.first,
                    it.range.last + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // This runs before afterTextChanged: matching text turns the view's own all-caps off,
            // and the flag makes afterTextChanged uppercase with the configured locale instead.
            if (s?.let { regex.containsMatchIn(it) } == true && TextViewCompatExtensions.isAllCaps(view)) {
                view.isAllCaps = false
                isAllCaps = true
            }
        }
    })
    return view
}

private fun TextView.replaceGravity(remove: Int, add: Int) {
    if ((gravity and remove) == remove) {
        // Example: START|CENTER_VERTICAL matches START; xor clears its bits and or adds LEFT,
        // giving LEFT|CENTER_VERTICAL.
        gravity = gravity xor remove or add
    }
}

internal object TextViewCompatExtensions {
    /**
     * TextView.isAllCaps exists from API 28; before it, all caps shows as the transformation method.
     */
    fun isAllCaps(view: TextView): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) view.isAllCaps
        else view.transformationMethod?.javaClass?.simpleName == "AllCapsTransformationMethod"
}
