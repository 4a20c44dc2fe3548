/*
 * Builds a single-choice list of phone regions whose container is sized to the width and height
 * passed to newInstance. The regions come from the app's PhoneNumberUtil.getRegions and are
 * ordered by display name in the configured locale, with the current region lifted to the top.
 * Each entry shows the localized country name and its calling code from libphonenumber. The
 * selected region is checked. A pick goes to the parent fragment, if it implements RegionListener,
 * and then the dialog dismisses itself; a tap on the root view also dismisses it.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.i18n.phonenumbers.PhoneNumberUtil as LibPhoneNumberUtil
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.util.Locale

/**
 * List of the phone regions to pick from, laid over the phone form at the form's size. The pick
 * goes to the parent fragment, which implements [RegionListener].
 */
class RegionListDialogFragment : BaseDialogFragment() {
    interface RegionListener {
        fun onRegionSelected(regionCode: String)
    }

    override val cancelOnClick: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments ?: Bundle()
        val selectedRegion = arguments.getString(SELECTED_REGION)
        val currentRegion = arguments.getString(CURRENT_REGION)

        view.findViewById<View>(R.id.dialogContainer).layoutParams?.apply {
            // A zero or negative size keeps the layout's own value. getInt returns 0 for a missing
            // key, so a missing size also leaves it unchanged.
            arguments.getInt(WIDTH).takeIf { it > 0 }?.let { width = it }
            arguments.getInt(HEIGHT).takeIf { it > 0 }?.let { height = it }
        }

        // The device's own region comes first, then every region by its name in the chosen
        // language.
        val locale = SupercellId.sharedServices.configuration.locale
        // sortedByDescending is stable, so it only moves the current region (key true) above the
        // rest and keeps the name order inside each group. For example, names A, B, C with current
        // region C give C, A, B. A null currentRegion matches nothing and leaves the pure name
        // order.
        val regions = com.sellerex.id.util.PhoneNumberUtil.getRegions()
            .sortedBy { Locale("", it).getDisplayCountry(locale) }
            .sortedByDescending { it == currentRegion }
        // names[i] labels regions[i]. The preselection and the click handler index regions by list
        // position, so both lists must keep the same order.
        val names = regions.map {
            "${Locale("", it).getDisplayCountry(locale)} (+${LibPhoneNumberUtil.getInstance().getCountryCodeForRegion(it)})"
        }

        view.findViewById<ListView>(R.id.regionList).apply {
            adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_single_choice, names)
            choiceMode = ListView.CHOICE_MODE_SINGLE
            // A selected region that is not in the list gives -1, and then no item is checked.
            regions.indexOf(selectedRegion).takeIf { it >= 0 }?.let { setItemChecked(it, true) }
            setOnItemClickListener { _, _, position, _ ->
                (parentFragment as? RegionListener)?.onRegionSelected(regions[position])
                dismissWithAnimation()
            }
        }

        if (cancelOnClick) {
            view.setOnClickListener { dismissWithAnimation() }
        }
    }

    companion object {
        private const val CURRENT_REGION = "currentRegion"
        private const val SELECTED_REGION = "selectedRegion"
        private const val WIDTH = "width"
        private const val HEIGHT = "height"

        @JvmStatic
        fun newInstance(currentRegion: String?, selectedRegion: String, width: Int, height: Int) =
            RegionListDialogFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putString(CURRENT_REGION, currentRegion)
                    putString(SELECTED_REGION, selectedRegion)
                    putInt(WIDTH, width)
                    putInt(HEIGHT, height)
                }
            }
    }
}
