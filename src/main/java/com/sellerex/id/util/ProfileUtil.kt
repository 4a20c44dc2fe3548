/*
 * Builds avatar images and profile-name rules from the remote configuration and the bundled image
 * assets. Avatars are given either as an http URL or as an encoded string, which
 * AvatarElements.extract turns into a name and a background. The name's position in the configured
 * names list picks a tile in the portraits atlas, and anything that cannot be resolved falls back
 * to the unknown-user image. Asset loads and network requests finish later, so results are
 * delivered through callbacks rather than return values.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdImage

internal object ProfileUtil {

    /**
     * Read once, when the object is first used, from entry 1 of the name length limits. It is null
     * when that list is missing or has fewer than two entries. Unlike
     * validationErrorForProfileName, it does not see later configuration changes.
     */
    val profileNameMaxLength: Int? =
        SupercellId.remoteConfiguration.getListOfIntegers(RemoteConfiguration.NAME_LENGTH_LIMITS)?.getOrNull(1)

    @JvmName("profileNameMaxLengthOf")
    fun getProfileNameMaxLength(): Int? = profileNameMaxLength

    @get:JvmName("avatarNamesOf")
    val avatarNames: List<String> get() = getAvatarNames()

    @get:JvmName("avatarBackgroundsOf")
    val avatarBackgrounds: List<AvatarBackground> get() = getAvatarBackgrounds()

    /**
     * The configuration is read again on every call, including each use of the avatarNames getter.
     */
    fun getAvatarNames(): List<String> {
        var avatarNames = SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.NAMES) ?: emptyList()

        val sortOrder = SupercellId.remoteConfiguration.getListOfIntegers(RemoteConfiguration.SORT_ORDER) ?: emptyList()
        // The configured order is used only when isSaneSortOrder accepts it. For example, names
        // [a, b, c] with order [2, 0, 1] give [c, a, b]; otherwise the names keep their configured
        // order.
        if (isSaneSortOrder(sortOrder, avatarNames.size)) {
            avatarNames = sortOrder.map { avatarNames[it] }
        }

        return avatarNames
    }

    /**
     * A gradient adds a background only when its first two entries both parse as colours. Any
     * further entries are ignored, and a gradient that fails to parse is skipped instead of
     * throwing.
     */
    fun getAvatarBackgrounds(): List<AvatarBackground> {
        val gradients = SupercellId.remoteConfiguration.getListOfListOfStrings(RemoteConfiguration.GRADIENTS) ?: emptyList()

        val avatarBackgrounds = mutableListOf<AvatarBackground>()

        gradients.forEach { gradient ->
            val startColor = gradient.getOrNull(0)?.let { colorHexStr ->
                try {
                    // Color.parseColor throws IllegalArgumentException for strings it cannot read;
                    // the catch turns that into null so the gradient is skipped.
                    Color.parseColor(colorHexStr)
                } catch (e: Exception) {
                    null
                }
            }

            val endColor = gradient.getOrNull(1)?.let { colorHexStr ->
                try {
                    Color.parseColor(colorHexStr)
                } catch (e: Exception) {
                    null
                }
            }

            if (startColor != null && endColor != null) {
                val avatarBackground = AvatarBackground(startColor, endColor)
                avatarBackgrounds.add(avatarBackground)
            }
        }

        return avatarBackgrounds
    }

    /**
     * The atlas is loaded asynchronously, so the image is set later, inside the callback. A null
     * image still starts the load, but nothing is shown.
     */
    fun avatar(elements: AvatarElements, image: ImageView?, resources: Resources) {
        SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
            val avatar = DrawableUtil.getAvatarDrawable(atlas, elements.name, elements.background.startColor, elements.background.endColor, resources)

            if (avatar != null) {
                image?.setImageDrawable(avatar)
            } else {
                // Reached when the atlas has no drawable for this name and colours.
                unknownAvatar(image, resources)
            }
        }
    }

    private fun unknownAvatar(image: ImageView?, resources: Resources) {
        SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
            if (drawable is BitmapDrawable) {
                // Equal start and end colours give the unknown-user picture a flat light-grey
                // background.
                image?.setImageDrawable(DrawableUtil.getAvatarDrawable(drawable.bitmap, 0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt(), resources))
            } else {
                // If the asset is not a bitmap, the image is cleared rather than left showing an
                // old avatar.
                image?.setImageDrawable(null)
            }
        }
    }

    /**
     * The callback gets the encoded bytes plus length, width and height. Every failure path
     * reports null bytes with zero sizes. Strings starting with "http" are fetched over the
     * network; all other strings are parsed as avatar elements.
     */
    fun avatarByteArray(avatarString: String?, callback: (ByteArray?, length: Int?, width: Int?, height: Int?) -> Unit) {
        if (avatarString?.startsWith("http") == true) {
            val avatarBitmapPromise = NetworkUtil.getBitmap(avatarString).successUi { avatarBitmap ->
                AvatarElements.DEFAULT_BACKGROUND.let { background ->
                    DrawableUtil.getAvatarByteArray(avatarBitmap, background.startColor, background.endColor, callback)
                }
            }

            // A failed download reports the same null result as a failed local lookup.
            avatarBitmapPromise.fail {
                callback(null, 0, 0, 0)
            }
        } else {
            // This waits for the remote configuration promise, whereas avatar and avatarsImage
            // read SupercellId.remoteConfiguration directly.
            SupercellId.remoteConfigurationPromise.then { remoteConfiguration ->
                val elements = avatarString?.let { AvatarElements.extract(it) }

                val avatarName = elements?.name
                // The index stays -1 when the string is null, cannot be parsed, has no name, or
                // the names list is missing. Any of these leads to the unknown-user image.
                val index = if (elements != null && avatarName != null) {
                    remoteConfiguration.getListOfStrings(RemoteConfiguration.NAMES)?.indexOf(avatarName) ?: -1
                } else {
                    -1
                }

                if (elements != null && index >= 0) {
                    SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
                        val bitmap = DrawableUtil.getBitmapFromAtlas(atlas, index, DrawableUtil.AVATAR_IMAGES_PER_ROW, DrawableUtil.AVATAR_IMAGE_WIDTH, DrawableUtil.AVATAR_IMAGE_HEIGHT)

                        if (bitmap != null) {
                            DrawableUtil.getAvatarByteArray(bitmap, elements.background.startColor, elements.background.endColor, callback)
                        } else {
                            callback(null, 0, 0, 0)
                        }
                    }
                } else {
                    SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { drawable, _ ->
                        if (drawable is BitmapDrawable) {
                            AvatarElements.DEFAULT_BACKGROUND.let { background ->
                                DrawableUtil.getAvatarByteArray(drawable.bitmap, background.startColor, background.endColor, callback)
                            }
                        } else {
                            callback(null, 0, 0, 0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each avatar loads on its own and may finish in any order. Results are stored by position, so
     * the layers keep the order of the input list.
     */
    fun avatarsImage(avatars: List<IdImage>, resources: Resources, callback: (Drawable?) -> Unit) {
        if (avatars.isEmpty()) {
            callback(LayerDrawable(emptyArray<Drawable>()))
            return
        }
        // drawn is kept separately from drawables because a null result must still count as
        // finished. Otherwise the callback would never fire.
        val drawables = arrayOfNulls<Drawable?>(avatars.size)
        val drawn = BooleanArray(avatars.size)

        // Collects each loaded avatar and reports the combined image once all positions are filled
        val setDrawable = { position: Int, drawable: Drawable? ->
            drawables[position] = drawable
            drawn[position] = true
            if (drawn.all { it }) {
                // Runs only after every position has reported; an empty list is answered before
                // any load starts. Null results are dropped, so there may be fewer layers than
                // avatars.
                callback(LayerDrawable(drawables.filterNotNull().toTypedArray()))
            }
        }

        // Uses the same name-to-index lookup as avatarByteArray, but reads the configuration
        // synchronously.
        fun getAvatarImage(position: Int, avatarString: String?) {
            val elements = avatarString?.let { AvatarElements.extract(it) }

            val avatarName = elements?.name
            val index = if (elements != null && avatarName != null) {
                SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.NAMES)?.indexOf(avatarName) ?: -1
            } else {
                -1
            }

            if (elements != null && index >= 0) {
                SupercellId.sharedServices.localAssets.getDrawable("portraits.png") { atlas, _ ->
                    val avatar = DrawableUtil.getAvatarDrawable(atlas, elements.name, elements.background.startColor, elements.background.endColor, resources)
                    setDrawable(position, avatar)
                }
            } else {
                // The unknown-user asset is passed on as loaded, without the circular crop or the
                // background.
                SupercellId.sharedServices.localAssets.getDrawable("unknown_user.png") { unknownUser, _ ->
                    setDrawable(position, unknownUser)
                }
            }
        }

        avatars.forEachIndexed { index, avatar ->
            if (avatar.imageURL != null) {
                // A successful download becomes a circular bitmap. A failed download falls back to
                // the encoded avatarImage string for the same position.
                NetworkUtil.getBitmap(avatar.imageURL).subscribeUiWith(this, { bitmap ->
                    RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
                        isCircular = true
                    }.let {
                        setDrawable(index, it)
                    }
                }, {
                    getAvatarImage(index, avatar.avatarImage)
                })
            } else {
                getAvatarImage(index, avatar.avatarImage)
            }
        }
    }

    /**
     * Accepts the order when its distinct values are exactly 0 through itemCount - 1. For example,
     * [1, 0, 2] passes for 3 items, while [0, 1, 3] fails. With zero items, firstOrNull is null,
     * so the check fails and the names are left as they are.
     */
    private fun isSaneSortOrder(sortOrder: List<Int>, itemCount: Int): Boolean {
        val sanitizedOrder = sortOrder.distinct().sorted()
        return sanitizedOrder.size == itemCount && sanitizedOrder.firstOrNull() == 0 && sanitizedOrder.lastOrNull() == itemCount - 1
    }

    /**
     * Blank names are always too short, even when no limits are configured. With limits [3, 20],
     * "ab" gives profile_name_too_short and a 21-character name gives profile_name_too_long. A
     * missing limit skips its check.
     */
    fun validationErrorForProfileName(name: String): ApiError? {
        val limits = SupercellId.remoteConfiguration.getListOfIntegers(RemoteConfiguration.NAME_LENGTH_LIMITS)
        val profileNameMinLength = limits?.getOrNull(0)
        val profileNameMaxLength = limits?.getOrNull(1)

        return when {
            name.isBlank() || profileNameMinLength != null && name.length < profileNameMinLength -> ApiError("profile_name_too_short")
            profileNameMaxLength != null && name.length > profileNameMaxLength -> ApiError("profile_name_too_long")
            else -> null
        }
    }
}
