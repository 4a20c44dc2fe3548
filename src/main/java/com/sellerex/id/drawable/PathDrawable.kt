/*
 * Draws simple line icons defined in a 24 × 24 unit box and scaled to whatever bounds the drawable
 * gets. The companion's helpers build paths from coordinate lists, and each factory pairs a shape
 * with a colour and a stroke or fill style. Every factory except the two triangles strokes its
 * path.
 */
package com.sellerex.id.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * Draws a path given in a 24 x 24 box, scaled to the bounds. The icons are plain placeholder shapes.
 */
class PathDrawable(private val path: Path, color: Int, private val stroke: Boolean) : SinglePaintDrawable(Paint(Paint.ANTI_ALIAS_FLAG).apply {
    this.color = color
    style = if (stroke) Paint.Style.STROKE else Paint.Style.FILL
    /**
     * In box units, so at 48 px the stroke is 5 px wide.
     */
    strokeWidth = 2.5f
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
}) {

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty) return
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Bounds of 48 × 36 scale x by 2 and y by 1.5, so icons stretch when the bounds are not
        // square.
        canvas.scale(bounds.width() / SIZE, bounds.height() / SIZE)
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    // -1 means the drawable has no intrinsic size and takes the size of its bounds.
    override fun getIntrinsicWidth(): Int = -1

    override fun getIntrinsicHeight(): Int = -1

    companion object {
        private const val SIZE = 24f
        private const val BLUE = 0xFF2E7BE0.toInt()
        private const val GRAY = 0xFF9AA3AE.toInt()
        private const val GREEN = 0xFF3CB55A.toInt()
        private const val ORANGE = 0xFFF0A030.toInt()

        /**
         * Reads points in groups of four (x1, y1, x2, y2) as separate segments, so the count must
         * be a multiple of 4.
         */
        private fun lines(vararg points: Float) = Path().apply {
            for (i in points.indices step 4) {
                moveTo(points[i], points[i + 1])
                lineTo(points[i + 2], points[i + 3])
            }
        }

        /**
         * Reads points in pairs and joins them into one open line.
         */
        private fun polyline(vararg points: Float) = Path().apply {
            moveTo(points[0], points[1])
            for (i in 2 until points.size step 2) lineTo(points[i], points[i + 1])
        }

        /**
         * Centred in the box; the default radius nearly touches its edges.
         */
        private fun circle(radius: Float = 10f) = Path().apply { addCircle(12f, 12f, radius, Path.Direction.CW) }

        private fun triangle(top: Boolean) = Path().apply {
            // With top = true the triangle points up; otherwise it points down.
            if (top) { moveTo(12f, 4f); lineTo(22f, 20f); lineTo(2f, 20f) } else { moveTo(2f, 4f); lineTo(22f, 4f); lineTo(12f, 20f) }
            close()
        }

        private fun cross() = lines(6f, 6f, 18f, 18f, 18f, 6f, 6f, 18f)
        private fun plus() = lines(12f, 5f, 12f, 19f, 5f, 12f, 19f, 12f)
        private fun check() = polyline(6f, 12f, 10f, 16f, 18f, 8f)
        /**
         * A stem from 5 to 14, then a half-unit segment that the round caps draw as a dot.
         */
        private fun exclamation() = lines(12f, 5f, 12f, 14f, 12f, 18f, 12f, 18.5f)

        fun newBackArrow(context: Context) = PathDrawable(polyline(15f, 4f, 7f, 12f, 15f, 20f), Color.WHITE, true)
        fun newArrow(context: Context) = PathDrawable(polyline(9f, 4f, 17f, 12f, 9f, 20f), GRAY, true)
        fun newRegisterArrow(context: Context) = PathDrawable(polyline(9f, 4f, 17f, 12f, 9f, 20f), BLUE, true)
        fun newAddFriendsPlusSign(context: Context) = PathDrawable(plus(), Color.WHITE, true)
        fun newInfoDialogTriangle(context: Context) = PathDrawable(triangle(top = false), Color.WHITE, false)
        fun newInfoDialogTriangleTop(context: Context) = PathDrawable(triangle(top = true), Color.WHITE, false)
        /**
         * A corner arrowhead, a diagonal from the top-right corner and a square frame, all in one
         * path.
         */
        fun newExternalLink(context: Context) =
            PathDrawable(polyline(14f, 4f, 20f, 4f, 20f, 10f).apply { addPath(lines(20f, 4f, 11f, 13f)); addRect(RectF(4f, 8f, 16f, 20f), Path.Direction.CW) }, BLUE, true)
        fun newCrossProfileSelector(context: Context) = PathDrawable(cross(), GRAY, true)
        fun newCross(context: Context) = PathDrawable(cross(), Color.WHITE, true)
        fun newDeleteRowButton(context: Context) = PathDrawable(cross(), Color.RED, true)
        /**
         * A circle with a check mark inside it.
         */
        fun newCheckmarkcircle(context: Context) = PathDrawable(circle().apply { addPath(check()) }, GREEN, true)
        fun newCheckmarkcircleBorder(context: Context) = PathDrawable(circle(), GRAY, true)
        fun newCameraViewfinder(context: Context) = PathDrawable(
            lines(3f, 3f, 8f, 3f, 3f, 3f, 3f, 8f, 21f, 3f, 16f, 3f, 21f, 3f, 21f, 8f, 3f, 21f, 8f, 21f, 3f, 21f, 3f, 16f, 21f, 21f, 16f, 21f, 21f, 21f, 21f, 16f),
            Color.WHITE, true)
        fun newInfoButtonI(context: Context) = PathDrawable(lines(12f, 10f, 12f, 18f, 12f, 6f, 12f, 6.5f), BLUE, true)
        fun newExclamationMark(context: Context) = PathDrawable(exclamation(), ORANGE, true)
        fun newIconFriendStatus(context: Context) = PathDrawable(check(), GREEN, true)
        fun newIconFriendStatusAdd(context: Context) = PathDrawable(plus(), BLUE, true)
        /**
         * Three one-unit dashes that the round caps show as dots.
         */
        fun newIconFriendStatusPending(context: Context) = PathDrawable(lines(6f, 12f, 7f, 12f, 12f, 12f, 13f, 12f, 17f, 12f, 18f, 12f), GRAY, true)
        fun newIconFriendStatusReceived(context: Context) = PathDrawable(exclamation(), ORANGE, true)
    }
}
