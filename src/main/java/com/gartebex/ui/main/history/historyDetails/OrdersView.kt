/*
 * Moxy view contract for the order history details screen. By default the view state keeps the
 * latest call of each command and replays it to a reattached view. showError and showMessage use
 * SkipStrategy, so they reach only the currently attached view and are never replayed.
 */
package com.gartebex.ui.main.history.historyDetails

import customization.ErrorInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import model.AddressItem2
import models.CourierItem
import model.OrderStatus

@StateStrategyType(AddToEndSingleStrategy::class)
interface OrdersView : MvpView {
    fun showLoading()

    fun hideLoading()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String)

    fun showTitle(title: String)

    fun showOrders(orders: ArrayList<AddressItem2>)

    fun showCouriers(couriers: ArrayList<CourierItem>, orderStatus: OrderStatus)

    /**
     * challenge and from may be null; to is required.
     */
    fun showOrderDetails(challenge: String?, from: String?, to: String)

    fun showNotice(message: String)

    fun hideProgress()
}
