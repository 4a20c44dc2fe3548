/*
 * Binds localized strings, hints and images to Android views through asynchronous lookups on the
 * shared local-assets service or on NetworkUtil. Every setter follows one pattern. It builds a
 * fresh callback object, records it as the latest one for that view in one of the three maps
 * below, and then starts the request. When a result arrives, the callback applies it only if it is
 * still the recorded entry, so a reused view never shows an older, slower result. Text setters
 * funnel into the core setTextKey, and all image setters share one map, so any later image call on
 * a view supersedes a pending one.
 */
package com.sellerex.id.ui.remoteassets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.util.AvatarElements
import com.sellerex.id.util.DrawableUtil
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.appendText
import com.sellerex.id.util.subscribeUiWith

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap

import kotlin.math.max

/**
 * Views are held weakly so an entry can be collected along with its view, and each map is wrapped
 * as a synchronized map so that setters and callbacks can read and write it concurrently.
 */
private val lastTextViewTextKeyCallbacks: MutableMap<TextView, (String) -> Unit> = Collections.synchronizedMap(WeakHashMap())
private val lastEditTextHintKeyCallbacks: MutableMap<EditText, (String) -> Unit> = Collections.synchronizedMap(WeakHashMap())
/**
 * The Nothing parameter type lets this single map hold both (Drawable, AssetLocation) and
 * (Bitmap?, AssetLocation) callbacks, because function parameters are contravariant. Entries are
 * only compared by identity and are never invoked through the map.
 */
private val lastImageViewSrcKeyCallbacks: MutableMap<ImageView, ((Nothing, AssetLocation) -> Unit)> = Collections.synchronizedMap(WeakHashMap())

fun TextView.setTextKey(textKey: String, vararg replacements: Pair<String, CharSequence>, fallback: ((textKey: String) -> CharSequence?)? = null) {
    // toMap keeps the last value for a repeated key, so with ("a" to "x", "a" to "y") the
    // placeholder [a] becomes "y".
    setTextKey(textKey, replacements.toMap(), fallback)
}

fun TextView.setTextKey(textKey: String, replacements: Map<String, CharSequence>, fallback: ((textKey: String) -> CharSequence?)? = null) {
    setTextKey(textKey) { _, v ->
        v.replaceExpressions { exp, builder ->
            val str = replacements[exp] ?: fallback?.invoke(exp)
            if (str != null) {
                builder.append(str)
            }
        }
    }
}

fun TextView.setTextKeyBoldReplacements(textKey: String) {
    setTextKey(textKey) { _, v ->
        v.replaceExpressions { text, result ->
            val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Each bracketed expression's own text is rendered in bold. The surrounding text
                // is copied as is, so "Get [10 gems]" shows "10 gems" bold.
                Html.fromHtml(
                    "<b>$text</b>",
                    33
                )
            } else {
                // Below API level N only the single-argument overload is available.
                @Suppress("DEPRECATION")
                Html.fromHtml("<b>$text</b>")
            }
            result.append(html)
        }
    }
}

fun TextView.setTextKeyLinkSpanned(textKey: String, what: Any, flags: Int) {
    setTextKey(textKey) { _, v ->
        v.replaceExpressions { exp, builder ->
            builder.appendText(exp, what, flags)
        }
    }
}

fun TextView.setTextKeyTimeAgo(date: Date) {
    // Future dates give a negative diff, which lands in the minute branch with a zero or negative
    // count because integer division truncates toward zero.
    val now = Calendar.getInstance().time.time
    val diff = now - date.time

    val key: String
    val num: Long
    // Each branch divides by its own unit. For example, a diff of 5,400,000 ms (90 minutes) fails
    // the hour limit, passes the day limit, and yields the hour key with time "1".
    if (diff < 3600000L) {
        key = "date_util_time_ago_minute"
        num = diff / 60000L
    } else if (diff < 86400000L) {
        key = "date_util_time_ago_hour"
        num = diff / 3600000L
    } else if (diff < 604800000L) {
        key = "date_util_time_ago_day"
        num = diff / 86400000L
    } else if (diff < 2592000000L) {
        key = "date_util_time_ago_week"
        num = diff / 604800000L
    } else if (diff < 31536000000L) {
        key = "date_util_time_ago_month"
        num = diff / 2592000000L
    } else {
        key = "date_util_time_ago_year"
        num = diff / 31536000000L
    }

    setTextKey(key, "time" to num.toString())
}

