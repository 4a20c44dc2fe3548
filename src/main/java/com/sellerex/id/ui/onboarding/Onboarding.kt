package com.sellerex.id.ui.onboarding

object Onboarding {

    /**
     * Empty strings count the same as null for all three values.
     */
    fun needsOnboarding(name: String?, avatarImage: String?, imageURL: String?): Boolean {
        // Onboarding is needed without a name, or without any kind of avatar
        if (name.isNullOrEmpty() || (avatarImage.isNullOrEmpty() && imageURL.isNullOrEmpty()))
            return true
        return false
    }
}
