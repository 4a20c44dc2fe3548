package com.sellerex.id.ui.register

import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId

/**
 * The email page used when SMS is off: the email tab's form, hosted directly by the flow.
 * Without a contact details page around it, the tab's scrolling, its analytics for a filled
 * phone tab and its report of a filled form do nothing; the flow, the selection and the view
 * logged are the page's own.
 */
internal class RegisterEnterEmailPageFragment : RegisterEnterEmailTabPageFragment() {
     override val registerFlowFragment: RegisterFlowFragment?
         get() = (parentFragment as Fragment?) as? RegisterFlowFragment

     override val isTabSelected: Boolean
         get() = @Suppress("DEPRECATION") userVisibleHint && isResumed

     override fun onTabSelected() {
          SupercellId.sharedServices.analytics.trackView("Register Progress Step 1")
      }
  }