fun TextView.setTextKeyEndsIn(date: Date) {
    val now = Calendar.getInstance().time
    val endTime = date.time
    val diff = endTime - now.time

    // For 90,000,000 ms (25 hours), days = 1 and hours = 1, so the days key is chosen. For a past
    // date the negative remainder and quotient are clamped, giving the hours key with 0. Both
    // replacements are always passed, whichever key is used.
    val hours = max(0L, (diff % 86400000L) / 3600000L)
    val days = max(0L, (diff / 86400000L))

    setTextKey(
        if (days > 0) "date_util_ends_in_days" else "date_util_ends_in_hours",
        "hours" to hours.toString(),
        "days" to days.toString()
    )
}

/**
 * The core setter that the other text helpers reach. The looked-up string goes through cb, and a
 * null result from cb, or a missing cb, shows the raw string.
 */
fun TextView.setTextKey(
    textKey: String,
    cb: ((textView: TextView, value: String) -> CharSequence?)? = null
) {
    val weakSelf = WeakReference(this)
    val callback = object: (String) -> Unit {
        override fun invoke(v: String) {
            val self = weakSelf.get() ?: return
            // A later setTextKey or clearPendingTextKey on this view replaces or removes the
            // entry, so this stale result is discarded instead of overwriting newer text.
            if (this != lastTextViewTextKeyCallbacks[self]) {
                return
            }
            val value = cb?.invoke(self, v) ?: v
            self.text = value
        }
    }
    // The callback must be registered before the request starts, because a result delivered
    // immediately would otherwise fail the identity check.
    lastTextViewTextKeyCallbacks[this] = callback
    SupercellId.sharedServices.localAssets.getString(textKey, callback)
}

fun TextView.clearPendingTextKey() {
    // Removing the entry makes any outstanding callback for this view fail its identity check, so
    // the current text stays.
    lastTextViewTextKeyCallbacks.remove(this)
}

/**
 * Copies characters, handing the text between each '[' and the next ']' to block instead of
 * copying it. For example, "Hi [name]!" becomes "Hi " plus whatever block appends for "name" plus
 * "!". Brackets do not nest: "[a[b]" yields the expression "a[b".
 */
fun CharSequence.replaceExpressions(
    block: (exp: String, builder: SpannableStringBuilder) -> Unit
): SpannableStringBuilder {
    val builder = SpannableStringBuilder()
    var i = 0
    while (i < this.length) {
        val c = this[i]
        if (c == '[') {
            i++
            val expStart = i
            while (i < this.length && this[i] != ']') {
                i++
            }
            val expEnd = i
            // An unterminated '[' calls no block and copies nothing, so the rest of the text after
            // it is lost. The increment then moves i past the end.
            if (expEnd < this.length) {
                val exp = this.subSequence(expStart, expEnd).toString()
                block(exp, builder)
            }
            // skip the closing bracket
            i++
            continue
        }

        builder.append(c)
        i++
    }
    if (i < this.length) {
        builder.append(this[i])
    }
    return builder
}

/**
 * Same latest-callback rule as setTextKey, but the string is set as the hint without any
 * rewriting.
 */
fun EditText.setHintKey(hintKey: String) {
    val weakSelf = WeakReference(this)
    val callback = object : (String) -> Unit {
        override fun invoke(v: String) {
            val self = weakSelf.get() ?: return
            if (this != lastEditTextHintKeyCallbacks[self]) {
                return
            }
            self.hint = v
        }
    }
    lastEditTextHintKeyCallbacks[this] = callback
    SupercellId.sharedServices.localAssets.getString(hintKey, callback)
}

/**
 * The drawable comes from the local-assets service under srcKey. Only an EXTERNAL result fades in.
 */
fun ImageView.setSrcKey(srcKey: String, fadeInExternalDrawable: Boolean = true) {
    val weakSelf = WeakReference(this)
    val callback = object : (Drawable, AssetLocation) -> Unit {
        override fun invoke(v: Drawable, l: AssetLocation) {
            val self = weakSelf.get() ?: return
            if (this != lastImageViewSrcKeyCallbacks[self]) {
                return
            }
            self.setImageDrawable(v)
            if (fadeInExternalDrawable && l == AssetLocation.EXTERNAL) {
                // The fade restores the view's alpha as it was before the fade, so a view kept
                // semi-transparent on purpose stays that way.
                val previousAlpha = self.alpha
                self.alpha = 0f
                self.animate()
                    .alpha(previousAlpha)
                    .setDuration(300)
                    .start()
            }
        }
    }
    lastImageViewSrcKeyCallbacks[this] = callback
    SupercellId.sharedServices.localAssets
        .getDrawable(srcKey, callback)
}

