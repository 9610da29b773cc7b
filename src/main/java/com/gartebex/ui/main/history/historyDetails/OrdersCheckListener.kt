/*
 * Reduces the fetched order list to a flag: empty returns to order creation, otherwise it is
 * pushed anew.
 */
package com.gartebex.ui.main.history.historyDetails

internal class OrdersCheckListener(
    private val presenter: HistoryDetailsPresenter
) : (List<*>) -> Unit {
    override fun invoke(orders: List<*>) {
        presenter.openOrderCreation(orders.isEmpty())
    }
}
