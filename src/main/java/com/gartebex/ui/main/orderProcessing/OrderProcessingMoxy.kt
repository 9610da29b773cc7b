/*
 * Wires Moxy for the order-processing screen. The provider supplies the view state that records
 * commands, and the binder builds the fragment's presenter from AppGraph dependencies and assigns
 * it to the fragment's presenter field.
 */
package com.gartebex.ui.main.orderProcessing

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField
import views.OrderProcessingViewState

class `OrderProcessingPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = OrderProcessingViewState()
}

class `OrderProcessingFragment$$PresentersBinder` : PresenterBinder<OrderProcessingFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in OrderProcessingFragment>> = mutableListOf(
        BoundPresenter("presenter", OrderProcessingPresenter::class.java, {
            OrderProcessingPresenter(AppGraph.router, AppGraph.orderRepository, AppGraph.flowConfig, AppGraph.rxBus)
        }) { o, p -> o.presenter = p })
}
