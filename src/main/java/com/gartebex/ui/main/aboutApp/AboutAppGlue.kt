package com.gartebex.ui.main.aboutApp

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField
import app.ui.mvp.MessageViewState

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `AboutAppPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = MessageViewState()
}

class `AboutAppFragment$$PresentersBinder` : PresenterBinder<AboutAppFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in AboutAppFragment>> = mutableListOf(
        BoundPresenter("presenter", AboutAppPresenter::class.java, { AboutAppPresenter(AppGraph.appInfoProvider, AppGraph.router) }) { o, p -> o.presenter = p })
}
