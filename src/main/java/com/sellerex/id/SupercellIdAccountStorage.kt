package com.sellerex.id

/**
 * This is used to persist SupercellID state locally on the device.
 */
public interface SupercellIdAccountStorage {

    /**
     * The current logged-in account
     */
    public fun getCurrentAccount(): IdAccount?

    /**
     * All known accounts - includes the current one
     */
    public fun getAccounts(): Array<IdAccount>

    /**
     * Any pending login details that have been set
     */
    public fun getPendingLogin(): IdLoginDetails?

    /**
     * Any pending registration details that have been set
     */
    public fun getPendingRegistration(): IdPendingRegistration?

    /**
     * Removes any pending login details
     */
    public fun clearPendingLogin()

    /**
     * Removes any pending registration details
     */
    public fun clearPendingRegistration()

    /**
     * Removes the account from storage.
     */
    public fun forgetAccount(supercellId: String, email: String?)

    /**
     * Returns true if the onboarding tutorial is complete.
     */
    public fun isTutorialComplete(): Boolean

    /**
     * Marks the onboarding tutorial as complete.
     */
    public fun setTutorialComplete()

    /**
     * Set pending login details using email.
     */
    public fun setPendingLoginWithEmail(email: String, remember: Boolean)

    /**
     * Set pending login details using phone.
     */
    public fun setPendingLoginWithPhone(phone: String, remember: Boolean)

    /**
     * Set pending registration details using email.
     */
    public fun setPendingRegistrationWithEmail(email: String, acceptMarketing: Boolean)

    /**
     * Set pending registration details using phone.
     */
    public fun setPendingRegistrationWithPhone(phone: String)
}
