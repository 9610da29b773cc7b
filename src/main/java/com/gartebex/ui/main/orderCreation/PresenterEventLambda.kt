/*
 * Callback that passes each order event to the presenter's handleOrderEvent method.
 */
package com.gartebex.ui.main.orderCreation

import model.OrderEvent

class PresenterEventLambda(private val presenter: OrderCreationMapPresenter) : (OrderEvent) -> Unit {
    override fun invoke(event: OrderEvent) {
        presenter.handleOrderEvent(event)
    }
}
