/*
 * Hand-written Moxy glue for the sliding menu. A provider returns a fresh SlidingMenuViewState,
 * and a binder builds the fragment's one presenter from AppGraph and assigns it to the fragment's
 * presenter property.
 */
package com.gartebex.ui.main.slidingMenu

import app.slidingmenu.SlidingMenuViewState
import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

class `SlidingMenuPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = SlidingMenuViewState()
}

class `SlidingMenuFragment$$PresentersBinder` : PresenterBinder<SlidingMenuFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in SlidingMenuFragment>> = mutableListOf(
        BoundPresenter<SlidingMenuFragment, SlidingMenuPresenter>("presenter", SlidingMenuPresenter::class.java, {
            // The argument order must match SlidingMenuPresenter's constructor: router, bus, app
            // info provider, context.
            SlidingMenuPresenter(AppGraph.router, AppGraph.rxBus, AppGraph.appInfoProvider, AppGraph.context)
        }) { o, p -> o.presenter = p })
}
