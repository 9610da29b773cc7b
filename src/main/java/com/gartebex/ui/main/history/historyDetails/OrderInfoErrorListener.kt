/*
 * Sends an order-status load failure to the presenter, which replaces the screen with a fail
 * screen.
 */
package com.gartebex.ui.main.history.historyDetails

internal class OrderInfoErrorListener(
    private val presenter: HistoryDetailsPresenter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        presenter.handleLoadError(throwable)
    }
}
