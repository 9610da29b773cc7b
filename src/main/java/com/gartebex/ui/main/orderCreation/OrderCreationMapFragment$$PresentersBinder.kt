/*
 * Hand-written Moxy binder that builds OrderCreationMapPresenter from AppGraph and puts it into
 * the fragment's presenter field. The arguments are positional, so their order must match the
 * presenter's constructor.
 */
package com.gartebex.ui.main.orderCreation

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `OrderCreationMapFragment$$PresentersBinder` : PresenterBinder<OrderCreationMapFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in OrderCreationMapFragment>> = mutableListOf(
        BoundPresenter("presenter", OrderCreationMapPresenter::class.java, {
            with(AppGraph) {
                // context::getString gives the presenter string lookup by resource id without
                // holding a view.
                OrderCreationMapPresenter(rxBus, locationProvider, driverRepository, mapSettingsStore, router,
                    orderRepository, activeOrderStore, loyaltyRepository, userState, context::getString)
            }
        }) { o, p -> o.presenter = p })
}
