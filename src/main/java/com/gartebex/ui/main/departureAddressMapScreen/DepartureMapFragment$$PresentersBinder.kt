/*
 * Tells Moxy how to build DepartureMapFragment's presenter from AppGraph and put it into the
 * fragment's presenter field.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `DepartureMapFragment$$PresentersBinder` : PresenterBinder<DepartureMapFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in DepartureMapFragment>> = mutableListOf(
        BoundPresenter("presenter", DepartureMapPresenter::class.java, {
            with(AppGraph) {
                // The first five arguments go to MapPresenter. The order must match
                // DepartureMapPresenter's constructor: orders, draft, then userState.
                DepartureMapPresenter(rxBus, locationProvider, driverRepository, mapSettingsStore, router,
                    orderRepository, activeOrderStore, userState)
            }
        }) { o, p -> o.presenter = p })
}
