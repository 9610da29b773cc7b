/*
 * Holds the address list until the first view attaches, then decides how the fragment should
 * render it. It compares each point's city name with the first point's. A single address, or a
 * list where all names are equal, yields false, so only a change of city switches the view to full
 * addresses.
 */
package com.gartebex.ui.common.widgetListAddress

import com.gartebex.ui.common.base.BasePresenter
import moxy.InjectViewState
import model.AddressItem2

@InjectViewState
class WidgetListAddressPresenter : BasePresenter<WidgetListAddressView>() {

    private var addresses: ArrayList<AddressItem2>? = null

    fun setAddresses(addresses: ArrayList<AddressItem2>?) {
        this.addresses = addresses
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        addresses?.apply {
            val destinationPoints = this.map { it.point }
            var haveDifferentDestinationPoints = false
            if (destinationPoints.size > 1) {
                val firstPoint = destinationPoints.first()

                for (currentPoint in destinationPoints) {
                    // Two null city names count as equal; names A, A, B end the loop at B with
                    // true.
                    if (currentPoint.city?.name != firstPoint.city?.name) {
                        haveDifferentDestinationPoints = true
                        break
                    }
                }
            }
            viewState.showAddresses(this, haveDifferentDestinationPoints)
        }

    }
}
