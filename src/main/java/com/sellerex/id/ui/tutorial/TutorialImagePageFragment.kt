/*
 * One page of the tutorial's image pager. newInstance stores an image asset key in the arguments,
 * and onViewCreated loads it into R.id.image through the remote-asset loader. The page has no text
 * or buttons of its own.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.ui.remoteassets.setSrcKey

/**
 * One image of the tutorial's image pager. TutorialFragment scales and moves R.id.image while
 * the text pager scrolls.
 */
class TutorialImagePageFragment : TutorialPageFragment() {
    companion object {
        /**
         * The key is read back in onViewCreated from the same bundle.
         */
        private const val IMAGE = "image"

        @JvmStatic
        fun newInstance(image: String) = TutorialImagePageFragment().apply {
            arguments = Bundle().apply {
                putString(IMAGE, image)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_image_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getString(IMAGE)?.let {
            // Without the argument, the image stays as the layout defines it.
            view.findViewById<ImageView>(R.id.image).setSrcKey(it)
        }
    }
}