fun ImageView.setAvatarImage(avatarString: String?, fadeInExternalDrawable: Boolean = true) {
    _setAvatarImage(this, avatarString, fadeInExternalDrawable)
}

/**
 * With parseable avatar elements, the shared portrait asset is combined with the element name and
 * gradient colours. Otherwise the unknown-user asset is shown on a fixed background colour.
 */
private fun _setAvatarImage(imageView: ImageView, avatarString: String?, fadeInExternalDrawable: Boolean) {
    val weakSelf = WeakReference(imageView)

    val avatarElements = avatarString?.let { AvatarElements.extract(avatarString) }
    if (avatarElements != null) {
        val callback = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(v: Drawable, l: AssetLocation) {
                val self = weakSelf.get() ?: return
                if (this != lastImageViewSrcKeyCallbacks[self]) {
                    return
                }
                val drawable = DrawableUtil.getAvatarDrawable(
                    v,
                    avatarElements.name,
                    avatarElements.background.startColor,
                    avatarElements.background.endColor,
                    self.resources
                )
                // If no avatar drawable can be built, the placeholder path runs. Because that
                // registers a new callback for the view, it supersedes this one.
                if (drawable != null) {
                    self.setImageDrawable(drawable)

                    if (fadeInExternalDrawable && l == AssetLocation.EXTERNAL) {
                        val previousAlpha = self.alpha
                        self.alpha = 0f
                        self.animate()
                            .alpha(previousAlpha)
                            .setDuration(300)
                            .start()
                    }
                } else {
                    self.setAvatarImage(null, fadeInExternalDrawable)
                }
            }
        }
        lastImageViewSrcKeyCallbacks[imageView] = callback
        SupercellId.sharedServices.localAssets.getDrawable(
            "portraits.png",
            callback
        )
    } else {
        val callback = object : (Drawable, AssetLocation) -> Unit {
            override fun invoke(v: Drawable, l: AssetLocation) {
                val self = weakSelf.get() ?: return
                if (this != lastImageViewSrcKeyCallbacks[self]) {
                    return
                }
                // Only bitmap drawables can be wrapped. Anything else clears the image rather than
                // showing the raw asset.
                if (v is BitmapDrawable) {
                    self.setImageDrawable(
                        DrawableUtil.getAvatarDrawable(
                            v.bitmap,
                            -1447447,
                            -1447447,
                            self.resources
                        )
                    )

                    if (fadeInExternalDrawable && l == AssetLocation.EXTERNAL) {
                        val previousAlpha = self.alpha
                        self.alpha = 0f
                        self.animate()
                            .alpha(previousAlpha)
                            .setDuration(300)
                            .start()
                    }
                } else {
                    self.setImageDrawable(null)
                }
            }
        }
        lastImageViewSrcKeyCallbacks[imageView] = callback
        SupercellId.sharedServices.localAssets.getDrawable(
            "unknown_user.png",
            callback
        )
    }
}

fun ImageView.setUrlAvatarImage(url: String?, fadeInExternalDrawable: Boolean = true) {
    _setUrlAvatarImage(this, url, fadeInExternalDrawable)
}

/**
 * The view is cleared first so the previous picture is not shown while the download runs. A null
 * URL goes straight to the placeholder avatar.
 */
