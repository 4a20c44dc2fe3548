/*
 * Value holder for an avatar's image bytes, width, height and string form. Its copy, toString,
 * hashCode and equals methods are built over all four fields.
 */
package com.sellerex.id.unity;

import java.util.Arrays;

public final class AvatarImageData {

    // The image data
    private final byte[] data;

    public final byte[] getData() {
        return data;
    }

    // The width
    private final int width;

    public final int getWidth() {
        return width;
    }

    // The height
    private final int height;

    public final int getHeight() {
        return height;
    }

    // A string representation of this avatar
    private final String avatarString;

    public final String getAvatarString() {
        return avatarString;
    }

    /**
     * The array is stored as passed and not copied, so later writes by the caller show through
     * getData, hashCode and equals.
     */
    public AvatarImageData(byte[] data, int width, int height, String avatarString) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.avatarString = avatarString;
    }

    /**
     * Ignores this instance's fields and builds a new object from the arguments alone.
     */
    public final AvatarImageData copy(byte[] data, int width, int height, String avatarString) {
        return new AvatarImageData(data, width, height, avatarString);
    }

    public String toString() {
        return "AvatarImageData(data=" + Arrays.toString(this.data) + ", width=" + this.width + ", height=" + this.height + ", avatarString=" + this.avatarString + ")";
    }

    public int hashCode() {
        // Folds the array contents, width, height and string hash together with multiplier 31; for
        // example, an empty array (hash 1), width 2, height 3 and a null string give
        // ((1*31+2)*31+3)*31 = 31806.
        int result = this.data != null ? Arrays.hashCode(this.data) : 0;
        result = result * 31 + this.width;
        result = result * 31 + this.height;
        result = result * 31;
        String avatar = this.avatarString;
        result += avatar != null ? avatar.hashCode() : 0;
        return result;
    }

    public boolean equals(Object o) {
        if (this == o)  return true;

        if (o instanceof AvatarImageData) {
            AvatarImageData other = (AvatarImageData) o;
            // Arrays.equals compares contents, so distinct arrays holding the same bytes count as
            // equal, which matches the content-based hashCode.
            if (Arrays.equals(this.data, other.data)) {
                if (this.width == other.width) {
                    if (this.height == other.height) {
                        if ((this.avatarString.equals(other.avatarString))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
