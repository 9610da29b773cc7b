/*
 * Gives Moxy the address-detail editor's view state and the binder that builds its presenter from
 * six AppGraph dependencies.
 */
package com.gartebex.ui.main.addressDetails

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `AddressDetailsEditPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Returns a new AddressDetailsEditViewState each time.
     */
    override fun getViewState() = AddressDetailsEditViewState()
}

class `AddressDetailsEditFragment$$PresentersBinder` : PresenterBinder<AddressDetailsEditFragment>() {
    /**
     * Passes router, rxBus, profileStore, activeOrderStore, driverRepository and orderRepository
     * in constructor order, and the last lambda writes the presenter into the fragment.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in AddressDetailsEditFragment>> = mutableListOf(
        BoundPresenter("presenter", AddressDetailsEditPresenter::class.java, { with(AppGraph) { AddressDetailsEditPresenter(router, rxBus, profileStore, activeOrderStore, driverRepository, orderRepository) } }) { o, p -> o.presenter = p })
}
