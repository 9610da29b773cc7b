/*
 * Gives Moxy an OrderCreationMapViewState for the order creation presenter.
 */
package com.gartebex.ui.main.orderCreation

import moxy.ViewStateProvider
import views.OrderCreationMapViewState

class `OrderCreationMapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = OrderCreationMapViewState()
}