private fun _setUrlAvatarImage(imageView: ImageView, url: String?, fadeInExternalDrawable: Boolean = true) {
    val weakSelf = WeakReference(imageView)

    imageView.setImageDrawable(null)

    if (url == null) {
        imageView.setAvatarImage(null, fadeInExternalDrawable)
        return
    }

    val callback = object : (Bitmap?, AssetLocation) -> Unit {
        override fun invoke(v: Bitmap?, l: AssetLocation) {
            val self = weakSelf.get() ?: return
            if (this != lastImageViewSrcKeyCallbacks[self]) {
                return
            }
            // A null bitmap, which also comes from the error handler, falls back to the
            // placeholder avatar. A bitmap is shown cropped to a circle.
            if (v != null) {
                val drawable = RoundedBitmapDrawableFactory.create(self.resources, v)
                drawable.isCircular = true
                self.setImageDrawable(drawable)

                if (fadeInExternalDrawable && l == AssetLocation.EXTERNAL) {
                    val previousAlpha = self.alpha
                    self.alpha = 0f
                    self.animate()
                            .alpha(previousAlpha)
                            .setDuration(300)
                            .start()
                }
            } else {
                self.setAvatarImage(null, fadeInExternalDrawable)
            }
        }
    }
    lastImageViewSrcKeyCallbacks[imageView] = callback

    // The source is guessed from timing. A result within 100 ms counts as PERSISTENT_STORAGE and
    // is not faded. At 250 ms it counts as EXTERNAL and fades in.
    val startMillis = System.currentTimeMillis()
    NetworkUtil.getBitmap(url)
            .subscribeUiWith(
                    imageView,
                    { _, res ->
                        val now = System.currentTimeMillis()
                        // diff less than 100 means it probably was from the cache
                        val isCache = (now - startMillis) < 100
                        val location = if (isCache) AssetLocation.PERSISTENT_STORAGE else AssetLocation.EXTERNAL
                        callback.invoke(res, location)
                    },
                    { _, _ ->
                        callback.invoke(null, AssetLocation.CACHE)
                    })
}

fun ImageView.setProfileImage(image: IdImage?, fadeInExternalDrawable: Boolean = true) {
    _setProfileImage(this, image, fadeInExternalDrawable)
}

/**
 * Prefers the image URL, and falls back to the image's avatar string when there is no URL or the
 * download yields no bitmap.
 */
private fun _setProfileImage(imageView: ImageView, image: IdImage?, fadeInExternalDrawable: Boolean = true) {
    val weakSelf = WeakReference(imageView)
    // The local helper captures fadeInExternalDrawable and shares the URL-avatar display logic,
    // but falls back to image?.avatarImage instead of the unknown-user placeholder.
    fun ImageView.applyImage(
        image: IdImage?,
        v: Bitmap?,
        l: AssetLocation
    ) {
        if (v != null) {
            val drawable = RoundedBitmapDrawableFactory.create(resources, v)
            drawable.isCircular = true
            setImageDrawable(drawable)

            if (fadeInExternalDrawable && l == AssetLocation.EXTERNAL) {
                val previousAlpha = this.alpha
                this.alpha = 0f
                this.animate()
                    .alpha(previousAlpha)
                    .setDuration(300)
                    .start()
            }
        } else {
            setAvatarImage(image?.avatarImage, fadeInExternalDrawable)
        }
    }

    imageView.setImageDrawable(null)

    // A null image and an image without a URL both take this branch. A null image passes a null
    // avatar string, which gives the unknown-user placeholder.
    if (image?.imageURL == null) {
        imageView.setAvatarImage(image?.avatarImage, fadeInExternalDrawable)
    } else {
        val callback = object : (Bitmap?, AssetLocation) -> Unit {
            override fun invoke(v: Bitmap?, l: AssetLocation) {
                val self = weakSelf.get() ?: return
                if (this != lastImageViewSrcKeyCallbacks[self]) {
                    return
                }
                self.applyImage(image, v, l)
            }
        }
        lastImageViewSrcKeyCallbacks[imageView] = callback

        // The same 100 ms timing guess as in _setUrlAvatarImage decides whether the result fades
        // in.
        val startMillis = System.currentTimeMillis()
        NetworkUtil.getBitmap(image.imageURL)
            .subscribeUiWith(
                imageView,
                { _, res ->
                    val now = System.currentTimeMillis()
                    // diff less than 100 means it probably was from the cache
                    val isCache = (now - startMillis) < 100
                    val location =
                        if (isCache) AssetLocation.PERSISTENT_STORAGE else AssetLocation.EXTERNAL
                    callback.invoke(res, location)
                },
                { _, _ ->
                    callback.invoke(null, AssetLocation.CACHE)
                })
    }
}

/**
 * Any outstanding image callback for this view, whatever setter registered it, becomes stale, and
 * the current image is left as it is.
 */
fun ImageView.clearPendingImage() {
    lastImageViewSrcKeyCallbacks.remove(this)
}
