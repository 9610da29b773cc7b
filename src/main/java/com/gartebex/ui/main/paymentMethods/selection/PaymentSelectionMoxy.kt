/*
 * Wires Moxy for payment selection. The provider returns the presenter's view state, and the
 * binder creates the fragment's presenter with the router, order repository, draft store and bus
 * from AppGraph and assigns it to the fragment's presenter field.
 */
package com.gartebex.ui.main.paymentMethods.selection

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

class `PaymentSelectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = PaymentSelectionViewState()
}

class `PaymentSelectionFragment$$PresentersBinder` : PresenterBinder<PaymentSelectionFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PaymentSelectionFragment>> = mutableListOf(
        BoundPresenter("presenter", PaymentSelectionPresenter::class.java, {
            PaymentSelectionPresenter(AppGraph.router, AppGraph.orderRepository, AppGraph.activeOrderStore, AppGraph.rxBus)
        }) { o, p -> o.presenter = p })
}
