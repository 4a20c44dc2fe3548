package com.sellerex.id.util

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.sellerex.id.view.RootFrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsetAndAvatarTest {
    /** A view asking for the top inset (flag 1) gets it added to its own padding, and only that side. */
    @Test
    fun paddingInsetUpdaterPadsOnlyTheFlaggedSide() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = RootFrameLayout(activity)
        val view = View(activity).apply { setPadding(0, 7, 0, 3) }
        root.addView(view, FrameLayout.LayoutParams(100, 100))
        view.setPaddingInsetUpdater(1, true, 0)
        activity.setContentView(root)

        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 50, 0, 30)).build().toWindowInsets()!!
        root.onApplyWindowInsets(insets)

        assertEquals(57, view.paddingTop)
        assertEquals(3, view.paddingBottom)
    }

    /** Only "0,name,#start,#end" is an avatar; any other shape falls back to the default one. */
    @Test
    fun avatarStringOfAnotherShapeGivesTheDefault() {
        val avatar = AvatarElements.extract("0,barbarian,#FF0000,#00FF00")
        assertEquals("barbarian", avatar.name)
        assertEquals(AvatarBackground(0xFFFF0000.toInt(), 0xFF00FF00.toInt()), avatar.background)
        assertEquals(AvatarElements.DEFAULT_BACKGROUND, AvatarElements.extract("1,barbarian,#FF0000,#00FF00").background)
    }
}
