/*
 * Renders a numbered list of address rows from JSON passed in the fragment arguments. onCreate
 * decodes the list with Gson and hands it to WidgetListAddressPresenter. The presenter checks
 * whether the points span several cities and calls showAddresses with that flag. showAddresses
 * rebuilds the container, picks full or short text by the flag, and adds a details line under the
 * first address only.
 */
package com.gartebex.ui.common.widgetListAddress

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gartebex.client.millenium.R
import moxy.presenter.InjectPresenter
import model.AddressItem2
import base.BaseFragment

class WidgetListAddressFragment : BaseFragment(), WidgetListAddressView {

    @InjectPresenter
    lateinit var presenter: WidgetListAddressPresenter

    override val layoutId = R.layout.view_widget_list_address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the presenter's onFirstViewAttach reads the list. With no arguments or
        // no addressesList key, the presenter keeps null and nothing is drawn.
        arguments?.let { bundle ->
            val addresses = bundle.getString("addressesList")?.let { addressesJson ->
                val typeToken = object : TypeToken<ArrayList<AddressItem2>>() {}.type
                // The TypeToken keeps the ArrayList<AddressItem2> element type, which a plain
                // class literal would lose to erasure.
                Gson().fromJson<ArrayList<AddressItem2>>(
                    addressesJson, typeToken
                )
            }

            addresses?.apply {
                presenter.setAddresses(this)
            }

        }


    }

    override fun showAddresses(addressesList: List<AddressItem2>, isDestination: Boolean) {


        // Clearing first keeps a repeated call from appending a second copy of the rows.
        requireView().findViewById<LinearLayout>(R.id.addressContainerLinearLayout).removeAllViews()

        for (addressIndex in addressesList.indices.withIndex()) {

            // The index and value of indices.withIndex() are equal here, so this is a one-based
            // label: the first address shows 1.
            val index = addressIndex.index + 1

            val address = addressesList[addressIndex.value]

            val view = layoutInflater
                .inflate(
                    R.layout.item_adress_row,
                    requireView().findViewById<LinearLayout>(R.id.addressContainerLinearLayout),
                    false)

            view.findViewById<TextView>(R.id.itemAddressRowPositionTextView).text = index.toString()

            // isDestination is true when the presenter found points in different cities, so the
            // full address is shown; otherwise the short one is shown.
            var addressDesc = if (isDestination) address.point.fullAddress else address.point.shortAddress

            view.findViewById<TextView>(R.id.itemAddressRowNameTextView).text =
                if (addressDesc.isBlank()) {
                    getString(R.string.point_to_maps)
                } else {
                    addressDesc
                }

            requireView().findViewById<LinearLayout>(R.id.addressContainerLinearLayout).addView(view)

            // Only the first address gets the entrance, flat and floor line, added directly under
            // its own row.
            if (addressIndex.index == 0) {
                val entrance = address.details.entrance?.let { "${getString(R.string.entrance_short)}$it" } ?: ""
                val flat = address.details.flat?.let { "${getString(R.string.flat_short)}$it" } ?: ""
                val floor = address.details.floor ?: ""

                if (entrance.isNotEmpty() || flat.isNotEmpty() || floor.isNotEmpty()) {
                    val viewComment = (layoutInflater
                        .inflate(
                            R.layout.item_departure_address_comment,
                            requireView().findViewById<LinearLayout>(R.id.addressContainerLinearLayout),
                            false) as TextView)

                    // Floor carries no label. For example, entrance 3, no flat and floor 5 give
                    // the entrance label, 3, a space, then 5. With no entrance, the text starts
                    // with a space.
                    val comment =
                        if (flat.isNotEmpty()) {
                            "$entrance $flat $floor"
                        } else {
                            "$entrance $floor"
                        }
                    viewComment.text = comment + " "
                    requireView().findViewById<LinearLayout>(R.id.addressContainerLinearLayout).addView(viewComment)
                }


            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
