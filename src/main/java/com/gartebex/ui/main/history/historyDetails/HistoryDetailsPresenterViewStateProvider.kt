/*
 * Supplies Moxy with a new OrdersViewState on every request, as this presenter's view state.
 */
package com.gartebex.ui.main.history.historyDetails

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `HistoryDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return OrdersViewState()
    }
}
