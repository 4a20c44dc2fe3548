package com.sellerex.id.ui

import android.app.Activity
import android.app.Dialog
import androidx.annotation.StyleRes

/**
 * Plain dialog shown over the game's own activity, outside the panel.
 */
abstract class BaseDialog(activity: Activity, @StyleRes themeResId: Int) : Dialog(activity, themeResId)
