/*
 * Adds a confirm callback to the decision popup. onDecision first passes the answer to the
 * decision listener. It then runs the confirm listener only for POSITIVE, so NEGATIVE and
 * DISMISSED never call it.
 */
package com.sellerex.id.ui

/**
 * A [DecisionDialogFragment] whose positive answer confirms an action.
 */
open class ConfirmDialogFragment : DecisionDialogFragment() {
    var onConfirmListener: (() -> Unit)? = null

    @JvmName("setConfirmListener")
    fun setOnConfirmListener(listener: (() -> Unit)?) {
        onConfirmListener = listener
    }

    override fun onDecision(decision: Decision) {
        super.onDecision(decision)
        if (decision == Decision.POSITIVE) {
            onConfirmListener?.invoke()
        }
    }

    class Builder(titleKey: String, confirmKey: String, cancelKey: String) : DecisionDialogFragment.Builder(titleKey, confirmKey, cancelKey) {
        /**
         * The overrides narrow the return type, so chained calls keep this Builder and end at its
         * own build.
         */
        override fun textKey(textKey: String): Builder = apply { super.textKey(textKey) }

        override fun titleReplacement(replacement: Pair<String, String>): Builder = apply { super.titleReplacement(replacement) }

        override fun build(): ConfirmDialogFragment = build(ConfirmDialogFragment())
    }
}
