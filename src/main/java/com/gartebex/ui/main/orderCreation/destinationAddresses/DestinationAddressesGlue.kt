package com.gartebex.ui.main.orderCreation.destinationAddresses

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Moxy glue written by hand: creates the fragment's presenter from the app graph. */
class `DestinationAddressesFragment$$PresentersBinder` : PresenterBinder<DestinationAddressesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in DestinationAddressesFragment>> = mutableListOf(
        BoundPresenter("presenter", DestinationAddressesPresenter::class.java, { with(AppGraph) { DestinationAddressesPresenter(activeOrderStore, mapSettingsStore, router) } }) { o, p -> o.presenter = p })
}
