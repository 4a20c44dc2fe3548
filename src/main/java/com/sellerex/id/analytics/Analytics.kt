/*
 * Reports screen views and events as Android debug log lines tagged Analytics.
 */
package com.sellerex.id.analytics

import android.util.Log

class Analytics {

    fun trackView(name: String) {
        Log.d("Analytics", "trackView: $name")
    }

    fun trackEvent(category: String, action: String, label: String? = null, value: Long? = null,
            endSession: Boolean = false) {
        // An omitted label or value prints as null, so every event line shows all five fields in
        // the same order.
        Log.d("Analytics", "trackEvent: $category $action $label $value $endSession")
    }

    fun setDimension(dimensionIndex: Int, value: String) {
    }
}
