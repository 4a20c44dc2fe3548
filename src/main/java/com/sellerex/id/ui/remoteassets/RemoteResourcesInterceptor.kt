/*
 * Hooks into ViewPump's inflation chain so that layouts can name remote strings and images. Each
 * view is inflated by the rest of the chain first. Its layout attributes are then read against the
 * RemoteResources styleable, and each key is applied only to a view of the matching type.
 */
package com.sellerex.id.ui.remoteassets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * Runs after every view inflation and fills the views whose layout names a remote string or image
 * (app:textKey, app:hintKey, app:srcKey) through setTextKey, setHintKey and setSrcKey.
 */
class RemoteResourcesInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Inflation has to finish first so that a view exists to fill; the result is passed back
        // unchanged.
        val result = chain.proceed(chain.request())
        onViewCreated(result.view, result.context, result.attrs)
        return result
    }

    private fun onViewCreated(view: View?, context: Context, attrs: AttributeSet?) {
        // Views created without layout attributes, or inflations that produced no view, carry no
        // keys to read.
        if (view == null || attrs == null) {
            return
        }
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.RemoteResources, 0, 0)
        try {
            val textKey = attributes.getString(R.styleable.RemoteResources_textKey)
            val hintKey = attributes.getString(R.styleable.RemoteResources_hintKey)
            val srcKey = attributes.getString(R.styleable.RemoteResources_srcKey)
            // A key on a view of the wrong type is ignored silently. An EditText is also a
            // TextView, so it can take both textKey and hintKey.
            if (textKey != null && view is TextView) {
                view.setTextKey(textKey)
            }
            if (hintKey != null && view is EditText) {
                view.setHintKey(hintKey)
            }
            if (srcKey != null && view is ImageView) {
                view.setSrcKey(srcKey)
            }
        } finally {
            // The TypedArray must be recycled; finally makes sure this happens even when a setter
            // throws.
            attributes.recycle()
        }
    }
}
