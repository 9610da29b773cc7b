/*
 * Forwards each received order status to the presenter, which stores it and refreshes the view.
 */
package com.gartebex.ui.main.history.historyDetails

import model.OrderStatus

internal class OrderInfoListener(
    private val presenter: HistoryDetailsPresenter
) : (OrderStatus) -> Unit {
    override fun invoke(orderInfo: OrderStatus) {
        presenter.applyOrderInfo(orderInfo)
    }
}
