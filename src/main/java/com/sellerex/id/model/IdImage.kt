/*
 * Holds avatar and image URLs; EMPTY has neither set.
 */
package com.sellerex.id.model

data class IdImage(
        val avatarImage: String?,
        val imageURL: String?) {

    companion object {
        val EMPTY = IdImage(null, null)
    }
}
