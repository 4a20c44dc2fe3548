package com.sellerex.id.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.MetricAffectingSpan
import android.text.style.ReplacementSpan
import android.view.View

/**
 * A link that calls [callback] when tapped.
 */
class CallbackSpan(private val callback: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        callback()
    }
}

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }
}

/**
 * Marks a run of Arabic text; it keeps the text's letter spacing at zero, which would break the joined letters.
 */
class ArabicSpan : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = 0f
    }
}

/**
 * Draws [drawable] at the text size, centred on the line.
 */
class CenteredImageSpan(private val drawable: Drawable?) : ReplacementSpan() {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        if (drawable == null) 0 else paint.textSize.toInt()

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable ?: return
        val size = paint.textSize.toInt()
        val drawableTop = top + (bottom - top - size) / 2
        drawable.setBounds(x.toInt(), drawableTop, x.toInt() + size, drawableTop + size)
        drawable.draw(canvas)
    }
}
