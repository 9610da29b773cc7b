/*
 * Moxy view state for OrdersView: each view call is recorded as a named command and replayed to
 * attached views according to its strategy.
 */
package com.gartebex.ui.main.history.historyDetails

import customization.ErrorInfo
import base.CommandViewState
import model.AddressItem2
import models.CourierItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import model.OrderStatus

class OrdersViewState : CommandViewState<OrdersView>(), OrdersView {
    /**
     * AddToEndSingleStrategy keeps only the latest command of each name, so a view that attaches
     * again sees the current loading, title, lists and notice.
     */
    private val single = AddToEndSingleStrategy::class
    override fun showLoading() = command("showLoading", single) { it.showLoading() }
    override fun hideLoading() = command("hideLoading", single) { it.hideLoading() }
    /**
     * SkipStrategy commands reach only a view attached at that moment and are never replayed, so
     * an error or message doesn't pop up again after reattaching.
     */
    override fun showError(error: ErrorInfo) = command("showError", SkipStrategy::class) { it.showError(error) }
    override fun showMessage(message: String) = command("showMessage", SkipStrategy::class) { it.showMessage(message) }
    override fun showTitle(title: String) = command("showTitle", single) { it.showTitle(title) }
    override fun showOrders(orders: ArrayList<AddressItem2>) = command("showOrders", single) { it.showOrders(orders) }
    override fun showCouriers(couriers: ArrayList<CourierItem>, orderStatus: OrderStatus) =
        command("showCouriers", single) { it.showCouriers(couriers, orderStatus) }
    override fun showOrderDetails(challenge: String?, from: String?, to: String) =
        command("showOrderDetails", single) { it.showOrderDetails(challenge, from, to) }
    override fun showNotice(message: String) = command("showNotice", single) { it.showNotice(message) }
    override fun hideProgress() = command("hideProgress", single) { it.hideProgress() }
}
