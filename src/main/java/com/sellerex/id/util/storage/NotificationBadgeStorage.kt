/*
 * Keeps badge state for onboarding, received invites and received donations, changed only through
 * private Action objects. Each public method wraps its argument in an Action and passes it to
 * Storage.action. That call applies the Action to the current state under a lock, then notifies
 * plain listeners on the calling thread and UI listeners on the main thread. The set actions build
 * a new NotificationBadgeData when no state exists yet, but adding invites needs existing state.
 */
package com.sellerex.id.util.storage

class NotificationBadgeStorage : Storage<NotificationBadgeData>() {
    private sealed class Action : Actionable<NotificationBadgeData> {
        data class SetNeedsOnboardingTo(val value: Boolean) : Action() {
            /**
             * Copies the existing state with only the onboarding flag changed; with no state yet,
             * it builds fresh data from the flag with both counters at zero.
             */
            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData? {
                return if (currentState != null) {
                    currentState.copy(
                        needsOnboarding = value
                    )
                } else NotificationBadgeData(
                    value, 0, 0
                )
            }
        }

        /**
         * Sets number of received invites
         */
        data class SetReceivedInvitesTo(val count: Int) : Action() {
            /**
             * Replaces the invite count outright; on null state, a count of 3 gives data with the
             * flag false and donations at 0.
             */
            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData? {
                return if (currentState != null) {
                    currentState.copy(receivedInvites = count)
                } else NotificationBadgeData(false, count, 0)
            }
        }


        /**
         * Adds number to received invites
         */
        data class AddReceivedInvites(val delta: Int) : Action() {
            /**
             * Adds delta to the stored count with no clamping, so 2 with a delta of -3 gives -1.
             * On null state the result stays null and the delta is lost.
             */
            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData? {
                return currentState?.copy(
                    receivedInvites = currentState.receivedInvites + delta
                )
            }
        }

        /**
         * Sets number of received donations
         */
        data class SetReceivedDonationsTo(val count: Int) : Action() {
            /**
             * Mirrors the invite setter for donations; on null state it starts with the flag false
             * and invites at 0.
             */
            override fun invoke(currentState: NotificationBadgeData?): NotificationBadgeData? {
                return if (currentState != null) {
                    currentState.copy(receivedDonations = count)
                } else NotificationBadgeData(false, 0, count)
            }
        }


    }

    /**
     * @see Action.SetNeedsOnboardingTo
     */
    fun setNeedsOnboardingTo(value: Boolean) {
        action(
            Action.SetNeedsOnboardingTo(
                value
            )
        )
    }

    /**
     * @see Action.SetReceivedInvitesTo
     */
    fun setReceivedInvitesTo(count: Int) {
        action(Action.SetReceivedInvitesTo(count))
    }

    /**
     * @see Action.AddReceivedInvites
     */
    fun addReceivedInvites(delta: Int) {
        action(Action.AddReceivedInvites(delta))
    }

    /**
     * @see Action.SetReceivedDonationsTo
     */
    fun setReceivedDonationsTo(count: Int) {
        action(Action.SetReceivedDonationsTo(count))
    }
}
