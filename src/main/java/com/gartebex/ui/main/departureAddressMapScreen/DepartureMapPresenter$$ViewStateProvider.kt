/*
 * Returns a new DepartureMapViewState whenever Moxy asks for DepartureMapPresenter's view state.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import departure.DepartureMapViewState
import moxy.ViewStateProvider

class `DepartureMapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = DepartureMapViewState()
}
