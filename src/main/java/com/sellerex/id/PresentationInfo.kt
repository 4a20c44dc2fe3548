/*
 * Models the kinds of presentation request as a sealed hierarchy in which every variant is
 * Parcelable. The two classes write their fields in a fixed order, and their CREATOR reads the
 * fields back in that same order, because a Parcel is read by position. The objects write nothing,
 * and their CREATOR returns the singleton itself, so an unparcelled value is still the same
 * object. Login, AddFriends and ProfileSelector also carry a fixed forcedView string.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.readIdImage
import com.sellerex.id.model.writeIdImage
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {
    /**
     * Both fields are non-null, so every parcel this class writes holds two non-null strings for
     * createFromParcel to read back.
     */
    class InviteToPlay(val type: String, val payload: String) : PresentationInfo() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(payload)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InviteToPlay> = object : Parcelable.Creator<InviteToPlay> {
                // The !! throws NullPointerException if a slot reads back as null. The reads
                // follow the write order: type first, then payload.
                override fun createFromParcel(source: Parcel) =
                    InviteToPlay(source.readString()!!, source.readString()!!)

                override fun newArray(size: Int) = arrayOfNulls<InviteToPlay>(size)
            }
        }
    }

    class PublicProfile(
        val profileId: String?,
        val scid: String?,
        val name: String?,
        val image: IdImage,
        val sourceUrl: String?
    ) : PresentationInfo() {

        /**
         * The field order here must mirror createFromParcel. Swapping two writes would silently
         * load values into the wrong fields.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(profileId)
            dest.writeString(scid)
            dest.writeString(name)
            // readIdImage must consume exactly what writeIdImage wrote, or sourceUrl is read from
            // the wrong position.
            dest.writeIdImage(image)
            dest.writeString(sourceUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PublicProfile> = object : Parcelable.Creator<PublicProfile> {
                // Kotlin evaluates arguments left to right, so these reads run in constructor
                // order and match writeToParcel.
                override fun createFromParcel(source: Parcel) =
                    PublicProfile(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readIdImage(),
                        source.readString()
                    )

                override fun newArray(size: Int) = arrayOfNulls<PublicProfile>(size)
            }
        }
    }

    object Login : PresentationInfo() {
        val forcedView = "login"

        /**
         * A singleton has no state to write, and createFromParcel returns Login itself.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<Login> = object : Parcelable.Creator<Login> {
            override fun createFromParcel(source: Parcel) = Login

            override fun newArray(size: Int) = arrayOfNulls<Login>(size)
        }
    }

    object Connect : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<Connect> = object : Parcelable.Creator<Connect> {
            override fun createFromParcel(source: Parcel) = Connect

            override fun newArray(size: Int) = arrayOfNulls<Connect>(size)
        }
    }

    object IngameFriends : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<IngameFriends> = object : Parcelable.Creator<IngameFriends> {
            override fun createFromParcel(source: Parcel) = IngameFriends

            override fun newArray(size: Int) = arrayOfNulls<IngameFriends>(size)
        }
    }

    object AddFriends : PresentationInfo() {
        val forcedView = "add-friends"

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<AddFriends> = object : Parcelable.Creator<AddFriends> {
            override fun createFromParcel(source: Parcel) = AddFriends

            override fun newArray(size: Int) = arrayOfNulls<AddFriends>(size)
        }
    }

    object ProfileSelector : PresentationInfo() {
        val forcedView = "profile-selector"

        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileSelector> = object : Parcelable.Creator<ProfileSelector> {
            override fun createFromParcel(source: Parcel) = ProfileSelector

            override fun newArray(size: Int) = arrayOfNulls<ProfileSelector>(size)
        }
    }

    object Messages : PresentationInfo() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<Messages> = object : Parcelable.Creator<Messages> {
            override fun createFromParcel(source: Parcel) = Messages

            override fun newArray(size: Int) = arrayOfNulls<Messages>(size)
        }
    }
}
