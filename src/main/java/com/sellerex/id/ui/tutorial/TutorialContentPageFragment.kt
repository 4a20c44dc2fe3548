/*
 * A tutorial text page that is set up entirely by five string arguments, which newInstance puts
 * into its bundle. They are an image asset key, the text keys for the title, content and button,
 * and an analytics view name. onViewCreated binds each argument present to its view through the
 * remote-asset setters, and the action button forwards to the parent TutorialFragment. Selecting
 * the page logs its analytics name.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.remoteassets.setSrcKey
import com.sellerex.id.ui.remoteassets.setTextKey

/**
 * One text page of the tutorial: title, content and the button that goes to the next page (or
 * completes the tutorial on the last one).
 */
class TutorialContentPageFragment : TutorialPageFragment() {
    companion object {
        /**
         * These bundle keys are shared by newInstance and the reads below; renaming one side
         * silently loses that value.
         */
        private const val IMAGE = "image"
        private const val TITLE_KEY = "titleKey"
        private const val CONTENT_KEY = "contentKey"
        private const val BUTTON_KEY = "buttonKey"
        private const val ANALYTICS_NAME = "analyticsName"

        @JvmStatic
        fun newInstance(image: String, titleKey: String, contentKey: String, buttonKey: String, analyticsName: String) =
            TutorialContentPageFragment().apply {
                // Values are kept in the arguments bundle, which the fragment framework restores
                // with the fragment, so the page can be rebuilt after recreation.
                arguments = Bundle().apply {
                    putString(IMAGE, image)
                    putString(TITLE_KEY, titleKey)
                    putString(CONTENT_KEY, contentKey)
                    putString(BUTTON_KEY, buttonKey)
                    putString(ANALYTICS_NAME, analyticsName)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Layouts without the image pager show the page's image here.
        arguments?.getString(IMAGE)?.let {
            // The safe call skips the image when the layout has no image view.
            view.findViewById<ImageView?>(R.id.image)?.setSrcKey(it)
        }
        arguments?.getString(TITLE_KEY)?.let {
            // Unlike the image, the title, content and button views are used without a null check,
            // so the layout is expected to contain them.
            view.findViewById<TextView>(R.id.titleTextView).setTextKey(it)
        }
        arguments?.getString(CONTENT_KEY)?.let {
            view.findViewById<TextView>(R.id.contentTextView).setTextKey(it)
        }
        arguments?.getString(BUTTON_KEY)?.let {
            view.findViewById<Button>(R.id.actionButton).setTextKey(it)
        }
        view.findViewById<Button>(R.id.actionButton).setOnClickListener {
            // tutorialFragment is null when the page is not hosted by a TutorialFragment; the tap
            // then does nothing.
            tutorialFragment?.onButtonPress()
        }
    }

    override fun onTabSelected() {
        // A page created without an analytics name logs no view.
        arguments?.getString(ANALYTICS_NAME)?.let {
            SupercellId.sharedServices.analytics.trackView(it)
        }
    }
}
