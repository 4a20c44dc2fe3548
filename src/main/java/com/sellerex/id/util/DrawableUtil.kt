/*
 * Builds bitmaps and drawables for UI decoration: a register arrow mirrored for right-to-left
 * layouts, avatars cut from an atlas and laid on a diagonal gradient, a strip of overlapping
 * avatars, and flags cut from an atlas with transparent right columns trimmed. Avatar and flag
 * lookups turn a name or region code into its position in a remote-configured list, and
 * getBitmapFromAtlas turns that position into a grid cell; an unknown key or a non-BitmapDrawable
 * atlas gives null.
 */
package com.sellerex.id.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.drawable.PathDrawable
import java.nio.ByteBuffer
import kotlin.math.ceil

internal object DrawableUtil {
    const val AVATAR_IMAGES_PER_ROW = 10
    const val AVATAR_IMAGE_HEIGHT = 90
    const val AVATAR_IMAGE_WIDTH = 90

    fun getRegisterArrowBitmap(context: Context): Bitmap {
        val drawable = PathDrawable.newRegisterArrow(context)

        val bitmapSize = context.resources.getDimensionPixelSize(R.dimen.authentication_register_now_arrow_size)
        val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        // In right-to-left layouts the square arrow is mirrored by a -1 x scale; createBitmap with
        // the matrix keeps its size.
        val scaleX = if (SupercellId.sharedServices.configuration.isRTL) -1f else 1f
        val matrix = Matrix()
        matrix.postScale(scaleX, 1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun getAvatarDrawable(
        avatarAtlas: Drawable,
        name: String,
        startColor: Int,
        endColor: Int,
        resources: Resources
    ): Drawable? {
        val names: List<String>? = SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.NAMES)
        // The name's position in the configured list is its atlas cell; a missing list or absent
        // name gives -1 and so null.
        val index = names?.indexOf(name) ?: -1
        if (index < 0) {
            return null
        }

        val bitmap = getBitmapFromAtlas(avatarAtlas, index, AVATAR_IMAGES_PER_ROW, AVATAR_IMAGE_WIDTH, AVATAR_IMAGE_HEIGHT)
        return bitmap?.let {
            getAvatarDrawable(it, startColor, endColor, resources)
        }
    }

    fun getAvatarDrawable(bitmap: Bitmap, startColor: Int, endColor: Int, resources: Resources): Drawable {
        val avatarBitmap = getAvatarBitmap(bitmap, startColor, endColor)
        val drawable = RoundedBitmapDrawableFactory.create(resources, avatarBitmap)
        drawable.isCircular = true
        return drawable
    }

    fun getAvatarByteArray(
        bitmap: Bitmap,
        startColor: Int,
        endColor: Int,
        callback: (bytes: ByteArray, byteCount: Int, width: Int, height: Int) -> Unit
    ) {
        // The buffer is sized from the source bitmap, as the gradient bitmap has the same width
        // and height; the callback receives the backing array, byte count and dimensions.
        val size = bitmap.rowBytes * bitmap.height
        val buffer = ByteBuffer.allocate(size)
        getAvatarBitmap(bitmap, startColor, endColor).copyPixelsToBuffer(buffer)
        callback(buffer.array(), size, bitmap.width, bitmap.height)
    }

    fun getAvatarsBitmap(drawables: Array<Drawable?>): Bitmap {
        // All sizes derive from one rounded-up dp unit; with a unit of 3, images are 54 px,
        // overlap 9, spacing 45, and three avatars give width 45*3+9 = 144.
        val size = ceil(getDp(1))
        val imageSize = size.toInt() * 18
        val halfImage = imageSize / 2
        val overlay = size.toInt() * 3
        val circleRadius = size.toInt() * 1
        val avatarSpace = imageSize - overlay
        val width = avatarSpace * drawables.size + overlay
        val avatarBitmap = Bitmap.createBitmap(width, imageSize, Bitmap.Config.ARGB_8888)
        val avatarCanvas = Canvas(avatarBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.TRANSPARENT
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Drawn left to right, each CLEAR circle, one unit wider than the avatar's radius, cuts a
        // transparent ring into the previous avatar where they overlap; null entries still cut but
        // draw nothing.
        for (index in drawables.indices) {
            val positionX = avatarSpace * index
            avatarCanvas.drawCircle((positionX + halfImage).toFloat(), halfImage.toFloat(), (halfImage + circleRadius).toFloat(), paint)
            drawables[index]?.setBounds(positionX, 0, positionX + imageSize, imageSize)
            drawables[index]?.draw(avatarCanvas)
        }
        return avatarBitmap
    }

    private fun getAvatarBitmap(bitmap: Bitmap, startColor: Int, endColor: Int): Bitmap {
        val avatarBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val avatarCanvas = Canvas(avatarBitmap)
        val paint = Paint()
        paint.isDither = true
        // The gradient runs from top-left to bottom-right, and the source is drawn over it so its
        // transparent pixels show the gradient.
        paint.shader = LinearGradient(
            0f,
            0f,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            startColor,
            endColor,
            Shader.TileMode.CLAMP
        )
        avatarCanvas.drawPaint(paint)
        avatarCanvas.drawBitmap(bitmap, 0f, 0f, null)
        return avatarBitmap
    }

    fun getFlagDrawable(
        regionCode: String,
        flagAtlas: Drawable,
        resources: Resources
    ): Drawable? {
        val smsRegions = SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.SMS_REGIONS)
        val index = smsRegions?.indexOf(regionCode) ?: -1
        // Cells here are 15 per row, 24 by 16 before scaling; an unknown region code gives -1 and
        // so null.
        val bitmap = getBitmapFromAtlas(flagAtlas, index, 15, 24, 16)
        return bitmap?.let {
            BitmapDrawable(resources, trimFlag(it))
        }
    }

    fun getBitmapFromAtlas(
        atlas: Drawable,
        index: Int,
        itemsPerRow: Int,
        itemWidth: Int,
        itemHeight: Int
    ): Bitmap? {
        if (index < 0) {
            return null
        }

        val bitmapDrawable = atlas as? BitmapDrawable ?: return null
        val bitmap: Bitmap = bitmapDrawable.bitmap
        // Example: index 23 with 10 per row is row 2, column 3; an atlas 1800 px wide with 90-unit
        // cells has scale 2, so the cut starts at (540, 360), 180 by 180.
        val rows = index / itemsPerRow
        val columns = index % itemsPerRow
        val scale = bitmap.width / itemsPerRow.toFloat() / itemWidth.toFloat()

        return Bitmap.createBitmap(
            bitmap,
            (columns * itemWidth * scale).toInt(),
            (rows * itemHeight * scale).toInt(),
            (itemWidth * scale).toInt(),
            (itemHeight * scale).toInt()
        )
    }

    private fun trimFlag(source: Bitmap): Bitmap {
        var result = source
        // Count transparent pixels in right side and get it out later.
        var x = result.width - 1

        val pixels = IntArray(result.width * result.height)
        result.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height)

        // Columns are scanned from the right; the first holding any non-transparent pixel stops
        // the outer loop, leaving x at the last column kept.
        loop@
        while (x >= 0) {
            for (y in result.height - 1 downTo 0) {
                if (pixels[x + y * result.width] != Color.TRANSPARENT) {
                    break@loop
                }
            }
            x--
        }

        // Example: a 24-wide flag with three transparent right columns ends with x = 20 and is
        // cropped to width 21.
        if (x != result.width - 1) {
            result = Bitmap.createBitmap(result, 0, 0, x + 1, result.height)
        }
        return result
    }
}
