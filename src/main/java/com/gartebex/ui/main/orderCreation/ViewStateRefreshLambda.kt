/*
 * Callback asking the presenter's view state to refresh the order view.
 */
package com.gartebex.ui.main.orderCreation

class ViewStateRefreshLambda(private val presenter: OrderCreationMapPresenter) : () -> Unit {
    override fun invoke()  {
        presenter.viewState.refreshOrderView()
    }
}
