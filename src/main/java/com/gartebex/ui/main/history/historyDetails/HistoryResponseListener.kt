/*
 * Passes each fetched track response to the presenter, which hands the route and address points to
 * the view.
 */
package com.gartebex.ui.main.history.historyDetails

import model.HistoryResponse

internal class HistoryResponseListener(
    private val presenter: HistoryDetailsPresenter
) : (HistoryResponse) -> Unit {
    override fun invoke(historyResponse: HistoryResponse) {
        presenter.applyHistoryResponse(historyResponse)
    }
}
