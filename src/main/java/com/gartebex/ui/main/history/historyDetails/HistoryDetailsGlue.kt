/*
 * Hand-written Moxy binder for HistoryDetailsFragment: its single presenter field builds
 * HistoryDetailsPresenter from AppGraph dependencies and assigns it to the fragment's presenter
 * property.
 */
package com.gartebex.ui.main.history.historyDetails

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Moxy glue written by hand: creates the fragment's presenter from the app graph. */
class `HistoryDetailsFragment$$PresentersBinder` : PresenterBinder<HistoryDetailsFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in HistoryDetailsFragment>> = mutableListOf(
        BoundPresenter("presenter", HistoryDetailsPresenter::class.java, { with(AppGraph) { HistoryDetailsPresenter(router, rxBus, userState, activeOrderStore, historyRepository, locationSource, orderRepository, orderInfoUseCase, appSettings) } }) { o, p -> o.presenter = p })
}
