package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import com.sellerex.id.R

/**
 * A check box drawn with the animated CheckMarkDrawable; a tap toggles it.
 */
class Checkbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val checkMark = CheckMarkDrawable(context).also { it.callback = this }
    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    var isChecked: Boolean
        get() = checkMark.isChecked
        set(value) = setChecked(value, animated = false)

    init {
        checkMark.setChecked(false, false)
        // The unchecked box shows its outline. A box in a row that toggles it leaves taps to the
        // row; one that stands alone is clickable in its layout.
        if (background == null) setBackgroundResource(R.drawable.checkbox_background)
        if (isClickable) setOnClickListener { toggle() }
    }

    /** A wrap_content box takes the check mark's size. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        resolveSize(checkMark.intrinsicWidth + paddingLeft + paddingRight, widthMeasureSpec),
        resolveSize(checkMark.intrinsicHeight + paddingTop + paddingBottom, heightMeasureSpec))

    /**
     * [notifyListener] false changes the box without telling the listener.
     */
    fun setChecked(checked: Boolean, animated: Boolean = true, notifyListener: Boolean = true) {
        if (checked == checkMark.isChecked) return
        checkMark.setChecked(checked, animated)
        invalidate()
        if (notifyListener) onCheckedChangeListener?.invoke(checked)
    }

    fun toggle() = setChecked(!isChecked)

    fun setOnCheckedChangeListener(listener: ((Boolean) -> Unit)?) {
        onCheckedChangeListener = listener
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (checkMark.setState(drawableState)) invalidate()
    }

    override fun verifyDrawable(who: Drawable): Boolean = who === checkMark || super.verifyDrawable(who)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        checkMark.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        checkMark.draw(canvas)
    }
}

/**
 * An image view that filters its bitmap, so rotated or scaled icons keep smooth edges.
 */
class EdgeAntialiasingImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        setLayerType(LAYER_TYPE_HARDWARE, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    }
}

class Switch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)

class ProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.widget.ProgressBar(context, attrs)
