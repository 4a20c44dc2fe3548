/*
 * Shows a dialog built from the three strings that newInstance stores in the fragment's arguments
 * bundle. onViewCreated puts the name, or the scid when there is none, into the label and hides
 * the tag label. It then fetches the QR image from the url through NetworkUtil.getBitmap. A tap on
 * the root view dismisses it with the base class's animation.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.NetworkUtil
import com.sellerex.id.util.successUiWith

/**
 * A player's QR code, large, with the player's name under it. Any tap closes it.
 */
class QrCodeDialogFragment : BaseDialogFragment() {
    override val cancelOnClick: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When both the name and the scid are null, the label gets null text.
        view.findViewById<TextView>(R.id.profile_name).text = arguments?.getString(NAME) ?: arguments?.getString(SCID)
        view.findViewById<TextView>(R.id.profile_tag).visibility = View.GONE

        // Without a url argument nothing is fetched, and the image view keeps its inflated
        // content. The callback looks up fragment.view again instead of capturing view, so when
        // the fragment no longer has a view nothing is set.
        arguments?.getString(URL)?.let { url ->
            NetworkUtil.getBitmap(url)?.successUiWith(this) { fragment, bitmap ->
                fragment.view?.findViewById<ImageView>(R.id.qr_code)?.setImageBitmap(bitmap)
            }
        }

        if (cancelOnClick) {
            view.setOnClickListener { dismissWithAnimation() }
        }
    }

    companion object {
        private const val SCID = "scid"
        private const val NAME = "name"
        private const val URL = "url"

        @JvmStatic
        fun newInstance(scid: String?, name: String?, url: String) = QrCodeDialogFragment().apply {
            // An arguments bundle that is already set is reused, so its other keys are kept while
            // these three are overwritten.
            arguments = (arguments ?: Bundle()).apply {
                putString(SCID, scid)
                putString(NAME, name)
                putString(URL, url)
            }
        }
    }
}
