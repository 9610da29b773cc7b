package com.gartebex.ui.main.rating

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField
import rating.RatingViewState

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `RatingPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = RatingViewState()
}

class `RatingFragment$$PresentersBinder` : PresenterBinder<RatingFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in RatingFragment>> = mutableListOf(
        BoundPresenter("presenter", RatingPresenter::class.java, { RatingPresenter(AppGraph.router, AppGraph.ratingStorage, AppGraph.flowConfig, AppGraph.rxBus) }) { o, p -> o.presenter = p })
}
