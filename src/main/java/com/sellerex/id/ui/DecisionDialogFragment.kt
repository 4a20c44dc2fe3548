/*
 * Two-button question popup whose texts come from string keys in its arguments; the Builder writes
 * them and onViewCreated reads them. Either button, or a tap beside the box, leads to one answer
 * reported through onDecision, guarded by the decided flag. A close without a button press reports
 * DISMISSED from onDismiss, before the base class notifies the dismiss listeners. Subclasses
 * override onDecision to act on particular answers.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setTextKey

/**
 * Popup asking a question with a positive and a negative button. The listener gets the answer
 * once; closing it another way answers [Decision.DISMISSED].
 */
open class DecisionDialogFragment : BaseDialogFragment() {
    var onDecisionListener: ((DecisionDialogFragment, Decision) -> Unit)? = null

    @JvmName("setDecisionListener")
    fun setOnDecisionListener(listener: ((DecisionDialogFragment, Decision) -> Unit)?) {
        onDecisionListener = listener
    }

    override val cancelOnClick: Boolean = true

    /**
     * Set by the first answer. Later taps and the final dismiss skip reporting, so the listener
     * hears at most one decision per instance.
     */
    private var decided = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments ?: Bundle()
        // For example, the stored pair ("count", "3") becomes the title map count → "3". With no
        // key stored the title gets no replacements, and a key without a value maps to an empty
        // string.
        val titleReplacements = arguments.getString(TITLE_REPLACEMENT_KEY)?.let { key ->
            mapOf<String, CharSequence>(key to (arguments.getString(TITLE_REPLACEMENT_VALUE) ?: ""))
        } ?: emptyMap()

        view.findViewById<TextView>(R.id.dialog_title).setTextKey(arguments.getString(TITLE_KEY) ?: "", titleReplacements)
        view.findViewById<TextView>(R.id.dialog_text).apply {
            val textKey = arguments.getString(TEXT_KEY)
            // A missing text key hides the text view instead of leaving an empty line.
            if (textKey != null) {
                setTextKey(textKey)
            } else {
                visibility = View.GONE
            }
        }
        view.findViewById<TextView>(R.id.confirm_button).apply {
            setTextKey(arguments.getString(POSITIVE_KEY) ?: "")
            setOnClickListener { decide(Decision.POSITIVE) }
        }
        view.findViewById<TextView>(R.id.cancel_button).apply {
            setTextKey(arguments.getString(NEGATIVE_KEY) ?: "")
            setOnClickListener { decide(Decision.NEGATIVE) }
        }

        // Taps on the box itself stay there; taps beside it close the popup.
        view.findViewById<View>(R.id.dialog_container).isClickable = true
        if (cancelOnClick) {
            view.isSoundEffectsEnabled = false
            view.setOnClickListener { dismissWithAnimation() }
        }
    }

    protected open fun onDecision(decision: Decision) {
        onDecisionListener?.invoke(this, decision)
    }

    /**
     * Reports the answer before the fade starts, while the fragment is still added. When onDismiss
     * runs later it sees decided and stays silent.
     */
    private fun decide(decision: Decision) {
        if (decided) return
        decided = true
        onDecision(decision)
        dismissWithAnimation()
    }

    /**
     * Runs before super, so the decision listener hears DISMISSED before the dismiss listener and
     * the activity are told.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!decided) {
            decided = true
            onDecision(Decision.DISMISSED)
        }
        super.onDismiss(dialog)
    }

    /**
     * Collects the texts' keys into the fragment's arguments.
     */
    open class Builder(private val titleKey: String, private val positiveKey: String, private val negativeKey: String) {
        private var textKey: String? = null
        private var titleReplacement: Pair<String, String>? = null

        open fun textKey(textKey: String): Builder = apply { this.textKey = textKey }

        open fun titleReplacement(replacement: Pair<String, String>): Builder = apply { titleReplacement = replacement }

        /**
         * Writes into the fragment's existing arguments. TEXT_KEY is stored even when null, which
         * later hides the text; the replacement keys are stored only when a pair was set.
         */
        internal fun <T : DecisionDialogFragment> build(fragment: T): T = fragment.apply {
            arguments = (arguments ?: Bundle()).apply {
                putString(TITLE_KEY, titleKey)
                putString(TEXT_KEY, textKey)
                putString(POSITIVE_KEY, positiveKey)
                putString(NEGATIVE_KEY, negativeKey)
                titleReplacement?.let {
                    putString(TITLE_REPLACEMENT_KEY, it.first)
                    putString(TITLE_REPLACEMENT_VALUE, it.second)
                }
            }
        }

        open fun build(): DecisionDialogFragment = build(DecisionDialogFragment())
    }

    companion object {
        const val TITLE_KEY = "titleKey"
        const val TEXT_KEY = "textKey"
        const val POSITIVE_KEY = "positiveKey"
        const val NEGATIVE_KEY = "negativeKey"
        const val TITLE_REPLACEMENT_KEY = "titleReplacementKey"
        const val TITLE_REPLACEMENT_VALUE = "titleReplacementValue"
    }
}
